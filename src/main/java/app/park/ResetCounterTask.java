/*
 * Running it sets the shared static MainActivity.reminderState to zero.
 */
package app.park;

import com.zendafen.esteticpark.MainActivity;

public final class ResetCounterTask implements Runnable {
    @Override
    public void run() {
        MainActivity.reminderState = 0;
    }
}
