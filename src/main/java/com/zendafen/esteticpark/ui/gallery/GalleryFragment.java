package com.zendafen.esteticpark.ui.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import b.m.b.t0;
import b.m.b.w;
import b.o.h0;
import b.o.v;

import app.gallery.GalleryViewModel;

import com.zendafen.esteticpark.MainActivity;
import com.zendafen.esteticpark.R;

public class GalleryFragment extends w {

    public GalleryViewModel viewModel;

    @Override
    public View J(LayoutInflater inflater,
                  ViewGroup container, Bundle savedInstanceState) {
        viewModel =
                new h0(this).a(GalleryViewModel.class);
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        final TextView textView = view.findViewById(R.id.text_aviso);

        // Leaving state 2 records 11, anything else records 1; HomeFragment turns 11 back into 2
        // and shows the menu button again.
        MainActivity.screenState = MainActivity.screenState == 2 ? 11 : 1;
        MainActivity.menuButton.setVisibility ( View.GONE );

        LiveData<String> text = viewModel.text;
        t0 viewLifecycleOwner = T;
        if (viewLifecycleOwner == null) {
            throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner when getView() is null i.e., before onCreateView() or after onDestroyView()");
        }
        // Bound to the view lifecycle, so updates stop with this view and only reach this view's
        // textView.
        text.d(viewLifecycleOwner, new v<String>() {
            @Override
            public void a(String s) {
                textView.setText(s);
            }
        });
        return view;
    }
}
