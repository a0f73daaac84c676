/*
 * Shows the user's tracked parcels as a swipeable list grouped under status headings, with
 * pull-to-refresh, search, an add button and a banner or dialog driven by fetched pop-up data. The
 * hosting activity supplies data through setParcels, or is asked for it through
 * OnParcelFrontClickListener.onRequestReload. refreshList then rebuilds the rows from the shared
 * parcels list via buildListItems, which resolves courier display names in applyCourierName and
 * inserts a status heading wherever the rank rises. Adapter callbacks for removal, archiving and
 * reload edit that same parcels list and call refreshList again. onResume starts a PopUpAsyncTask
 * whose result arrives in onPopUpFetched.
 */
package com.ixbetia.parceltrack;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;

/**
 * Acts as three listeners at once: SearchView query text, row events from ParcelListAdapter, and
 * the pop-up fetch result. The host activity must implement OnParcelFrontClickListener, which
 * onAttach checks.
 */
public class ParcelListFragment extends Fragment implements
        SearchView.OnQueryTextListener,
        ParcelListAdapter.OnParcelRemovedListener,
        PopUpAsyncTask.OnPopUpFetchedListener {

    /**
     * Banner views from fragment_parcellist; they are filled and shown or hidden by
     * onPopUpFetched.
     */
    TextView bannerText;
    ImageView bannerImage;
    RelativeLayout bannerLayout;
    /**
     * Sent with every BannerOpenedTask. Nothing in this class assigns it, so it keeps whatever
     * value was set on the public field from outside.
     */
    public String userToken;
    /**
     * The source list of parcels, held by reference. onParcelRemoved, onParcelArchived and
     * replaceParcel edit it in place. It is null until setParcels receives a non-null list, and
     * while it is null the add button does nothing.
     */
    ArrayList<TrackedParcel> parcels;
    /**
     * The hosting activity, cast and stored in onAttach. Every use is null-guarded, so calls made
     * before attach or after a failed cast do nothing.
     */
    OnParcelFrontClickListener listener = null;
    SearchView searchView;
    boolean loaded = false;
    /**
     * The adapter's filter, taken at the end of onCreateView. onQueryTextChange uses it to narrow
     * the rows.
     */
    Filter listFilter;
    SwipeListView listView;
    /**
     * Flattened rows: status headings and parcel rows in display order. refreshList rebuilds it,
     * and openParcelFrontView walks it to map a parcel back to its list position.
     */
    ArrayList<SelectableEntry> listItems;
    /**
     * The most recent pop-up result. The banner click handler and the three-parcel dialog both
     * read it.
     */
    private PopUpData popUpData;
    private SwipeRefreshLayout refreshLayout;
    /**
     * elapsedRealtime of the latest blockRefresh call. Each delayed re-enable compares against it,
     * so an earlier timer cannot re-enable refresh while a later block is still running.
     */
    private long lastRefreshTime = 0;
    private Activity activity;
    /**
     * Both hold getActivity(). refreshList and getStatusText reassign context each time they run,
     * so it follows the current activity.
     */
    private Context context;
    private ParcelListAdapter adapter;
    String sessionId;

    FirebaseAnalytics analytics;


    /**
     * Callback interface for the hosting activity
     */
    public interface OnParcelFrontClickListener {
        /**
         * Called when a parcel row's front is tapped. It passes the full TrackedParcel and the
         * row's view, which may be a detached view if the row is off screen.
         */
        void onParcelFrontClick(TrackedParcel parcel, FrameLayout layout);

        /**
         * Asks the host to reload the parcels. This class passes the tag "List" every time, and
         * the host is expected to answer through setParcels.
         */
        void onRequestReload(String tag);
    }

    /**
     * Base name sent to trackScreen. The pop-up handlers append "_" plus a content type to it.
     */
    String screenName = "ParcelListFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.context = getActivity();

        this.activity = getActivity();

        sessionId = ( (ParcelTrackApplication) context.getApplicationContext()).getSessionId();

        ((ParcelTrackApplication) context.getApplicationContext()).trackScreen(screenName);

        // Starts empty so the adapter can be bound before any parcel data arrives.
        listItems = new ArrayList<SelectableEntry>();

        analytics = FirebaseAnalytics.getInstance(activity);

        View layoutView = inflater.inflate(R.layout.fragment_parcellist, container, false);

        bannerImage = (ImageView) layoutView.findViewById(R.id.parcellist_banner_image);
        bannerLayout = (RelativeLayout) layoutView.findViewById(R.id.parcellist_banner_layout);
        bannerText = (TextView) layoutView.findViewById(R.id.parcellist_banner_textview);

        listView = (SwipeListView) layoutView.findViewById(R.id.example_swipe_lv_list);

        // Turns off the list's own selector highlight and dividers; rows are drawn without them.
        listView.setSelector(android.R.color.transparent);
        listView.setCacheColorHint(getResources().getColor(android.R.color.transparent));
        listView.setDivider(null);
        listView.setDividerHeight(0);

        // The adapter is backed by listItems. Registering this fragment routes the adapter's
        // remove, archive and reload callbacks back here.
        adapter = new ParcelListAdapter(context, R.layout.list_item_parcellist_row_swipelist, listItems);
        adapter.setListener(this);

        listView.setAdapter(adapter);

        FloatingActionButton mFloatingActionButton = (FloatingActionButton) layoutView.findViewById(R.id.fab);

        // Older platforms get a bitmap icon, Lollipop and later the vector version.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) {

            mFloatingActionButton.setImageResource(R.drawable.ic_action_new);
        } else {

            mFloatingActionButton.setImageResource(R.drawable.ic_action_new_vec);
        }

        // Ties the floating button to the list's scrolling.
        mFloatingActionButton.attachToListView(listView);


        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                ParcelTrackApi.checkNetworkConnection(m());

                // Before parcels are loaded, the click has no effect.
                if (parcels != null) {
                    int numberOfParcels = parcels.size();

                    // The limit is on only when this preference equals exactly "1". A missing
                    // preference yields "null", which leaves it off.
                    String f3parcelsLimit = ParcelTrackApi.getPreference(context, "three_parcels_limit", "null");

                    boolean hasPremium = ParcelTrackApi.isPremium(context);

                    // without premium, more than two parcels lead to the premium pop up
                    if (f3parcelsLimit.equals("1") && !hasPremium && numberOfParcels > 2) {

                        // For example, with the limit on, no premium and 3 parcels held, the click
                        // shows the premium dialog. With 2 parcels it goes on to open the add
                        // screen.
                        showThreeParcelsPopUp();
                    }
                    else if (ParcelTrackApi.isNetworkAvailable(m())) {

                        // Opens the add screen only when a network is available; offline, the
                        // click ends silently. Request code 1 identifies this screen's result.
                        Intent intent = new Intent(m(), ParcelNewActivity.class);
                        startActivityForResult(intent, 1);
                        m().overridePendingTransition(R.anim.swap_in_bottom, R.anim.swap_out_bottom);
                    }

                }



            }
        });


        refreshLayout = (SwipeRefreshLayout) layoutView.findViewById(R.id.parcel_list_fragment);

        // A pull asks the host to reload, and refreshList stops the spinner once data arrives.
        // Offline, the spinner is stopped at once because no reload will ever end it.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ParcelTrackApi.checkNetworkConnection(activity);
                if (ParcelTrackApi.isNetworkAvailable(getActivity())) {

                    if (listener != null) {
                        listener.onRequestReload("List");
                    }
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });


        // The refresh spinner cycles through these four colours.
        refreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);


        // The library's swipe mode and the left and right actions are set by number; header rows
        // override the mode through onChangeSwipeMode below.
        listView.setSwipeMode(3);
        listView.setSwipeActionLeft(0);
        listView.setSwipeActionRight(3);

        // get screen width
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        // custom offsets
        listView.setOffsetLeft(width - dpToPx(160));
        listView.setOffsetRight(dpToPx(0));


        // A time of zero makes rows open and close without animation.
        listView.setAnimationTime(0L);


        listView.setSwipeOpenOnLongPress(false);


        listView.setSwipeListViewListener(new BaseSwipeListViewListener() {

            // Returns 0 for heading rows so they cannot be swiped. It returns -1 for parcel rows
            // and for any position at or beyond listItems.size().
            @Override
            public int onChangeSwipeMode(int position) {

                // header rows cannot be swiped
                if (listItems.size() > position) {
                    SelectableEntry entry = listItems.get(position);
                    if (entry.isHeader()) {
                        return 0;
                    }
                }

                return -1;

            }


            // Reads the row from adapter.getItems(), the adapter's current items, so the position
            // matches what is displayed. Headings are ignored. A parcel row is looked up in the
            // full parcels list by tracking number, and its view goes to the host.
            @Override
            public void onClickFrontView(int position) {
                Log.d("swipe", String.format("onClickFrontView %d", position));

                SelectableEntry entry = (SelectableEntry) adapter.getItems().get(position);
                if (!entry.isHeader()) {

                    Ids parcel = (Ids) entry;

                    TrackedParcel trackedParcel = findParcel(parcel.getTrackingNumber());

                    if (listener != null) {

                        FrameLayout layout = (FrameLayout) getViewAtPosition(position, listView);
                        listener.onParcelFrontClick(trackedParcel, layout);
                    }
                }
            }

            // Pull-to-refresh is turned back on once a swipe is dismissed, undoing blockRefresh.
            @Override
            public void onDismiss(int[] reverseSortedPositions) {
                refreshLayout.setEnabled(true);
            }

            @Override
            public void onClickBackView(int position) {

                Log.d("swipe", String.format("onClickBackView %d", position));

            }

            // Every move event restarts a 700 ms block on pull-to-refresh, so the block lasts
            // until 700 ms after the last movement.
            @Override
            public void onMove(int position, float x) {
                blockRefresh(700);
            }

            @Override
            public void a(int position, boolean toRight) {
            }

            @Override
            public void b(int position, boolean selected) {
            }

            @Override
            public void c(int action, boolean right) {
            }

            @Override
            public void onStartOpen(int position, int action, boolean right) {
            }
        });

        // The visit counter and badge logic below run only when a network is available.
        ParcelTrackApi.checkNetworkConnection(getActivity());

        if (ParcelTrackApi.isNetworkAvailable(getActivity())) {


            ParcelTrackApi.getUserId(getActivity());

            if (ParcelTrackApi.isNetworkAvailable(getActivity())) {

                if (context != null) {
                    // A missing counter reads as "null" and counts as 0, so the first online
                    // creation stores 1. Each later one adds 1. A stored value that is not an
                    // integer makes parseInt throw.
                    String counter = ParcelTrackApi.getPreference(context, "visits_counter", "null");
                    int visitsCounter = !counter.equals("null") ? Integer.parseInt(counter) + 1 : 0 + 1;
                    ParcelTrackApi.setPreference(context, "visits_counter", Integer.toString(visitsCounter));

                    // True on every 35th counted visit, such as visits 35 and 70.
                    boolean shouldAskRating = visitsCounter % 35 == 0;

                    if (shouldAskRating) {

                        // Set preference to be used when showing premium badge
                        ParcelTrackApi.setPreference(context, "has_often_refreshed_list", "1");
                        FirebaseAnalytics.getInstance(context).setUserProperty("has_often_refreshed_list", "true");

                        // The menu badge is set only when this preference holds the string "true".
                        // The analytics event is logged in that case even for premium users; only
                        // the drawer changes below are skipped for them.
                        String setBadgeOnMenu = ParcelTrackApi.getPreference(context, "set_badge_on_menu", "null");

                        if (setBadgeOnMenu.equals("true")) {
                            ParcelTrackApi.setPreference(context, "show_premium_badge", "1");
                            analytics.logEvent("BadgeOnPremiumSet", new Bundle());

                            // only show when not premium here
                            Boolean hasPremium = Boolean.valueOf(ParcelTrackApi.isPremium(context));

                            if (!hasPremium) {

                                ( (MainActivity) m()).s_().a(true);

                                ( (MainActivity) m()).s_().a(R.drawable.menu_drawer_white_badge);

                                ( (MainActivity) m()).r();
                            }
                        }
                    }
                }
            }
        }


        // If the view is recreated while parcels are already held, the rows are rebuilt at once.
        // Otherwise the spinner's end position is set to 24 dp and the host is asked to load.
        if ((parcels != null)) {

            refreshList();
        } else {
            if (listener != null) {
                refreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
                listener.onRequestReload("List");
            }
        }

        // Taken here, after the adapter exists, because onQueryTextChange relies on it.
        listFilter = adapter.getFilter();

        // Without this call onCreateOptionsMenu would not be invoked for this fragment.
        setHasOptionsMenu(true);

        return layoutView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        MenuItem searchItem = menu.findItem(R.id.action_search);

        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        if (searchView != null) {
            SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
            searchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
            configureSearch();
        }


    }

    /**
     * Disables pull-to-refresh for duration milliseconds. The delayed check re-enables it only if
     * no later call has happened, with 10 ms of slack for timer delay. Example: calls at t=0 and
     * t=300 with 700. The first timer fires at 700, sees 400 ms elapsed (not over 690) and does
     * nothing. The second fires at 1000, sees 700 ms and re-enables.
     */
    public void blockRefresh(final int duration) {
        lastRefreshTime = SystemClock.elapsedRealtime();
        refreshLayout.setEnabled(false);
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SystemClock.elapsedRealtime() - lastRefreshTime > duration - 10) {
                    refreshLayout.setEnabled(true);
                }
            }
        }, duration);
    }

    /**
     * Linear search by tracking number that returns the first match. It expects the number to be
     * present in parcels, because there is no separate not-found result.
     */
    public TrackedParcel findParcel(String trackingNumber) {
        int index = -1;
        for (int parcelIndex=0; parcelIndex < parcels.size(); parcelIndex++) {
            if (parcels.get(parcelIndex).getTrackingNumber().equals(trackingNumber)) {
                index = parcelIndex;
                break;
            }
        }
        return parcels.get(index);
    }

    /**
     * A null list counts as a failed load. The previous parcels stay as they were and
     * showErrorDialog decides whether to retry or warn.
     */
    public void setParcels(ArrayList<TrackedParcel> parcels) {

        if (parcels != null) {
            this.parcels = parcels;
            refreshList();
        } else {

            showErrorDialog();

        }
    }


    /**
     * Rebuilds listItems from parcels and pushes them into the adapter. Before onCreateView the
     * adapter is null, so only listItems is rebuilt. The search box is cleared so an old query
     * does not hide the new rows.
     */
    public void refreshList() {


        context = getActivity();

        listItems = buildListItems(parcels);

        if (adapter != null) {
            adapter.clear();

            adapter.addAll(listItems);
            adapter.notifyDataSetChanged();

            if (searchView != null) {
                searchView.setQuery("", false);
                searchView.clearFocus();
            }

            if (listView != null) {
                listView.g();
            }

            // show the empty list screen when there are no parcels
            if (isAdded() && (listItems.size() == 0)) {

                Fragment emptyFragment = new EmptyParcelListFragment();
                getFragmentManager().beginTransaction().replace(R.id.frame_container1, emptyFragment, "emptyParcelListFragment")
                        .d();
            }

            // Ends the spinner, since every reload path finishes in refreshList.
            refreshLayout.setRefreshing(false);

        }

    }

    /**
     * Null-guarded so the host can call it before the view exists.
     */
    public void showRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
    }

    /**
     * Runs only when online. With fewer than 3 counted visits it silently asks for a reload.
     * Otherwise it shows a warning whose OK button requests the reload. Example: a counter of "2"
     * reloads at once; "5" shows the dialog. Unlike onCreateView, this path does not increment the
     * counter.
     */
    public void showErrorDialog() {

        if (ParcelTrackApi.isNetworkAvailable(activity)) {

            if (context != null) {

                String counter = ParcelTrackApi.getPreference(context, "visits_counter", "null");
                int visitsCounter = !counter.equals("null") ? Integer.parseInt(counter) : 0;

                if (visitsCounter < 3) {

                    if (listener != null) {
                        listener.onRequestReload("List");
                    }
                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(getResources().getString(R.string.warning_something_is_null));

                    builder.setPositiveButton(R.string.ok_button,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();

                                    // After dialog is closed, reload
                                    if (listener != null) {
                                        listener.onRequestReload("List");
                                    }
                                }
                            });

                    AlertDialog dialog = builder.show();

                    new DateUtils();
                    DateUtils.styleAlertDialog(dialog);

                    dialog.show();
                }
            }
        }
    }

    /**
     * Converts dp to pixels as dp × densityDpi / 160, truncating the fraction. For example, 160 dp
     * at 480 dpi gives 480 px, and 10 dp at 240 dpi gives 15 px.
     */
    public int dpToPx(float dp) {
        float density = getResources().getDisplayMetrics().densityDpi;
        float px = dp * (density / DisplayMetrics.DENSITY_DEFAULT);
        return (int) px;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Runs before onCreateView, so listener is set before any reload request. A host that
            // does not implement the interface fails here, with a message naming the activity.
            listener = (OnParcelFrontClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnParcelFrontClickListener");
        }
    }

    /**
     * Builds rows in the order of parcels. A heading (a PublicKeyHolder built from the status
     * text) is inserted only where the rank rises above the previous parcel's, so a list sorted by
     * rank gets one heading per group. Example: ranks 1,1,4,8 give heading, row, row, heading,
     * row, heading, row. A null list gives an empty result.
     */
    public ArrayList<SelectableEntry> buildListItems(ArrayList<TrackedParcel> parcels) {
        ArrayList<SelectableEntry> result = new ArrayList<SelectableEntry>();


        if (parcels != null) {

            // Starting at 0 means a first parcel with rank 0 or lower gets no heading.
            int lastStatusRank = 0;

            for (TrackedParcel parcel : parcels) {
                TrackedParcel mutParcel = parcel;

                // applyCourierName changes the same object in place, so the display name also
                // lands in the held parcels list.
                mutParcel = applyCourierName(mutParcel);

                int startStatusRank = mutParcel.getStatusRank();

                if (lastStatusRank < startStatusRank) {
                    String statusText = getStatusText(mutParcel);
                    result.add(new PublicKeyHolder(statusText));
                    result.add(createParcelRow(mutParcel));
                } else {
                    result.add(createParcelRow(mutParcel));
                }

                // When the rank drops, no heading is added, but the next rise is compared against
                // the lower rank.
                lastStatusRank = startStatusRank;

            }
        }

        return result;
    }

    /**
     * Copies the parcel into a row object in constructor order. The tracking id field passed here
     * holds the display name set by applyCourierName.
     */
    public Ids createParcelRow(TrackedParcel parcel) {

        return new Ids(
                parcel.getIdentifier(),
                parcel.getContent(),
                parcel.getSenderName(),
                parcel.getCourierId(),
                parcel.getTrackingId(),
                parcel.getStatusMessage(),
                parcel.getStatus(),
                parcel.getExpectedDate(),
                parcel.getExpectedTime(),
                parcel.getStatusTimestamp(),
                parcel.getTrackingNumber(),
                parcel.getStatusRank(),
                parcel.getShouldRefresh());
    }

    /**
     * Maps the status rank to a localized heading. Ranks 1 to 6 and 8 each have their own string;
     * 7 and any other value fall back to status_other. It returns null when detached, and it also
     * refreshes the context field.
     */
    public String getStatusText(TrackedParcel parcel) {

        Context context = getActivity();
        this.context = context;

        if (context != null) {

            String statusText = context.getResources().getString(R.string.status_other);

            if (parcel.getStatusRank() == 1) {
                statusText = context.getResources().getString(R.string.status_data);
            }

            if (parcel.getStatusRank() == 2) {
                statusText = context.getResources().getString(R.string.status_packstation);
            }

            if (parcel.getStatusRank() == 3) {
                statusText = context.getResources().getString(R.string.status_outlet);
            }

            if (parcel.getStatusRank() == 4) {
                statusText = context.getResources().getString(R.string.status_delivery);
            }

            if (parcel.getStatusRank() == 5) {
                statusText = context.getResources().getString(R.string.status_exception);
            }

            if (parcel.getStatusRank() == 6) {
                statusText = context.getResources().getString(R.string.status_transit);
            }

            if (parcel.getStatusRank() == 8) {
                statusText = context.getResources().getString(R.string.status_delivered);
            }


            return statusText;

        } else {
            return null;
        }
    }

    /**
     * Stores a display name in the parcel's tracking id field. The carrier list cached on the
     * application is used first, loaded on demand if absent. Without a carrier list a built-in
     * table is used, and without a context the courier id itself is stored. The parcel that was
     * passed in is returned.
     */
    public TrackedParcel applyCourierName(TrackedParcel parcel) {

        if (context != null) {

            ArrayList<Carrier> carriers = ((ParcelTrackApplication) context.getApplicationContext()).getCarriers();

            if (carriers == null) {
                carriers = ParcelTrackApi.loadCourierList(context);
            }


            if (carriers != null) {

                for (int i = 0; i < carriers.size(); i++) {
                    // Both sides are lowercased, so ids differing only in case match. Every match
                    // assigns a name, so the last matching carrier wins.
                    String carrierName = carriers.get(i).getCarrierId().toLowerCase();
                    String courierName = parcel.getCourierId().toLowerCase();

                    if (carrierName.equals(courierName)) {
                        parcel.setTrackingId(carriers.get(i).getCarrierName());
                    }
                }
                // Falls back to the raw courier id only if nothing has set a name. A name already
                // present from an earlier pass is kept.
                if (parcel.getTrackingId() == null) {
                    parcel.setTrackingId(parcel.getCourierId());
                }
            } else {
                // Default for the built-in table: the raw id stays unless one of the lowercase
                // keys below matches and overrides it.
                parcel.setTrackingId(parcel.getCourierId());

                if (parcel.getCourierId().toLowerCase().equals("brazil-correios")) {
                    parcel.setTrackingId("Brazil Correios");
                }

                if (parcel.getCourierId().toLowerCase().equals("canadapost")) {
                    parcel.setTrackingId("Canada Post");
                }

                if (parcel.getCourierId().toLowerCase().equals("citylink-uk")) {
                    parcel.setTrackingId("City Link UK");
                }

                if (parcel.getCourierId().toLowerCase().equals("directlink")) {
                    parcel.setTrackingId("Direct Link");
                }

                if (parcel.getCourierId().toLowerCase().equals("dhl")) {
                    parcel.setTrackingId("DHL");
                }

                if (parcel.getCourierId().toLowerCase().equals("dhl-express")) {
                    parcel.setTrackingId("DHL Express");
                }

                if (parcel.getCourierId().toLowerCase().equals("dpd")) {
                    parcel.setTrackingId("DPD Germany");
                }

                if (parcel.getCourierId().toLowerCase().equals("dpd-uk")) {
                    parcel.setTrackingId("DPD UK");
                }

                if (parcel.getCourierId().toLowerCase().equals("fedex")) {
                    parcel.setTrackingId("FedEx");
                }

                if (parcel.getCourierId().toLowerCase().equals("fedex-uk")) {
                    parcel.setTrackingId("FedEx UK");
                }

                if (parcel.getCourierId().toLowerCase().equals("gls")) {
                    parcel.setTrackingId("GLS");
                }

                if (parcel.getCourierId().toLowerCase().equals("hermes")) {
                    parcel.setTrackingId("Hermes");
                }

                if (parcel.getCourierId().toLowerCase().equals("itella")) {
                    parcel.setTrackingId("Itella");
                }

                if (parcel.getCourierId().toLowerCase().equals("japanpost")) {
                    parcel.setTrackingId("Japan Post");
                }

                if (parcel.getCourierId().toLowerCase().equals("landmark")) {
                    parcel.setTrackingId("Landmark Global");
                }

                if (parcel.getCourierId().toLowerCase().equals("lasership")) {
                    parcel.setTrackingId("Lasership");
                }

                if (parcel.getCourierId().toLowerCase().equals("ontrac")) {
                    parcel.setTrackingId("OnTrac");
                }

                if (parcel.getCourierId().toLowerCase().equals("parcelforce")) {
                    parcel.setTrackingId("Parcel Force");
                }

                if (parcel.getCourierId().toLowerCase().equals("postdanmark")) {
                    parcel.setTrackingId("Post Danmark");
                }

                if (parcel.getCourierId().toLowerCase().equals("postnord")) {
                    parcel.setTrackingId("Post Nord");
                }

                if (parcel.getCourierId().toLowerCase().equals("austrianpost")) {
                    // This name comes from a string resource, so it follows the device language;
                    // the table's other entries are fixed text.
                    parcel.setTrackingId(getResources().getString(R.string.courier_name_austrianpost));
                }

                if (parcel.getCourierId().toLowerCase().equals("royalmail")) {
                    parcel.setTrackingId("Royal Mail");
                }

                if (parcel.getCourierId().toLowerCase().equals("sapo")) {
                    parcel.setTrackingId("South African Post");
                }

                if (parcel.getCourierId().toLowerCase().equals("swedishpost")) {
                    parcel.setTrackingId("Sweden Posten");
                }

                if (parcel.getCourierId().toLowerCase().equals("swisspost")) {
                    parcel.setTrackingId("Schweizerische Post");
                }

                if (parcel.getCourierId().toLowerCase().equals("tnt")) {
                    parcel.setTrackingId("TNT");
                }

                if (parcel.getCourierId().toLowerCase().equals("ukmail")) {
                    parcel.setTrackingId("UK Mail");
                }

                if (parcel.getCourierId().toLowerCase().equals("ups")) {
                    parcel.setTrackingId("UPS");
                }

                if (parcel.getCourierId().toLowerCase().equals("upsmi")) {
                    parcel.setTrackingId("UPS Mail Innovations");
                }

                if (parcel.getCourierId().toLowerCase().equals("usps")) {
                    parcel.setTrackingId("USPS");
                }

                if (parcel.getCourierId().toLowerCase().equals("spaincorreos")) {
                    parcel.setTrackingId("Correos de Espana");
                }

                if (parcel.getCourierId().toLowerCase().equals("envalia")) {
                    parcel.setTrackingId("Envalia");
                }

                if (parcel.getCourierId().toLowerCase().equals("mrw")) {
                    parcel.setTrackingId("MRW");
                }

                if (parcel.getCourierId().toLowerCase().equals("laposte")) {
                    parcel.setTrackingId("La Poste");
                }

                if (parcel.getCourierId().toLowerCase().equals("chronopost-france")) {
                    parcel.setTrackingId("Chronopost France");
                }

                if (parcel.getCourierId().toLowerCase().equals("tnt-fr")) {
                    parcel.setTrackingId("TNT France");
                }

                if (parcel.getCourierId().toLowerCase().equals("colis-prive")) {
                    parcel.setTrackingId(getResources().getString(R.string.courier_name_colisprive));
                }

                if (parcel.getCourierId().toLowerCase().equals("postnl")) {
                    parcel.setTrackingId("Post NL Domestic");
                }

                if (parcel.getCourierId().toLowerCase().equals("postnlint")) {
                    parcel.setTrackingId("Post NL International");
                }

                if (parcel.getCourierId().toLowerCase().equals("dhl-benelux")) {
                    parcel.setTrackingId("DHL Netherlands");
                }

                if (parcel.getCourierId().toLowerCase().equals("dhl-benelux")) {
                    parcel.setTrackingId("DHL Benelux");
                }

                if (parcel.getCourierId().toLowerCase().equals("belgiumpost")) {
                    parcel.setTrackingId("Belgium Post");
                }

                if (parcel.getCourierId().toLowerCase().equals("italysda")) {
                    parcel.setTrackingId("Italy SDA");
                }

                if (parcel.getCourierId().toLowerCase().equals("poste-it")) {
                    parcel.setTrackingId("Poste Italiane");
                }

                if (parcel.getCourierId().toLowerCase().equals("posteitpaco")) {
                    parcel.setTrackingId("Poste Italiane Paccocelere");
                }

                if (parcel.getCourierId().toLowerCase().equals("tntit")) {
                    parcel.setTrackingId("TNT Italy");
                }

                if (parcel.getCourierId().toLowerCase().equals("brt")) {
                    parcel.setTrackingId("BRT Bartolini");
                }

                if (parcel.getCourierId().toLowerCase().equals("poczta")) {
                    parcel.setTrackingId("Poczta Polska");
                }

                if (parcel.getCourierId().toLowerCase().equals("ceskaposta")) {
                    parcel.setTrackingId("Ceska Posta");
                }

                if (parcel.getCourierId().toLowerCase().equals("trankpak")) {
                    parcel.setTrackingId("TrakPak");
                }

                if (parcel.getCourierId().toLowerCase().equals("yamato")) {
                    parcel.setTrackingId("Yamato Japan");
                }

                if (parcel.getCourierId().toLowerCase().equals("sagawa")) {
                    parcel.setTrackingId("Sagawa");
                }

                if (parcel.getCourierId().toLowerCase().equals("singaporepost")) {
                    parcel.setTrackingId("Singapore Post");
                }

                if (parcel.getCourierId().toLowerCase().equals("koreapost")) {
                    parcel.setTrackingId("Korea Post");
                }

                if (parcel.getCourierId().toLowerCase().equals("fastway")) {
                    parcel.setTrackingId("FastWay");
                }

                if (parcel.getCourierId().toLowerCase().equals("toll")) {
                    parcel.setTrackingId("Toll");
                }

                if (parcel.getCourierId().toLowerCase().equals("australiapost")) {
                    parcel.setTrackingId("Australia Post");
                }

                if (parcel.getCourierId().toLowerCase().equals("tnt-au")) {
                    parcel.setTrackingId("TNT Australia");
                }

                if (parcel.getCourierId().toLowerCase().equals("malaysiapost")) {
                    parcel.setTrackingId("Malaysia Post");
                }

                if (parcel.getCourierId().toLowerCase().equals("saudipost")) {
                    parcel.setTrackingId("Saudi Post");
                }

                if (parcel.getCourierId().toLowerCase().equals("emiratespost")) {
                    parcel.setTrackingId("Emirates Post");
                }

                if (parcel.getCourierId().toLowerCase().equals("dhlec")) {
                    parcel.setTrackingId("DHL Ecommerce");
                }

                if (parcel.getCourierId().toLowerCase().equals("dpd-pl")) {
                    parcel.setTrackingId("DPD Poland");
                }

                if (parcel.getCourierId().toLowerCase().equals("hkpost")) {
                    parcel.setTrackingId("Hongkong Post");
                }

                if (parcel.getCourierId().toLowerCase().equals("chinapost")) {
                    parcel.setTrackingId("China Post");
                }

                if (parcel.getCourierId().toLowerCase().equals("russianpost")) {
                    parcel.setTrackingId("Russian Post");
                }

                if (parcel.getCourierId().toLowerCase().equals("colissimo")) {
                    parcel.setTrackingId("Colissimo");
                }

                if (parcel.getCourierId().toLowerCase().equals("anpost")) {
                    parcel.setTrackingId("Anpost");
                }

                if (parcel.getCourierId().toLowerCase().equals("iparcel")) {
                    parcel.setTrackingId("iParcel");
                }

                if (parcel.getCourierId().toLowerCase().equals("dhl-globalmail")) {
                    parcel.setTrackingId("DHL GlobalMail");
                }

                if (parcel.getCourierId().toLowerCase().equals("bluedart")) {
                    parcel.setTrackingId("Bluedart");
                }

                if (parcel.getCourierId().toLowerCase().equals("wedo")) {
                    parcel.setTrackingId("Wedo");
                }

                if (parcel.getCourierId().toLowerCase().equals("indonesiapost")) {
                    parcel.setTrackingId("Indonesia Post");
                }

                if (parcel.getCourierId().toLowerCase().equals("thaipost")) {
                    parcel.setTrackingId("Thai Post");
                }

                if (parcel.getCourierId().toLowerCase().equals("israelpost")) {
                    parcel.setTrackingId("Israel Post");
                }

                if (parcel.getCourierId().toLowerCase().equals("sepomex")) {
                    parcel.setTrackingId("Correos de Mexico");
                }

                if (parcel.getCourierId().toLowerCase().equals("envialia")) {
                    parcel.setTrackingId("Envialia");
                }

                if (parcel.getCourierId().toLowerCase().equals("gati")) {
                    parcel.setTrackingId("Gati");
                }

                if (parcel.getCourierId().toLowerCase().equals("fourpx")) {
                    parcel.setTrackingId("4px");
                }

                if (parcel.getCourierId().toLowerCase().equals("lbc")) {
                    parcel.setTrackingId("LBC");
                }

                if (parcel.getCourierId().toLowerCase().equals("taqbin-sg")) {
                    parcel.setTrackingId("Taqbin Singapore");
                }

                if (parcel.getCourierId().toLowerCase().equals("vietnampost")) {
                    parcel.setTrackingId("Vietnam Post");
                }

                if (parcel.getCourierId().toLowerCase().equals("russianpost")) {
                    parcel.setTrackingId("Russian Post");
                }

            }
        } else {
            parcel.setTrackingId(parcel.getCourierId());
        }
        return parcel;
    }

    /**
     * Returns the live row view if the position is on screen; its child index is the position
     * minus the first visible position. For example, with first visible 10 and position 12 it
     * returns child 2. Off screen, the adapter builds a new view that is not attached to the list.
     */
    public View getViewAtPosition(int position, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (position >= firstListItemPosition && position <= lastListItemPosition) {
            return listView.getChildAt(position - firstListItemPosition);
        } else {
            return listView.getAdapter().getView(position, null, listView);
        }
    }



    // Hides the refresh icon
    public void hideRefreshing() {


        if (refreshLayout != null) {

            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onParcelRemoved(String parcelId) {

        // remove the parcel from the list
        TrackedParcel deleted = null;

        for (int i = 0; i < parcels.size(); i++) {
            if (parcels.get(i).getTrackingNumber().equals(parcelId)) {
                deleted = parcels.get(i);
                break;
            }
        }

        if (deleted != null) {
            parcels.remove(deleted);
            refreshList();
        }
    }

    @Override
    public void onReloadRequested(String parcelId) {

        // reload everything
        if (listener != null) {
            listener.onRequestReload("List");
        }
    }

    @Override
    public void onParcelArchived(String parcelId) {

        // remove the parcel from the list
        TrackedParcel deleted = null;

        for (int i = 0; i < parcels.size(); i++) {
            if (parcels.get(i).getTrackingNumber().equals(parcelId)) {
                deleted = parcels.get(i);
                break;
            }
        }

        if (deleted != null) {
            parcels.remove(deleted);
            refreshList();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        if (!searchView.isIconified()) {
            listFilter.filter(newText.toLowerCase());
        }
        return true;
    }

    /**
     * Must run after searchView is set. search_src_text is the text field inside the support
     * SearchView, and it is coloured white here.
     */
    private void configureSearch() {

        searchView.setOnQueryTextListener(this);

        EditText searchTextBox = (EditText) searchView.findViewById(R.id.search_src_text);

        searchTextBox.setTextColor(getResources().getColor(R.color.white));
    }


    /**
     * Matches on identifier, not tracking number, and swaps the parcel in at the same index so its
     * position is kept. The rows are rebuilt even if no match is found. With no parcels held, the
     * call does nothing.
     */
    public void replaceParcel(TrackedParcel parcel) {

        if (parcels != null) {

            // find in the list and replace the parcel
            for (int i = 0; i < parcels.size(); i++) {
                if (parcels.get(i).getIdentifier().equals(parcel.getIdentifier())) {
                    parcels.set(i, parcel);
                    break;
                }
            }
            refreshList();
        }
    }

    /**
     * The given parcel is not inserted. The rows are rebuilt from the current parcels list as it
     * stands.
     */
    public void onParcelAdded(TrackedParcel parcel) {
        refreshList();
    }


    @Override
    public void onResume() {
        // The pop-up data is fetched again on every resume. From Honeycomb on, the thread-pool
        // executor keeps the task from queuing behind other AsyncTasks on the default serial
        // executor.
        super.onResume();

        if (activity != null) {
            PopUpAsyncTask popUpTask = new PopUpAsyncTask(activity, "parcels");
            popUpTask.setListener(this);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                popUpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
            } else {
                popUpTask.execute(new String[]{});
            }
        }
    }

    /**
     * Returns a fixed string constant.
     */
    public static String getPublicKey() {
        String encodedPublicKey = "YOUR_LICENSE_KEY_PART";

        return encodedPublicKey;
    }

    public void onParcelOpened(String parcelId) {
    }

    @Override
    public void onPopUpFetched(PopUpData result) {

        Log.d("PopUpAsyncTask", "fetched");

        popUpData = result;

        // A banner is shown only for type "banner" and when isAdded() holds; in every other case the
        // banner is hidden.
        if (popUpData.getType().equals("banner") && (isAdded())) {

            bannerLayout.setVisibility(View.VISIBLE);

            bannerText.setText(popUpData.getMessage());



            // A missing colour, or the literal text "null", becomes #800080. That colour is then
            // applied as a DARKEN filter on the banner's background.
            if ((popUpData.getColor() == null) || (popUpData.getColor().equals("null"))) {
                popUpData.setColor("#800080");
            }

            if ((popUpData.getColor() != null) && (!popUpData.getColor().equals("null"))) {
                bannerLayout.getBackground().setColorFilter(Color.parseColor(popUpData.getColor()), PorterDuff.Mode.DARKEN);
            }


            // The image is picked by content type; any other type keeps the layout's existing
            // image.
            if (popUpData.getContentType().equals("whatsnew")) {

                bannerImage.setImageDrawable(getResources().getDrawable(R.drawable.illustration_intro_circled));
            }

            if (popUpData.getContentType().equals("contract_changed")) {

                bannerImage.setImageDrawable(getResources().getDrawable(R.drawable.illustration_intro_circled));
            }

            if (popUpData.getContentType().equals("premium")) {

                bannerImage.setImageDrawable(getResources().getDrawable(R.drawable.illustration_premium_popup_reduced_circled));
            }

            if ((popUpData.getContentType().equals("inbox")) || popUpData.getContentType().equals("web")) {
                bannerImage.setImageDrawable(getResources().getDrawable(R.drawable.illustration_webapp_circled));
            }

            if (popUpData.getContentType().equals("rating")) {
                bannerImage.setImageDrawable(getResources().getDrawable(R.drawable.illustration_rating_circled));
            }

            bannerLayout.setVisibility(View.VISIBLE);

            bannerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Each banner tap is reported with the token and the pop-up id before the
                    // content-specific action runs.
                    new ParcelTrackApi.BannerOpenedTask(userToken, popUpData.getId()).execute();

                    if (popUpData.getContentType().equals("web")) {

                        Intent bannerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(popUpData.getUrl()));
                        startActivity(bannerIntent);
                    }

                    popUpData.getContentType().equals("whatsnew");


                    if (popUpData.getContentType().equals("contract_changed")) {

                        // A contract-change notice is shown as a dialog with fixed header and
                        // message strings instead of the fetched text.
                        AlertDialog.Builder contractDialogBuilder = new AlertDialog.Builder(context);

                        LayoutInflater contractInflater = LayoutInflater.from(context);

                        View contractDialogView = contractInflater.inflate(R.layout.pop_up, null);

                        ImageView cakeSymbol = (ImageView) contractDialogView.findViewById(R.id.popup_cake_symbol);
                        cakeSymbol.setImageDrawable(getResources().getDrawable(R.drawable.intro_illustration1));

                        TextView headerText = (TextView) contractDialogView.findViewById(R.id.popup_header);
                        headerText.setText(getResources().getString(R.string.contract_changed_header));

                        TextView messageText = (TextView) contractDialogView.findViewById(R.id.popup_message);
                        messageText.setText(getResources().getString(R.string.contract_changed_message));


                        contractDialogBuilder.setPositiveButton(getResources().getString(R.string.positive_button_sure),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {


                                        // Accepting reports the banner as opened a second time, in
                                        // addition to the report sent on the tap itself.
                                        new ParcelTrackApi.BannerOpenedTask(userToken, popUpData.getId()).execute();
                                        dialog.cancel();
                                    }
                                });

                        contractDialogBuilder.setNegativeButton(getResources().getString(R.string.negative_button),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        dialog.cancel();
                                    }
                                });

                        contractDialogBuilder.setView(contractDialogView);

                        AlertDialog contractDialog = contractDialogBuilder.create();
                        // Cannot be dismissed by tapping outside, so one of the two buttons must
                        // be chosen.
                        contractDialog.setCanceledOnTouchOutside(false);
                        contractDialog.show();
                        contractDialog.getWindow().setBackgroundDrawableResource(R.color.white);

                    }


                    if (popUpData.getContentType().equals("premium")) {

                        Intent premiumIntent = new Intent(activity, PremiumSliderActivity.class);

                        activity.startActivity(premiumIntent);

                        getActivity().overridePendingTransition(R.anim.swap_in_bottom, R.anim.swap_out_bottom);

                    }

                    if (popUpData.getContentType().equals("inbox")) {

                        Intent inboxIntent = new Intent(activity, InboxHowToActivity.class);

                        startActivity(inboxIntent);

                        activity.overridePendingTransition(R.anim.slide_in_from_right,
                                R.anim.hold);
                    }

                    if (popUpData.getContentType().equals("rating")) {

                        Uri uri;

                        String packageNamePrefix = context.getPackageName();
                        String packageName;

                        // Tries the store app's market scheme first. If no activity can handle it,
                        // ActivityNotFoundException leads to the same listing on the store
                        // website. Either way the feedback preference and user property are
                        // recorded afterwards.
                        try {
                            packageName = packageNamePrefix;
                            uri = Uri.parse("market://details?id=" + packageName);
                            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        } catch (ActivityNotFoundException anfe) {
                            packageName = packageNamePrefix;
                            uri = Uri.parse("http://play.google.com/store/apps/details?id=" + packageName);
                            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        }

                        ParcelTrackApi.setPreference (context, "given_feedback", "1");
                        FirebaseAnalytics.getInstance(context).setUserProperty("feedback_given", "true");

                    }
                }
            });


        } else {
            // The "popup" test below is a separate if, not part of this else chain, so a "popup"
            // result hides the banner and also shows the dialog.
            bannerLayout.setVisibility(View.GONE);
        } if (popUpData.getType().equals("popup")) {

            // Logs that the dialog was shown, tagged with the fetched content type.
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "PopUpShown");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "PopUpShown");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, popUpData.getContentType());

            analytics.logEvent("PopUpShown", bundle);



            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            LayoutInflater li = LayoutInflater.from(context);

            View dialogView = li.inflate(R.layout.pop_up, null);

            ImageView cakeSymbol = (ImageView) dialogView.findViewById(R.id.popup_cake_symbol);
            // The same rating illustration is used for every fetched pop-up, whatever its content
            // type. The header and message come from the fetched data.
            cakeSymbol.setImageDrawable(getResources().getDrawable(R.drawable.illustration_rating));

            TextView headerText = (TextView) dialogView.findViewById(R.id.popup_header);
            headerText.setText(popUpData.getHeader());

            TextView messageText = (TextView) dialogView.findViewById(R.id.popup_message);
            messageText.setText(popUpData.getMessage());


            builder.setPositiveButton(getResources().getString(R.string.positive_button_sure),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            if ((popUpData.getContentType() != null)) {
                                // The pop-up is tracked as its own screen, named from screenName
                                // plus the content type.
                                sessionId = ((ParcelTrackApplication) context.getApplicationContext()).getSessionId();

                                ((ParcelTrackApplication) context.getApplicationContext()).trackScreen(screenName+"_"+popUpData.getContentType());
                            }

                            Bundle bundle = new Bundle();
                            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "PopUpShownAnswerYes");
                            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "PopUpShownAnswerYes");
                            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, popUpData.getContentType());

                            analytics.logEvent("PopUpShownAnswerYes", bundle);

                            // After logging the answer, the pop-up is reported as opened. The
                            // dialog then acts only for content types "premium" and "rating".
                            new ParcelTrackApi.BannerOpenedTask(userToken, popUpData.getId()).execute();

                            if (popUpData.getContentType().equals("premium")) {
                                Intent premiumIntent = new Intent(activity, PremiumSliderActivity.class);

                                activity.startActivity(premiumIntent);

                                activity.overridePendingTransition(R.anim.slide_in_from_right,
                                        R.anim.slide_out_to_left);
                            }

                            if (popUpData.getContentType().equals("rating")) {

                                Uri uri;

                                String packageNamePrefix = context.getPackageName();
                                String packageName;


                                try {
                                    packageName = packageNamePrefix;
                                    uri = Uri.parse("market://details?id=" + packageName);
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                } catch (ActivityNotFoundException anfe) {
                                    packageName = packageNamePrefix;
                                    uri = Uri.parse("http://play.google.com/store/apps/details?id=" + packageName);
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                }

                                ParcelTrackApi.setPreference(context, "given_feedback", "1");
                                FirebaseAnalytics.getInstance(context).setUserProperty("feedback_given", "true");

                            }

                        }
                    });

            // Declining logs the answer with the content type and closes the dialog without any
            // other action.
            builder.setNegativeButton(getResources().getString(R.string.negative_button),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Bundle bundle = new Bundle();
                            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "PopUpShownAnswerNo");
                            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "PopUpShownAnswerNo");
                            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, popUpData.getContentType());

                            analytics.logEvent("PopUpShownAnswerNo", bundle);

                            dialog.cancel();
                        }
                    });


            builder.setView(dialogView);


            AlertDialog popUpDialog = builder.create();
            // Cannot be dismissed by tapping outside; the user must answer yes or no.
            popUpDialog.setCanceledOnTouchOutside(false);
            popUpDialog.show();
            popUpDialog.getWindow().setBackgroundDrawableResource(R.color.white);

        }


    }

    /**
     * Walks listItems and counts only non-heading rows to index parcels. This works because
     * buildListItems emits one row per parcel in list order. Example: rows [heading, p0, p1,
     * heading, p2] and the id of p2 give i=4 and parcelIndex=2. The match is by identifier, and i
     * gives the on-screen position for the view.
     */
    public void openParcelFrontView(String parcelId) {

        if (listItems != null) {

            // Catch the frame in order to open it
            TrackedParcel parcel = null;

            int parcelIndex = -1;

            for (int i = 0; i < listItems.size(); i++) {

                SelectableEntry entry = listItems.get(i);

                if (!entry.isHeader()) {
                    parcelIndex++;

                    if (parcels.get(parcelIndex).getIdentifier().equals(parcelId)) {

                        parcel = parcels.get(parcelIndex);

                        if ((listener != null) && (parcel != null)) {

                            FrameLayout layout = (FrameLayout) getViewAtPosition(i, listView);
                            listener.onParcelFrontClick(parcel, layout);
                        }

                        break;
                    }
                }

            }

        }
    }

    /**
     * Shows the premium prompt for the parcel limit and logs it under the content type
     * "ThreeParcelPopUp". Yes logs the answer, reports the fixed id "ThreeParcelPopUpYes" and
     * opens the premium slider. No logs and closes. The dialog cannot be dismissed by tapping
     * outside.
     */
    public void showThreeParcelsPopUp() {


        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "PopUpShown");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "PopUpShown");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "ThreeParcelPopUp");

        analytics.logEvent("PopUpShown", bundle);


        AlertDialog.Builder builderThreeParcels = new AlertDialog.Builder(context);

        LayoutInflater liThreeParcels = LayoutInflater.from(context);

        View dialogViewThreeParcels = liThreeParcels.inflate(R.layout.pop_up, null);

        ImageView cakeSymbolThreeParcels = (ImageView) dialogViewThreeParcels.findViewById(R.id.popup_cake_symbol);
        cakeSymbolThreeParcels.setImageResource(R.drawable.illustration_premium_popup_reduced);

        TextView headerTextThreeParcels = (TextView) dialogViewThreeParcels.findViewById(R.id.popup_header);
        headerTextThreeParcels.setText(getResources().getString(R.string.popup_three_parcls_header));

        TextView messageTextThreeParcels = (TextView) dialogViewThreeParcels.findViewById(R.id.popup_message);
        messageTextThreeParcels.setText(getResources().getString(R.string.popup_three_parcls_text));


        builderThreeParcels.setPositiveButton(getResources().getString(R.string.positive_button_sure),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Whether the screen is tracked depends on a pop up having been fetched
                        // with a content type, not on this dialog.
                        if ((popUpData != null) && (popUpData.getContentType() != null)) {
                            sessionId = ((ParcelTrackApplication) context.getApplicationContext()).getSessionId();

                            ((ParcelTrackApplication) context.getApplicationContext()).trackScreen(screenName+"_ThreeParcelPopUp");
                        }

                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "PopUpShownAnswerYes");
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "PopUpShownAnswerYes");
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "ThreeParcelPopUp");

                        analytics.logEvent("PopUpShownAnswerYes", bundle);

                        // Reported with a fixed id rather than a fetched pop-up id, because this
                        // dialog is not built from fetched data.
                        new ParcelTrackApi.BannerOpenedTask(userToken, "ThreeParcelPopUpYes").execute();


                        Intent premiumIntent = new Intent(activity, PremiumSliderActivity.class);

                        activity.startActivity(premiumIntent);

                        activity.overridePendingTransition(R.anim.slide_in_from_right,
                                R.anim.slide_out_to_left);

                    }
                });

        builderThreeParcels.setNegativeButton(getResources().getString(R.string.negative_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "PopUpShownAnswerNo");
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "PopUpShownAnswerNo");
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "ThreeParcelPopUp");

                        analytics.logEvent("PopUpShownAnswerNo", bundle);


                        dialog.cancel();
                    }
                });


        builderThreeParcels.setView(dialogViewThreeParcels);

        AlertDialog popUpDialog = builderThreeParcels.create();
        popUpDialog.setCanceledOnTouchOutside(false);

        popUpDialog.show();
        popUpDialog.getWindow().setBackgroundDrawableResource(R.color.white);

    }
}
