package app.park;

import android.view.View;

/**
 * Click listener that does nothing.
 */
public class NoOpClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
	}

    /**
     * The adapter argument is accepted but not kept.
     */
    public NoOpClickListener(BookingAdapter adapter) {
    }
}
