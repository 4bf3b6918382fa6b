/*
 * Recolors the spinner's selected item text to a fixed dark blue; the selection itself is not
 * stored anywhere.
 */
package app.park;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zendafen.esteticpark.MainActivity;

public class ColorSpinnerListener implements AdapterView.OnItemSelectedListener{

		public ColorSpinnerListener(MainActivity activity) {
        }

		/**
		 * getChildAt(0) is the view showing the current selection, and the TextView cast holds for
		 * the simple_spinner_item rows set up in ParkingTypeSpinnerListener.
		 */
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
			((TextView) parent.getChildAt(0)).setTextColor(Color.parseColor("#0b0b61"));
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}
