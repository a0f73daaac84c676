/*
 * Builds the feedback screen. It inflates a layout with a +1 button, falling back to another
 * layout when that inflation fails, sets up an illustration from a shared preference, and wires a
 * mail button and a store button. onCreate caches the activity and the stored user id before
 * onCreateView runs, and onResume initialises the +1 button each time the fragment comes back.
 */
package com.ixbetia.parceltrack.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.plus.PlusOneButton;
import com.ixbetia.parceltrack.R;
import com.ixbetia.parceltrack.app.ParcelTrackApplication;
import com.ixbetia.parceltrack.model.User;

/**
 * Feedback screen with a team mail button and a store link.
 */
public class FeedbackFragment extends Fragment {
    /**
     * Stays null when the fallback layout is used, since it is looked up only after the main
     * layout inflates.
     */
    private PlusOneButton plusOneButton;
    Context context;
    Activity activity;
    String userId;
    String screenName = "FeedbackFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        activity = getActivity();
        userId = User.Companion.getStoredUserId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        super.onCreate(savedInstanceState);
        try {
            // Inflate the layout for this fragment
            view = inflater.inflate(R.layout.fragment_feedback, container, false);
            plusOneButton = (PlusOneButton) view.findViewById(R.id.plus_one_button);

        } catch (InflateException e) {
            view = inflater.inflate(R.layout.fragment_feedback_fallback, container, false);
        }
        // String.valueOf turns a null value into the text "null", which does not equal "true", so
        // the plain branch is taken.
        String show_illustrations = String.valueOf(ParcelTrackApplication.Companion.getSharedPrefs().getString("show_illustrations_inapp"));

        ImageView paperPlane = (ImageView) view.findViewById(R.id.feedback_paper_plane);

        if (show_illustrations.equals("true")){
            paperPlane.setImageResource(R.drawable.illustration_feedback_angeschnitten);
            paperPlane.setAlpha(1.0f);
            // 300 is in pixels, as LayoutParams sizes are, so this height does not scale with
            // screen density.
            paperPlane.getLayoutParams().height = 300;
            paperPlane.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        else {
            paperPlane.setAlpha(1.0f);
        }

        Button buttonTeamMail = (Button) view.findViewById(R.id.team_email);
        buttonTeamMail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI limits the chooser to mail apps and pre-fills
                // the team address.
                Intent mailToTeamIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto","team@shipments.example", null));

                mailToTeamIntent.putExtra(Intent.EXTRA_SUBJECT, "ParcelTrack Feedback (Android)");
                startActivity(Intent.createChooser(mailToTeamIntent, getResources().getString(R.string.edit_parcel_share_per_email_subtitle)));
            }
        });

        final Button toPlayStoreButton = (Button) view.findViewById(R.id.to_app_store_link);

        toPlayStoreButton.setFocusable(true);

        toPlayStoreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String appPackageName = activity.getPackageName();
                try {
                    // The market scheme opens the store app. When no app handles it,
                    // ActivityNotFoundException falls back to the store web page.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }

                // The feedback flag is recorded once either link has
                // launched, whether or not the user rates.
                ParcelTrackApplication.Companion.getSharedPrefs().putString("given_feedback", "1");
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // 9000 is the request code the +1 button uses when it starts its activity. If the
            // fallback layout left the button null, the call throws and the empty catch lets
            // resume continue.
            plusOneButton.initialize("https://market.android.com/details?id=com.ixbetia.parceltrack", 9000);
        } catch (Exception e) {
        }
    }
}
