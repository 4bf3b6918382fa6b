/*
 * Wraps a MainActivity as an ActivityCallbacks, so adapters can reach the activity by casting
 * back.
 */
package app.park;

import com.zendafen.esteticpark.MainActivity;

public class ActivityHolder implements ActivityCallbacks {
    public final MainActivity activity;
    public ActivityHolder(MainActivity activity) {
        this.activity = activity;
    }
}
