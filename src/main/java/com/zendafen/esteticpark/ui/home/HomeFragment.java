/*
 * Builds the home view once and reuses it, then settles MainActivity's shared screenState and menu
 * button visibility whenever the view is requested.
 */
package com.zendafen.esteticpark.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zendafen.esteticpark.MainActivity;
import com.zendafen.esteticpark.R;

public class HomeFragment extends Fragment {
    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in the fragment, so later calls return the same view; the
        // state reset runs only on the first inflation.
        if ( rootView == null ){
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
            if (MainActivity.screenState != 99 ) {
                MainActivity.screenState   = 0;
                MainActivity.reminderState = 0;
            }
        }
        // State 99 is cleared to 0 without touching the button; 2 or 11 become 2 with the button
        // shown; any other value becomes 0 with it hidden.
        if (MainActivity.screenState != 99 ) {
            if (MainActivity.screenState == 2  ||
                    MainActivity.screenState == 11 ) {
                MainActivity.menuButton.setVisibility( View.VISIBLE );
                MainActivity.screenState = 2;
            } else {
                MainActivity.screenState = 0;
                MainActivity.menuButton.setVisibility( View.GONE );
            }
        } else
            MainActivity.screenState = 0;

        return rootView;
    }
}
