/*
 * Settings screen for a linked Gmail inbox. It shows the user's tracking address and the linked
 * Gmail account as buttons that copy their text to the clipboard, plus an unlink button that
 * passes the request to the host activity. The host is bound as the listener in onAttach, which
 * runs before onCreate and onCreateView. onCreate caches the host and the user id held by the
 * application. onConnectionFailed receives Google API client connection failures and keeps the
 * most recent result.
 */
package com.ixbetia.parceltrack;

import android.app.Activity;
import android.text.ClipboardManager;
import android.content.Context;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

public class InboxConfigureFragment
        extends android.support.v4.app.Fragment
        implements
        com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener {

    String userId;
    android.app.Activity activity;
    Context context;
    /**
     * Last result passed to onConnectionFailed, kept whether or not a resolution was started.
     */
    private com.google.android.gms.common.ConnectionResult connectionResult;
    String tag = "InboxConfigureFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Activity and context are cached before super.onCreate so later handlers can use them;
        // both point to the same host activity.
        activity = getActivity();
        context = getActivity();
        super.onCreate(savedInstanceState);

        //get user id
        userId = ((ParcelTrackApplication) context.getApplicationContext()).getUserId();

        ((ParcelTrackApplication) context.getApplicationContext()).trackScreen(tag);
    }

    public interface InboxConfigureFragmentListener {
        public void onUnlinkRequested();
    }

    /**
     * Set in onAttach. The unlink handler checks for null because the field starts out null.
     */
    InboxConfigureFragmentListener listener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedState) {
        super.onCreate(savedState);

        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_inbox_configure, group, false);


        //check and change buttons for gmail account and parceltrack id

        Button parceltrackIdButton = (Button) rootView.findViewById(R.id.inbox_configure_parceltrackid);
        // The label is the tracking id plus a fixed mail-domain suffix; the click handler below
        // rebuilds the same string when the button is clicked.
        String parceltrackid = ParcelTrackApi.getParcelTrackId(getActivity());
        parceltrackIdButton.setText(parceltrackid + "@tracking.example");

        a( parceltrackIdButton );

        Button gmailAccountButton = (Button) rootView.findViewById(R.id.inbox_configure_gmail_account);
        // Reads the stored Gmail address, with null as the default when none has been saved.
        String gmailAccount = ParcelTrackApi.getPreference(context, "gmail", null);
        gmailAccountButton.setText(gmailAccount);


        gmailAccountButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Read again on each click, so a value saved after the view was built is the one
                // that gets copied.
                String gmailAccount = ParcelTrackApi.getPreference(context, "gmail", null);

                // Below Honeycomb only the text-based android.text.ClipboardManager exists; newer
                // releases take a ClipData with a plain-text label instead.
                if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                    clipboard.setText(gmailAccount);
                }
                else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                    android.content.ClipData clip = android.content.ClipData.newPlainText("text label",gmailAccount);
                    clipboard.setPrimaryClip(clip);
                }
                Toast.makeText(getActivity(),getString(R.string.text_copied),Toast.LENGTH_SHORT).show();
            }
        });

        parceltrackIdButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String parceltrackid = ParcelTrackApi.getParcelTrackId(getActivity()).toString() + "@tracking.example";
                if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                    clipboard.setText(parceltrackid);
                }
                else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                    android.content.ClipData clip = android.content.ClipData.newPlainText("text label",parceltrackid);
                    clipboard.setPrimaryClip(clip);
                }
                Toast.makeText(getActivity(),getString(R.string.parceltrack_id_copy_success),Toast.LENGTH_SHORT).show();
            }
        });

        Button unlinkGmailButton = (Button) rootView.findViewById(R.id.inbox_configure_unlink_gmail_button);

        // Unlinking itself is left to the host activity; this fragment only forwards the click.
        unlinkGmailButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                    if( listener != null ) {
                        listener.onUnlinkRequested();
                    }
            }
        });


        return rootView;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Android calls the activity's onCreateOptionsMenu before the fragments' menu callbacks,
        // so clearing here removes the activity's items and this screen shows no option items.
        menu.clear();
    }

    @Override
    public void onConnectionFailed(
            com.google.android.gms.common.ConnectionResult result) {
        // A failure that has a resolution launches the resolution UI with request code 8000, and
        // the outcome is delivered to the host activity's onActivityResult. A SendIntentException
        // is ignored.
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(getActivity(), 8000);
            }
            catch (IntentSender.SendIntentException e) {}
        }

        connectionResult = result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach( activity );
        try {
            // A host that does not implement the listener fails here at attach time with a
            // descriptive ClassCastException, not later at the first unlink click.
            listener = (InboxConfigureFragmentListener) activity;
        }
        catch(ClassCastException e ) {
            throw new ClassCastException( activity.toString() + " must implement InboxConfigureFragmentListener");
        }
    }
}
