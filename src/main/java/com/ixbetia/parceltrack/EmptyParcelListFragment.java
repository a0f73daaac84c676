/*
 * Shows the screen for an empty parcel list. It inflates a layout with an optional illustration, a
 * floating button that opens ParcelNewActivity, and a search view in the action bar. Each onResume
 * asks the host, through OnParcelFrontClickListener, to reload "List". When the new-parcel
 * activity returns RESULT_OK, this fragment is replaced by a ParcelListFragment in
 * frame_container1. The host activity must implement the listener interface and be a MainActivity,
 * because onCreateView casts to it.
 */
package com.ixbetia.parceltrack;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;

public class EmptyParcelListFragment extends Fragment {


    /**
     * Passed to startActivityForResult. onActivityResult compares against the literal 1, so
     * changing this value means changing that check too.
     */
    private Integer requestCode = 1;
    String userToken;
    private Activity activity;
    private Context context;
    SearchView searchView;
    /**
     * Assigned in onAttach. onResume skips the reload while it is null.
     */
    OnParcelFrontClickListener listener = null;

    public EmptyParcelListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        context = getActivity();
        // Keeps the application's previous token, then overwrites it with this class's name.
        userToken = ((ParcelTrackApplication) context.getApplicationContext()).getToken();
        ((ParcelTrackApplication) context.getApplicationContext()).setToken("EmptyParcelListFragment");
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = inflater.inflate(R.layout.empty_parcellist_view, container, false);
        // The default "null" means the illustration is shown only when the preference is stored as
        // exactly "true".
        String showIllustrations = ParcelTrackApi.getPreference(context, "show_illustrations_inapp", "null");
        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab_empty);
        ImageView header = (ImageView) rootView.findViewById(R.id.empty_parcellist1);
        // Only this branch sets an image and resizes the header to fit it. Otherwise the header
        // keeps the drawable and size from the layout, and both branches make it fully opaque.
        if (showIllustrations.equals("true")) {
            header.setImageResource(R.drawable.illustration_empty_parcellist);
            header.setAlpha(1f);
            header.getLayoutParams().height = WindowManager.LayoutParams.WRAP_CONTENT;
            header.getLayoutParams().width = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            header.setAlpha(1f);
        }
        ((MainActivity) this.getActivity()).getSupportActionBar().a(true);
        TextView labelmsg = (TextView) rootView.findViewById(R.id.empty_parcellist3);
        RelativeLayout scrollview = (RelativeLayout) rootView.findViewById(R.id.empty_parcellist_scrollview);
        fab.setImageResource(R.drawable.ic_action_new_vec);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click goes on only when isNetworkAvailable returns true. Otherwise the
                // new-parcel screen is not opened.
                ParcelTrackApi.checkNetworkConnection(activity);
                if (ParcelTrackApi.isNetworkAvailable(activity)) {
                    Intent intent = new Intent(getActivity(), ParcelNewActivity.class);
                    // Starting from the fragment routes the result back to this fragment's
                    // onActivityResult with request code 1.
                    startActivityForResult(intent, requestCode);
                    // overridePendingTransition must come right after starting the activity to
                    // apply to that transition.
                    getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.hold);
                }
            }
        });

        // Before Lollipop the non-vector icon replaces the one set before the click listener. From
        // Lollipop on, the vector icon is set again.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            fab.setImageResource(R.drawable.ic_action_new);
        } else {
            fab.setImageResource(R.drawable.ic_action_new_vec);
        }

        // Without this, onCreateOptionsMenu would not be called for this fragment, and the search
        // view would not be set up.
        setHasOptionsMenu(true);
        return rootView;
    }

    // Set up the search view of the action bar
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // get the action view
        searchView = (SearchView) android.support.v4.view.MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        // If the search item has no action view, searchable setup and text coloring are skipped.
        if (searchView != null) {
            SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
            // Binds the search view to the activity's searchable configuration, so submitted
            // queries go to the activity's search handling.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
            // Must come after searchView is assigned, because setSearchTextColor reads that field.
            setSearchTextColor();
        }

    }


    // Ask the listener to reload the list when the network is available
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every onResume() call. Without a network or an attached listener, nothing is reloaded.
        boolean isNetworkAvailable = ParcelTrackApi.isNetworkAvailable(activity);
        if (isNetworkAvailable) {

            if (listener != null) {
                listener.onRequestReload("List");
            }
        }
    }

    /**
     * Builds a one-button warning dialog. show() both displays it and returns it, so
     * styleAlertDialog works on a dialog that already has its views.
     */
    public void showWarningDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(getResources().getString(R.string.warning_something_is_null));
        alertDialogBuilder.setPositiveButton(R.string.ok_button, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // The OK button only cancels the dialog.
                arg0.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.show();
        DateUtils oDateUtils = new DateUtils();
        oDateUtils.styleAlertDialog(alertDialog);
        alertDialog.show();
    }


    //get the new parcel detail activity response and reload the list
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the floating button's request (code 1) that end with RESULT_OK cause a
        // reload. Everything else is ignored.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                //Reload the list
                boolean isNetworkAvailable = ParcelTrackApi.isNetworkAvailable(activity);
                // Without a network the fragment stays as it is, and the list is not swapped in.
                if (isNetworkAvailable) {
                    // The new fragment is added under the tag "ParcelListFragment" so it can be
                    // found later with findFragmentByTag.
                    Fragment parcelListFragment = new ParcelListFragment();
                    // Replace the content and commit the transaction
                    getFragmentManager().beginTransaction().replace(R.id.frame_container1, parcelListFragment, "ParcelListFragment").d();
                }
            }
        }

    }

    /**
     * Implemented by the host activity. onResume calls it with the list name "List".
     */
    public interface OnParcelFrontClickListener {
        public void onRequestReload(String listName);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails for a host that does not implement the interface. The rethrown exception names
            // the activity.
            listener = (OnParcelFrontClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnParcelFrontClickListener");
        }
    }

    private void setSearchTextColor() {
        // search_src_text is the id of the text field inside the support SearchView. Its text is
        // colored white to match the action bar.
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.white));
    }

}
