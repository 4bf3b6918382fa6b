/*
 * Shows the policy screen's text from PoliticaViewModel and updates the shared navigation state in
 * MainActivity. On each view creation it marks screenState, hides the shared menu button and binds
 * the TextView to the view model's LiveData.
 */
package com.zendafen.esteticpark.ui.avisolegal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.politica.PoliticaViewModel;

import com.zendafen.esteticpark.MainActivity;
import com.zendafen.esteticpark.R;

public class PoliticaFragment extends Fragment {

    public PoliticaViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container, Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(this).get(PoliticaViewModel.class);
        View view = inflater.inflate(R.layout.fragment_politica, container, false);
        final TextView textView = view.findViewById(R.id.text_politica);

        // State 2 becomes 11 and anything else becomes 1; HomeFragment later maps 11 back to 2 and
        // shows the menu button again, so the state of 2 survives a visit here.
        MainActivity.screenState = MainActivity.screenState == 2 ? 11 : 1;
        MainActivity.menuButton.setVisibility ( View.GONE );

        LiveData<String> text = viewModel.text;
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        if (viewLifecycleOwner == null) {
            throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner when getView() is null i.e., before onCreateView() or after onDestroyView()");
        }
        // The observer is bound to the view lifecycle, so it stops when the view is destroyed, and
        // it receives the current value once that lifecycle is started.
        text.observe(viewLifecycleOwner, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                textView.setText(s);
            }
        });
        return view;
    }
}
