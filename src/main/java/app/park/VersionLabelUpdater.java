/*
 * When run, sets the versiont label to "Versión APP: " plus MainActivity.versionName; it needs the
 * activity's layout already inflated and must run on the UI thread.
 */
package app.park;

import android.widget.TextView;

import com.zendafen.esteticpark.MainActivity;
import com.zendafen.esteticpark.R;

public class VersionLabelUpdater implements Runnable {
    public final MainActivity activity;

    public VersionLabelUpdater(MainActivity activity) {
        this.activity = activity;
    }
	@Override
	public void run() {

		TextView versiontxt = activity.findViewById(R.id.versiont);
		versiontxt.setText("Versión APP: "+ MainActivity.versionName);
	}
        }
