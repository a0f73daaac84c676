/*
 * Dialog that inflates the rating popup through data binding and wires its rate and dismiss
 * buttons to RateClickListener with indexes 0 and 1. The listener calls back into this dialog to
 * start the store intent and to dismiss it.
 */
package com.ixbetia.parceltrack.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import com.ixbetia.parceltrack.R;
import com.ixbetia.parceltrack.databinding.FragmentRatingPopupBinding;

public final class RatingPopupFragment extends DialogFragment {
    public FragmentRatingPopupBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding =
                DataBindingUtil.inflate(inflater, R.layout.fragment_rating_popup,
                        container, false);

        // The index given here must match the listener's switch: 0 opens the store and 1 only
        // dismisses.
        this.binding.btnRate.setOnClickListener(
                new RateClickListener(0, this));
        this.binding.btnDismiss.setOnClickListener(
                new RateClickListener(1, this));

        return this.binding.getRoot();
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
