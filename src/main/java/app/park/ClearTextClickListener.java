/*
 * On click, runs the activity's back handling and then empties its statusText label.
 */
package app.park;

import android.view.View;

import com.zendafen.esteticpark.MainActivity;

public class ClearTextClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ClearTextClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
		activity.onBackPressed();
		
		// The label is cleared after onBackPressed returns, on the same activity instance that
		// handled back.
		activity.statusText.setText(""); 
	}
}
