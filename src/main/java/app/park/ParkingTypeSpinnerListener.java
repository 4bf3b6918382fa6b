/*
 * Handles a model choice by storing it in MainActivity.selectedModel and showing it in a toast. It
 * also puts the model's type from the parallel modelTypes list into a label. Then it fills the
 * color spinner from the qcolor array resource, with ColorSpinnerListener attached.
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

public class ParkingTypeSpinnerListener implements AdapterView.OnItemSelectedListener {
	public final MainActivity activity;

	public ParkingTypeSpinnerListener(MainActivity activity) {
		this.activity = activity;
	}

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
			MainActivity.selectedModel =	(String)MainActivity.modelSpinner.getItemAtPosition(position);

			Toast.makeText(activity, MainActivity.selectedModel,
					Toast.LENGTH_SHORT).show();
			((TextView) parent.getChildAt(0)).setTextColor(Color.parseColor("#0b0b61"));

			TextView textView = activity.findViewById(R.id.TipodeParkingne);
			// modelTypes is indexed by the model spinner's position, so it needs one entry per
			// model in modelNames; a shorter list makes get throw IndexOutOfBoundsException.
			textView.setText(MainActivity.modelTypes.get(position));

			MainActivity.colorSpinner = (Spinner) activity.findViewById(R.id.Colorne);

			ArrayAdapter<CharSequence> adapterR = ArrayAdapter.createFromResource(activity,
					R.array.qcolor, android.R.layout.simple_spinner_item);
			adapterR.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			// The color adapter is rebuilt on every model choice, so the color list starts over
			// from the full qcolor resource each time.
			MainActivity.colorSpinner.setAdapter(adapterR);
			MainActivity.colorSpinner.setOnItemSelectedListener(new ColorSpinnerListener(activity));
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}
