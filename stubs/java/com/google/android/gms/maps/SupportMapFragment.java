package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' map fragment (a support Fragment): its view is a plain
 * FrameLayout, and its one GoogleMap (see GoogleMap) is handed to each getMapAsync callback on
 * the main looper once the view exists.
 */
public class SupportMapFragment extends Fragment {

    private GoogleMap map;
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        if (map == null) {
            map = new GoogleMap(view);
        } else {
            map.view = view;
        }
        for (OnMapReadyCallback callback : waiting) {
            deliver(callback);
        }
        waiting.clear();
        return view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (getView() == null) {
            waiting.add(callback);
        } else {
            deliver(callback);
        }
    }

    private void deliver(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
