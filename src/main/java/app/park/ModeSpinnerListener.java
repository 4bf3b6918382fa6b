/*
 * Handles a brand choice by recording it in MainActivity's static state and showing it in a toast.
 * It then starts NewReservationTask with request type 17 behind a progress dialog. Finally it
 * rebinds the model spinner to the static modelNames list and attaches ParkingTypeSpinnerListener.
 * Brand, model and color selection thus chain, each listener wiring the next spinner.
 */
package app.park;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zendafen.esteticpark.MainActivity;
import com.zendafen.esteticpark.R;

public class ModeSpinnerListener implements AdapterView.OnItemSelectedListener{
		public final MainActivity activity;

		public ModeSpinnerListener(MainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
			// Stores the chosen brand statically and sets request type 17 before NewReservationTask
			// starts.
			MainActivity.brandFilter =	(String)MainActivity.marcaSpinner.getItemAtPosition(position);

			Toast.makeText(activity, MainActivity.brandFilter,
					Toast.LENGTH_SHORT).show();

			MainActivity.requestType = 17;
			((TextView) parent.getChildAt(0)).setTextColor(Color.parseColor("#0b0b61"));

			activity.progressDialog.setMessage("Bucando modelos ..");
			activity.progressDialog.show();
			activity.toggleLoadingDelayed(1500);
			// NewReservationTask runs asynchronously, so the model spinner below is bound while loading
			// may still be under way.
			activity.new NewReservationTask().execute(new String[0]);//ejecutamos la tarea asíncrona

			MainActivity.modelSpinner = (Spinner) activity.findViewById(R.id.Modelone);
			// A raw ArrayAdapter over the static modelNames list; simple_spinner_item gives each
			// row a single TextView, which the getChildAt(0) cast in the next listener relies on.
			ArrayAdapter adapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_item, MainActivity.modelNames);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			MainActivity.modelSpinner.setAdapter(adapter);

			// A new listener is attached on each brand selection and replaces the previous one.
			MainActivity.modelSpinner.setOnItemSelectedListener(new ParkingTypeSpinnerListener(activity));
		}


		@Override
		public void onNothingSelected(AdapterView<?> parent) {


		}
	}
