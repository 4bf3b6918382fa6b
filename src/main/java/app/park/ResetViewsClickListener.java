/*
 * On click, hides four containers when no user name is set, then runs the activity's back handling
 * in either case.
 */
package app.park;

import android.view.View;

import com.zendafen.esteticpark.MainActivity;
import com.zendafen.esteticpark.R;

public class ResetViewsClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ResetViewsClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
		if(MainActivity.userName == ""){
			activity.findViewById(R.id.contenedor2).setVisibility(View.INVISIBLE);
			activity.findViewById(R.id.carga).setVisibility(View.INVISIBLE);
			activity.findViewById(R.id.contenedor).setVisibility(View.INVISIBLE);
			activity.findViewById(R.id.nuevaR).setVisibility(View.INVISIBLE);
		}
		// Back handling runs after the hides, so those views are already invisible when it starts.
		activity.onBackPressed();
	}


        }
