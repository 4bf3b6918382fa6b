package app.park;

import android.view.View;

import com.zendafen.esteticpark.MainActivity;

/**
 * Click listener that delegates to the owning activity.
 */
public class ActivityActionListener implements View.OnClickListener {
    /**
     * Forwards every click to onSupportNavigateUp and ignores the clicked view, so one instance can
     * serve several buttons.
     */
    @Override
    public void onClick(View view) {
		activity.onSupportNavigateUp();
	}
	public final MainActivity activity;

    /**
     * @param activity The owning activity (used to invoke {@code onSupportNavigateUp()}).
     */
	public ActivityActionListener(MainActivity activity) {
        this.activity = activity;
    }
}
