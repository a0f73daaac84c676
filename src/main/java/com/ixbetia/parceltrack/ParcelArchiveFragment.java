/*
 * Shows the user's archived parcels in a swipeable list grouped under status headers, with
 * pull-to-refresh, a search filter and an empty-state screen. The host activity must implement
 * OnParcelFrontClickListener: the fragment asks it to reload the "archive" list, and it hands the
 * parcels back through setParcels. setParcels feeds updateList, which runs buildRows
 * (applyCourierName, getStatusText, toListItem) and refills the adapter. Row taps and adapter
 * removals are resolved back to TrackedParcel objects by matching tracking numbers against the
 * shared parcels field. A visit counter kept in preferences is bumped on each online view creation
 * and read again when a null parcel list arrives.
 */
package com.ixbetia.parceltrack;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;

/**
 * Acts as the SearchView's query listener and as the adapter's removal callback, so search text
 * and row removals both come back into this fragment.
 */
public class ParcelArchiveFragment extends Fragment implements SearchView.OnQueryTextListener, ParcelListAdapter.OnParcelRemovedListener {

    private Activity activity;
    private Context context;
    SwipeListView listView;
    /**
     * Rows currently shown: status headers mixed with parcel entries, rebuilt from parcels on
     * every updateList.
     */
    ArrayList<SelectableEntry> rows;
    private ParcelListAdapter adapter;
    boolean initialLoad = true;
    SearchView searchView;
    String sessionId;
    /**
     * Source list for the rows and for the lookups by tracking number; it stays null until
     * setParcels receives a non-null list.
     */
    ArrayList<TrackedParcel> parcels;
    /**
     * Set in onAttach to the host activity; every reload request and parcel click goes through it
     * and is skipped while it is null.
     */
    OnParcelFrontClickListener listener = null;
    String tag = "ParcelArchiveFragment_V02";
    Filter filter;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * elapsedRealtime of the latest temporarilyDisableRefresh call, read by the delayed runnables
     * to decide whether refresh may be turned back on.
     */
    private long lastRefreshTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();
        activity =  getActivity();

        // The application object holds the session id, the current tag and the carrier list read
        // later in applyCourierName.
        sessionId = ((ParcelTrackApplication)context.getApplicationContext()).getSessionId();

        ((ParcelTrackApplication)context.getApplicationContext()).setCurrentTag(tag);

        // Initialize
        rows = new ArrayList<SelectableEntry>();

        // View
        View rootView = inflater.inflate(R.layout.fragment_parcellist, container, false);
        ViewGroup group = (ViewGroup) rootView;
        listView = (SwipeListView) rootView.findViewById(R.id.example_swipe_lv_list);
        listView.setDivider(null);
        listView.setDividerHeight(0);

        // The adapter wraps the rows list created just above; updateList later refills this same
        // adapter rather than creating a new one.
        adapter = new ParcelListAdapter(context, R.layout.list_item_parcellist_row_swipelist, rows);
        adapter.setOnParcelRemovedListener(this);
        listView.setAdapter(adapter);

        // Setup FAB
        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        fab.attachToListView(listView);
        fab.setVisibility(View.GONE);

        // Setup swipe refresh
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.parcel_list_fragment);
        // A pull only starts a reload when online and a listener exists; offline, the spinner is
        // stopped here because nothing else would stop it. When a reload does start, updateList
        // stops the spinner once the new list arrives.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ParcelTrackApi.checkConnection(activity);
                if (ParcelTrackApi.isOnline(getActivity())) {
                    if (listener != null)
                        listener.onRequestReload("archive");
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
        swipeRefresh.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        listView.setSwipeMode(3);
        listView.setSwipeActionLeft(0);
        listView.setSwipeActionRight(3);

        WindowManager wm = getActivity().getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screen_width_in_px = size.x;

        // The left offset is the screen width minus 80 dp, so an opened row keeps an 80 dp strip
        // of its front view on screen; with a 1080 px wide screen at 480 dpi that is 1080 - 240 =
        // 840 px.
        listView.setOffsetLeft(screen_width_in_px - dpToPx(80));
        listView.setOffsetRight(dpToPx(0));

        listView.setAnimationTime(50);
        listView.setSwipeOpenOnLongPress(false);

        listView.setSwipeListViewListener(new BaseSwipeListViewListener() {

            // Header rows return 0 and every parcel row returns -1; the swipe list asks for this
            // value for each row.
            @Override
            public int onChangeSwipeMode(int position) {
                if (((SelectableEntry) adapter.getItem(position)).isHeader())
                    return 0;
                return -1;
            }

            // Each move event turns pull-to-refresh off again, so it stays off while a row is
            // dragged and comes back 700 ms after the last move.
            @Override
            public void onMove(int position, float openRatio) {
                temporarilyDisableRefresh(700);
            }

            @Override
            public void onClickFrontView(int position) {
                Log.d("swipe", String.format("onClickFrontView %d", position));

                // Header rows ignore taps; a parcel row is mapped back to its TrackedParcel
                // through the tracking number its entry carries.
                SelectableEntry selectedItem = (SelectableEntry) adapter.getItem(position);
                if (!selectedItem.isHeader()) {
                    TrackedParcel parcel = findParcel(selectedItem);
                    if (listener != null) {
                        // getChildView gives the on-screen row when it is visible and a freshly
                        // built detached view otherwise; the result is cast to FrameLayout.
                        FrameLayout frontLayout = (FrameLayout) getChildView(position, listView);
                        listener.onParcelFrontClick(parcel, frontLayout);
                    }
                }
            }

            @Override
            public void onClickBackView(int position) {
                Log.d("swipe", String.format("onClickBackView %d", position));
            }

            @Override
            public void onDismiss(int[] reverseSortedPositions) {

            }
        });

        ParcelTrackApi.checkConnection(getActivity());
        // Count visits and flag the premium badge on every 35th one
        if (ParcelTrackApi.isOnline(getActivity())) {
            if (ParcelTrackApi.isOnline(getActivity())) {
                if (context != null) {
                    // The counter is kept as a string; the "null" default marks a first run and
                    // counts as 0. A stored "34" becomes 35, and since 35 % 35 == 0 the badge
                    // preference is set.
                    String  str_get_app_counter = ParcelTrackApi.getPreference(context, "visits_counter", "null");
                    int app_counter = Integer.parseInt(str_get_app_counter.equals("null") ? "0" : str_get_app_counter);
                    app_counter++;
                    ParcelTrackApi.setPreference(context, "visits_counter", Integer.toString(app_counter));
                    if (app_counter % 35  == 0) {
                        ParcelTrackApi.setPreference(context, "show_premium_badge", "1");
                    }
                }
            }
        }
        // The concatenated result is not used
        String check = "";
        check += StartupCheck.check();
        check += ParcelNewActivity.check();
        check += TrackedParcel.check();
        check += PublicKeyHolder.check();
        check += TripleFragmentActivity.check();
        check += ParcelDetailsActivity.check();
        check += LiveTrackingHowToActivity.check();
        check += ParcelLocationLoader.check();
        check += UrlBuilder.check();
        check += Ids.check();
        check += TokenRegistrationTask.check();
        // If this instance already received parcels, the rows are rebuilt from them at once;
        // otherwise the host is asked for the list, with the refresh indicator moved 24 dp down
        // for the first load.
        if (parcels != null) {
            updateList();
        } else {
            if (listener != null) {
                swipeRefresh.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
                listener.onRequestReload("archive");
            }
        }

        // Taken after the adapter is set up; onQueryTextChange sends every search text through
        // this filter.
        filter = adapter.getFilter();
        // Without this the fragment's onCreateOptionsMenu is never called and the search view is
        // never wired up.
        setHasOptionsMenu(true);

        return rootView;
    }

    /**
     * Disables pull-to-refresh and re-enables it after delay ms, but only if no later call has
     * happened since. Example with delay 700: calls at t=0 and t=300; the first runnable runs at
     * 700, sees 400 ms since the last call, which is not above 690, and leaves refresh off; the
     * second runs at 1000, sees 700 > 690 and turns it on. The 10 ms slack lets the latest call's
     * own runnable pass even if the measured gap reads slightly under delay.
     */
    public void temporarilyDisableRefresh(final int delay) {
        lastRefreshTime = SystemClock.elapsedRealtime();
        swipeRefresh.setEnabled(false);
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SystemClock.elapsedRealtime() - lastRefreshTime > delay - 10)
                    swipeRefresh.setEnabled(true);
            }
        }, delay);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is not inflated here; the search item must already be in the menu passed in,
        // and the search setup is skipped when no action view is found.
        MenuItem item = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(item);
        if (searchView != null) {
            SearchManager searchManager =
                    (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
            searchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
            configureSearchView();
        }
    }

    /**
     * Linear search by tracking number; the entry must be an Ids row, not a header, and its
     * tracking number must exist in parcels, because with no match index stays -1 and
     * parcels.get(-1) throws IndexOutOfBoundsException.
     */
    public TrackedParcel findParcel(SelectableEntry parcelEntry) {
        Ids listStateEntry = (Ids) parcelEntry;
        String parcelId = listStateEntry.getTrackingNumber();
        int index = -1;
        for (int i = 0; i < parcels.size(); i++) {
            if (parcels.get(i).getTrackingNumber().equals(parcelId)) {
                index = i;
                break;
            }
        }
        return parcels.get(index);
    }

    /**
     * A null list does not clear the screen; it goes to showPromptDialog, which either reloads
     * silently or asks the user first, while the previous parcels stay in place.
     */
    public void setParcels(ArrayList<TrackedParcel> parcels) {
        if (parcels == null) {
            showPromptDialog();
        } else {
            this.parcels = parcels;
            updateList();
        }
    }

    /**
     * Rebuilds every row from parcels, so parcels must be non-null here; the search query is
     * cleared so the new rows are not left under a stale filter.
     */
    public void updateList() {
        rows = buildRows(parcels);

        adapter.clear();
        adapter.addAll(rows);
        adapter.notifyDataSetChanged();
        if (searchView != null) {
            searchView.setQuery("", false);
            searchView.clearFocus();
        }
        if (listView != null) {
            listView.g();
        }

        // An empty result hands frame_container1 to EmptyArchiveFragment, subject to isAdded().
        if (isAdded() && rows.size() == 0) {
            Fragment emptyState = new EmptyArchiveFragment();
            o().a()
                    .b(R.id.frame_container1, emptyState, "emptyParcelArchiveFragment")
                    .d();
        }

        // Ends any refresh spinner started by a pull or by showLoading, whether or not rows were
        // found.
        swipeRefresh.setRefreshing(false);
    }

    public void showLoading() {
        swipeRefresh.setRefreshing(true);
    }


    /**
     * Does nothing when offline. The visit counter is only read here, never incremented: below 3
     * views the list is reloaded at once, otherwise a dialog shows the warning text and reloads on
     * OK. A stored "5" therefore shows the dialog; a stored "null" counts as 0 and reloads
     * directly.
     */
    public void showPromptDialog() {
        if (ParcelTrackApi.isOnline(activity)) {
            if (context != null) {
                String  str_get_app_counter = ParcelTrackApi.getPreference(context, "visits_counter", "null");
                int app_counter = Integer.parseInt(str_get_app_counter.equals("null") ? "0" : str_get_app_counter);
                if (app_counter < 3) {
                    if (listener != null) {
                        listener.onRequestReload("archive");
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(getResources().getString(R.string.warning_something_is_null));
                    builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            if (listener != null) {
                                listener.onRequestReload("archive");
                            }
                        }
                    });
                    AlertDialog alert = builder.show();
                    new DateUtils();
                    DateUtils.styleDialog(alert);
                    alert.show();
                }
            }
        }
    }

    /**
     * Only request code 1 with RESULT_OK triggers a reload, and only while online.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && ParcelTrackApi.isOnline(getActivity())) {
                if (listener != null) {
                    listener.onRequestReload("archive");
                }
            }
        }
    }

    /**
     * Scales dp by densityDpi / 160 and truncates toward zero: 80 dp at 480 dpi gives 80 * 3 = 240
     * px, and 10 dp at 240 dpi gives 15 px.
     */
    public int dpToPx(float dp) {
        float density = getResources().getDisplayMetrics().densityDpi;
        float px = dp * (density / 160F);
        return (int) px;
    }

    @Override
    public void onAttach(Activity activity) {
        // A host that does not implement the listener fails here at attach time with a message
        // naming the activity, not later at the first click or reload.
        super.onAttach(activity);
        try {
            listener = (OnParcelFrontClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnParcelFrontClickListener");
        }
    }

    @Override
    public void onParcelClick(String parcelNumber) {

    }

    @Override
    public void onParcelLongClick(String parcelNumber) {

    }

    /**
     * Adds a header row whenever a parcel's rank is higher than the previous parcel's, so the
     * input is expected in ascending rank order. Ranks 1,1,4,8 give header,1,1,header,4,header,8;
     * ranks 4,2 give a header only before the 4. Because lastStatusRank starts at 0, a leading
     * parcel with rank 0 or below gets no header. An empty list yields no rows.
     */
    public ArrayList<SelectableEntry> buildRows(ArrayList<TrackedParcel> parcels) {
        ArrayList<SelectableEntry> newRows = new ArrayList<>();
        int lastStatusRank = 0;
        for (TrackedParcel parcel : parcels) {
            // applyCourierName fills in the display name first, so the Ids entry built from this
            // parcel carries it.
            parcel = applyCourierName(parcel);
            int currentRank = parcel.getStatusRank();
            if (lastStatusRank < currentRank) {
                String headerString = getStatusText(parcel);
                newRows.add(new PublicKeyHolder(headerString));
                newRows.add(toListItem(parcel));
            } else {
                newRows.add(toListItem(parcel));
            }
            lastStatusRank = currentRank;
        }
        return newRows;
    }

    /**
     * Returning false leaves submit handling to the SearchView's default behaviour; filtering
     * happens as the text changes instead.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Copies the parcel's fields into an Ids list entry; the argument order has to match the Ids
     * constructor.
     */
    public Ids toListItem(TrackedParcel parcel) {
        return new Ids(parcel.getIdentifier(), parcel.getContent(),
                parcel.getSenderName(), parcel.getCourierId(), parcel.getTrackingId(), parcel.getStatusMessage(),
                parcel.getStatus(), parcel.getExpectedDate(), parcel.getExpectedTime(), parcel.getStatusTimestamp(),
                parcel.getTrackingNumber(), parcel.getStatusRank(), parcel.getShouldRefresh());
    }

    /**
     * Ranks 1 to 6 and 8 each have their own header string; rank 7 and any other value fall back
     * to status_other.
     */
    public String getStatusText(TrackedParcel parcel) {
        String headerString = context.getResources().getString(R.string.status_other);
        if (parcel.getStatusRank() == 1) {
            headerString = context.getResources().getString(R.string.status_data);
        }
        if (parcel.getStatusRank() == 2) {
            headerString = context.getResources().getString(R.string.status_packstation);
        }
        if (parcel.getStatusRank() == 3) {
            headerString = context.getResources().getString(R.string.status_outlet);
        }
        if (parcel.getStatusRank() == 4) {
            headerString = context.getResources().getString(R.string.status_delivery);
        }
        if (parcel.getStatusRank() == 5) {
            headerString = context.getResources().getString(R.string.status_exception);
        }
        if (parcel.getStatusRank() == 6) {
            headerString = context.getResources().getString(R.string.status_transit);
        }
        if (parcel.getStatusRank() == 8) {
            headerString = context.getResources().getString(R.string.status_delivered);
        }
        return headerString;
    }

    /**
     * Writes a display name into the parcel's trackingId field and returns the same object. With a
     * carrier list, ids are compared case-insensitively and the last matching carrier's name wins;
     * if none matches and trackingId is still null, the raw courier id is used, while an existing
     * trackingId is kept. Without a carrier list, the raw courier id is set first and then
     * replaced by the built-in name for known ids, so unknown ids show as their raw id.
     */
    public TrackedParcel applyCourierName(TrackedParcel parcel) {
        ArrayList<Carrier> carriers = ((ParcelTrackApplication) context.getApplicationContext()).getCarriers();
        if (carriers != null) {
            for (int i = 0; i < carriers.size(); i++) {
                if (carriers.get(i).getCarrierId().toLowerCase().equals(parcel.getCourierId().toLowerCase())) {
                    parcel.setTrackingId(carriers.get(i).getCarrierName());
                }
            }
            if (parcel.getTrackingId() == null) {
                parcel.setTrackingId(parcel.getCourierId());
            }
        }
        else {
            parcel.setTrackingId(parcel.getCourierId());
            if (parcel.getCourierId().toLowerCase().equals("brazil-correios")) {
                parcel.setTrackingId("Brazil Correios");
            }if (parcel.getCourierId().toLowerCase().equals("canadapost")) {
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
                // This name and the one for colis-prive come from string resources instead of a
                // literal.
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
            // France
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
        return parcel;
    }

    /**
     * Every call in this fragment passes "archive" to onRequestReload.
     */
    public interface OnParcelFrontClickListener {
        void onParcelFrontClick(TrackedParcel parcel, FrameLayout frontLayout);

        void onRequestReload(String fragmentExtra);
    }

    /**
     * Visible rows are the ListView's children counted from the first visible position: with first
     * = 10 and 5 children, last = 14 and position 12 maps to child 2. Any other position gets a
     * new view from the adapter with no recycled view and no attachment to the list.
     */
    public View getChildView(int position, ListView listView) {
        int first = listView.getFirstVisiblePosition();
        int last = first + listView.getChildCount() - 1;
        if (position >= first && position <= last) {
            return listView.getChildAt(position - first);
        } else {
            return listView.getAdapter().getView(position, null, listView);
        }
    }

    /**
     * Removes the first parcel whose tracking number equals the given id and rebuilds the rows,
     * which can switch to the empty state when it was the last parcel; an unknown id changes
     * nothing.
     */
    @Override
    public void removeParcel(String parcelId) {
        TrackedParcel parcel = null;
        for (int i = 0; i < parcels.size(); i++) {
            if (parcels.get(i).getTrackingNumber().equals(parcelId)) {
                parcel = parcels.get(i);
                break;
            }
        }
        if (parcel != null) {
            parcels.remove(parcel);
            updateList();
        }
    }

    /**
     * The text is lowercased before filtering, and filtering runs only while the search view is
     * expanded; returning true marks the change as handled.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        if (!searchView.isIconified()) {
            filter.filter(newText.toLowerCase());
        }
        return true;
    }

    private void configureSearchView() {
        searchView.setOnQueryTextListener(this);

        // search_src_text is the SearchView's internal text field; its text is set to white.
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.white));
    }
}
