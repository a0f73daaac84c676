/*
 * Shows the rating banner layout and has no listeners or state of its own; its lifecycle overrides
 * only call through to Fragment.
 */
package com.ixbetia.parceltrack.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ixbetia.parceltrack.R;

public final class RatingBannerFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment machinery rather than to
        // container.
        return inflater.inflate(R.layout.fragment_rating_banner, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
