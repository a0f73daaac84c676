/*
 * Click handler for the rating popup. Index 0 rates the app and index 1 only closes the popup.
 */
package com.ixbetia.parceltrack.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Handles both buttons of the owning RatingPopupFragment.
 */
public final class RateClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        switch(this.index) {
            case 0:
                // Open the store app, falling back to the store web page.
                try {
                    Uri storeAppUri = Uri.parse("market://details?id=com.ixbetia.parceltrack");

                    Intent rateIntent = new Intent(Intent.ACTION_VIEW, storeAppUri);

                    // When no app handles the market scheme, startActivity throws
                    // ActivityNotFoundException, and the catch opens the Play Store web page
                    // instead.
                    this.owner.startActivity(rateIntent);
                } catch (Exception e) {
                    Uri storeWebUri = Uri.parse("https://play.google.com/store/apps/details?id=com.ixbetia.parceltrack");

                    Intent rateIntent = new Intent(Intent.ACTION_VIEW, storeWebUri);

                    this.owner.startActivity(rateIntent);
                }

                // If the web fallback also throws, the exception escapes and this dismiss is not
                // reached.
                this.owner.dismiss();
                // Both buttons end by dismissing the owner.
                return;
            case 1:
                this.owner.dismiss();
                return;
            // Any other index throws a NullPointerException.
            default:
                throw null;
        }
    }

    public RateClickListener(int index, RatingPopupFragment owner) {
        this.index = index;
        this.owner = owner;
    }

    public final int index;
    public final RatingPopupFragment owner;
}
