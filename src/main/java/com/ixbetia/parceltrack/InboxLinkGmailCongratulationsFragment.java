/*
 * Shows a confirmation screen with a switch and a continue button. Pressing the button tells the
 * host activity how many days of history to import: 180 when the switch is on and 0 otherwise.
 * onAttach requires the activity to implement InboxLinkGmailCongratulationsFragmentListener and
 * stores it, so the click handler can call it directly. onCreate reads the session token and
 * reports the screen name for tracking.
 */
package com.ixbetia.parceltrack;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;

public class InboxLinkGmailCongratulationsFragment extends android.support.v4.app.Fragment
{
    String sessionToken;
    Context context;
    Switch importHistorySwitch;
    Activity activity;
    String screenName = "InboxLinkGmailCongratulationsFragment";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // activity and context are both the host activity, which is already attached when onCreate
        // runs.
        activity = getActivity();
        context = getActivity();
        super.onCreate(savedInstanceState);
        sessionToken = ((ParcelTrackApplication)context.getApplicationContext()).getSessionToken();
        ((ParcelTrackApplication)context.getApplicationContext()).trackScreen(screenName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu would not be called for this fragment, and the
        // menu entries would not be cleared.
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_inbox_link_gmail_congratulations, container, false);

        importHistorySwitch = (Switch) view.findViewById(R.id.inbox_gmail_congrats_import_history_switch);
        // Set up the continue button; it reports how many days of history to import.
        Button button = (Button) view.findViewById(R.id.inbox_gmail_congrats_lets_see_button);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Boxed to Integer to match the listener's parameter type.
                Integer numDays = 0;

                if(importHistorySwitch.isChecked())
                {
                    numDays = 180;
                }
                InboxLinkGmailCongratulationsFragment.this.listener.onImportChosen(numDays);
            }
        });

        return view;
    }

    // This screen shows no menu items.
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Removes every entry in the menu, including those added by the activity.
        menu.clear();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Make sure that the container Activity has implemented the callback interface.  If not, it throws an exception
        try
        {
            this.listener = (InboxLinkGmailCongratulationsFragmentListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement InboxLinkGmailCongratulationsFragmentListener");
        }
    }

    /**
     * Set in onAttach; it is null until then.
     */
    InboxLinkGmailCongratulationsFragment.InboxLinkGmailCongratulationsFragmentListener listener = null;

    // Container Activity must implement this interface
    public interface InboxLinkGmailCongratulationsFragmentListener
    {
        public void onImportChosen(Integer daysOfHistory);
    }
}
