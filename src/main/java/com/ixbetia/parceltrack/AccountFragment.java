/*
 * A headless fragment that reports to its host activity whether the user is signed in. onAttach
 * stores the activity as a SignUpFragmentListener, and onCreateView reads the stored access token
 * and calls onSignedIn or onNotSignedIn. Because onAttach runs before onCreateView, the listener
 * is already set when the check runs. onCreate keeps the application's previous token in userToken
 * and then stores this fragment's tag in its place.
 */
package com.ixbetia.parceltrack;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AccountFragment extends Fragment {



    FirebaseAnalytics mFirebaseAnalytics;
    private Context context;
    private Activity activity;
    String userToken;
    boolean loggedIn = false;
    String tag = "AccountFragment";

    /**
     * Set in onAttach. The null checks below cover the time before the fragment is attached.
     */
    SignUpFragmentListener listener = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=getActivity();
        context=getActivity();
        userToken = ((ParcelTrackApplication) context.getApplicationContext()).getToken();
        ((ParcelTrackApplication) context.getApplicationContext()).setToken(tag);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
      }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tell the listener whether the user is signed in
        String userAccessToken=ParcelTrackApi.getPreference(activity, "access_token", "null");
        // getPreference falls back to the literal string "null" when nothing is stored. So both an
        // absent token and a token stored as "null" count as signed out.
        if(!userAccessToken.equals("null")){
            if(listener!=null) {
                listener.onSignedIn();
            }
        } else{
            if(listener!=null) {
                listener.onNotSignedIn();
            }
        }
        // Returning null gives the fragment no view, so it adds nothing to the layout and only
        // does the sign-in callback.
        return null;
    }




    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here. The rethrown exception
            // names the activity, and attaching is aborted.
            listener = (SignUpFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement SignUpFragmentListener");
        }
    }

    public interface SignUpFragmentListener {
        void onSignedIn();
        void onNotSignedIn();

    }

}
