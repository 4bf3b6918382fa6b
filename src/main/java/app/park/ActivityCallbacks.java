package app.park;

/**
 * What a list adapter is handed to reach back to the activity; ActivityHolder carries it.
 */
public interface ActivityCallbacks {
}
