/*
 * Shows one tracked parcel as a list of events in a sliding panel over a map, and puts its
 * geocoded route and markers on that map. onCreateView binds the list, requests the map and starts
 * two background tasks that geocode the events and the sender and recipient addresses. The two
 * task completions and onMapReady each call updateMapView, which counts the calls and builds the
 * map on the third. Panel state changes and list clicks re-pad the map, move the camera and
 * animate the current marker. When live tracking is available, initMap offers activation by zip
 * code, and startLiveTracking then reloads the live positions from the server every minute until
 * onPause stops it.
 */
package com.ixbetia.parceltrack;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;

public class ParcelDetailsFragment2 extends Fragment implements OnMapReadyCallback {

    /**
     * Static, so it outlives this fragment instance. onCreateView removes it from its old parent
     * before inflating again, and timeUpdateRunnable and loadParcelRoute look up views through it.
     */
    private static View rootView;
    Context context;
    SwipeListView eventListView;
    /**
     * Filled in onCreateView from saved state, then from arguments before API 21, then from
     * MainActivity. Both the list and the geocoding tasks read their events from it.
     */
    private TrackedParcel parcel = null;
    private SlidingUpPanelLayout slidingLayout;
    /**
     * The parcel's own event list, handed to EventListAdapter, so a list position indexes the same
     * event here and in eventPoints.
     */
    private ArrayList<ParcelEvent> events;
    EventListAdapter eventAdapter;

    TextView liveTrackingTextView;
    FirebaseAnalytics analytics;
    Activity mainActivity;
    boolean isPremiumUser;
    /**
     * Raw flag from the parcel. The string "1" turns on the live tracking paths through
     * liveTrackingActive.
     */
    String liveTrackingAvailable;
    /**
     * The parcel's activation state. onMapReady runs initMap, which offers activation, when this
     * is not "1".
     */
    String liveTrackingState;
    /**
     * Last zoom used for the camera. animateMarker reads it when asked to move the camera.
     */
    int zoomLevel;
    Activity hostActivity;

    /**
     * Created by startLiveTracking and cancelled in onPause.
     */
    Timer refreshTimer;
    /**
     * The single event marker on the map. Clicks remove and replace it, and animateMarker moves
     * whichever marker this field holds when each frame runs.
     */
    Marker currentMarker;
    /**
     * eventPoints is keyed by event index and holds null where geocoding failed. addressPoints
     * holds the sender under key 0 and the recipient under key 1, and is null when either party is
     * missing.
     */
    TreeMap<Integer, LatLng> eventPoints, addressPoints;
    Polyline routePolyline;
    MarkerOptions firstEventMarkerOptions;
    MarkerOptions selectedMarkerOptions;

    List<MarkerOptions> markerOptionsList = new ArrayList<MarkerOptions>();

    /**
     * allMapPoints stays null until updateMapView places an event marker. routePoints starts empty
     * and is filled or replaced in updateMapView.
     */
    TreeMap<Integer, LatLng> allMapPoints, routePoints = new TreeMap<>();

    boolean recipientMarkerAdded = false;
    boolean senderMarkerAdded = false;
    boolean routeDrawn = false;

    /**
     * Set when the first geocoded event is not the first in the list, which makes updateMapView
     * show backLayout and the location-incomplete text. The no-location branch of updateMapView
     * also sets it.
     */
    boolean hasEventMarkers = false;
    /**
     * Written on the RouteLoadTask thread when at least one event location geocodes. updateMapView
     * reads it to pick between the marker setup and the plain-list setup.
     */
    boolean hasValidEventPoints = false;
    /**
     * True when live tracking is available ("1"), whether or not the parcel has activated it yet.
     */
    boolean liveTrackingActive = false;
    /**
     * Tracks whether the list is currently the panel's scrollable view, so the panel listener sets
     * it again only when the state actually changes.
     */
    boolean swipeModeEnabled = false;
    /**
     * Lets the panel listener ignore the first ANCHORED state when live tracking is off.
     */
    boolean panelAnchoredOnce = false;
    /**
     * Row clicks do nothing until updateMapView has placed an event marker and sets this.
     */
    boolean listClickEnabled = false;

    /**
     * A measure spec with no size limit, so measureListHeight gets a row's natural height.
     */
    private static final int unspecifiedMeasureSpec = View.MeasureSpec.makeMeasureSpec
            (0, View.MeasureSpec.UNSPECIFIED);
    private GoogleMap googleMap;
    View layoutRoot;
    RelativeLayout backLayout;
    TextView locationIncompleteTextView;
    /**
     * Incremented by every updateMapView call. Two load tasks plus onMapReady bring it to 3.
     */
    private int mapSetupCount;
    /**
     * The host activity, cast in onAttach. Row clicks are passed to it.
     */
    OnEventClickListener listener = null;

    /**
     * Live positions from the server, kept between refreshes. When the device is offline,
     * loadParcelRoute reuses the previous values.
     */
    LatLng parcelLatLng = null, destinationLatLng = null;

    /**
     * Bound to the thread that constructs the fragment. startLiveTracking replaces it, and onPause
     * removes pending runs of timeUpdateRunnable from whichever instance is current.
     */
    Handler handler = new Handler();
    boolean isVisibleToUser = true;

    /**
     * Half the map view height, measured in onMapReady. Later code uses it as the bottom map
     * padding when the map view is not available.
     */
    int panelHalfHeightPadding;
    float panelAnchorRatio = 0.7F;

     @Override
     public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

         // All three fields hold the same activity. Later code uses them interchangeably for
         // context, resources and casts to MainActivity.
         hostActivity = getActivity();
         mainActivity = getActivity();
         context = getActivity();
         analytics = FirebaseAnalytics.getInstance(mainActivity);

        // Check if network connection available
        if (hostActivity != null) {
            // Skipped when the fragment is not attached to an activity.
            ParcelTrackApi.checkNetworkConnection(mainActivity);
        }
        // Read once here. initMap uses it to choose which click handler to put on the live
        // tracking text.
        isPremiumUser = ParcelTrackApi.isPremium(context);

    }

     /**
      * The parcel is taken from saved state first. Before API 21 the fragment arguments override
      * it. If it is still null, MainActivity's selected parcel is used, which onResume() stores on
      * API 21 and later.
      */
     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The parcel saved in onSaveInstanceState under the key "parcel".
        if (savedInstanceState != null) {
            parcel = savedInstanceState.getParcelable("parcel");
        }
        // Before API 21 the arguments replace whatever saved state restored, so a getArguments()
        // bundle must exist on those versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Load the parcel from the arguments only on Pre-Lollipop
            parcel = getArguments().getParcelable("com.incremental.parceltrack.ParcelModel");
        }
        // Last resort: the parcel that onResume stored in MainActivity on API 21 and later. The
        // host must be a MainActivity for this cast.
        if (parcel == null) {
            parcel = ((MainActivity) getActivity()).getSelectedParcel();
        }

        liveTrackingAvailable = parcel.getLiveTrackingAvailable();
        liveTrackingState = parcel.getLiveTrackingActive();
        // Availability decides the live tracking branches. liveTrackingState separately decides in
        // onMapReady whether initMap runs.
        liveTrackingActive = "1".equals(liveTrackingAvailable);

        getFragmentManager();

        // The static view from a previous instance may still sit in its old container, so it is
        // detached first.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        try {
            rootView = inflater.inflate(R.layout.fragment_parcel_details_slide_panel_map_list, container, false);
        } catch (InflateException e) {
            // Inflation failures are ignored
        }
        liveTrackingTextView = (TextView) rootView.findViewById(R.id.livetracking_textview);
        backLayout = (RelativeLayout) rootView.findViewById(R.id.back);
        locationIncompleteTextView = (TextView) rootView.findViewById(R.id.location_incomplete_textview);

        ViewGroup rootGroup = (ViewGroup) rootView;
        eventListView = (SwipeListView) rootView.findViewById(R.id.example_swipe_lv_list);

        /*Invisible divider lines*/
        eventListView.setDivider(null);
        eventListView.setDividerHeight(0);

        // The adapter works on the parcel's own list, so each row position is also an event index.
        events = parcel.getEvents();
        eventAdapter = new EventListAdapter(events);
        eventListView.setAdapter(eventAdapter);
        eventListView.setSwipeMode(3);
        eventListView.setSwipeActionLeft(0);
        eventListView.setSwipeActionRight(3);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        eventListView.setOffsetLeft(0);
        eventListView.setOffsetRight(0);
        // Zero animation time, so swipe moves happen at once.
        eventListView.setAnimationTime(0);
        eventListView.setSwipeOpenOnLongPress(false);

        // Of these callbacks, onClickFrontView forwards clicks and onClickBackView logs. The rest
        // are empty.
        eventListView.setSwipeListViewListener(new com.fortysevendeg.swipelistview.BaseSwipeListViewListener() {
            @Override
            public void a(int position, boolean selected) {
            }

            @Override
            public void onClickFrontView(int position) {
                // Row clicks are ignored until updateMapView has placed an event marker.
                if(listClickEnabled){
                    ParcelEvent event = events.get(position);
                    if (listener != null) {
                        // The host activity receives the event and its position.
                        listener.onEventClick(event, position);
                    }
                }
            }

            @Override
            public void onClickBackView(int position) {
                Log.d("swipe", String.format("onClickBackView %d", position));

            }

            @Override
            public void onStartOpen(int position, int action, boolean right) {
            }

            @Override
            public void b(int position, boolean schedulerOn) {

            }

            @Override
            public void c(int position, boolean start) {

            }

            @Override
            public int onChangeSwipeMode(int position) {
                // Returns 0 for every row.
                return 0;
            }

            @Override
            public void onMove(int position, float v) {

            }

        });

        slidingLayout = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);
        // The anchor sits at half the layout height, which matches the half-height bottom padding
        // used for the map.
        slidingLayout.setAnchorPoint(0.5f);
        // The panel starts fully expanded with the list scrolling inside it and panel dragging
        // disabled. updateMapView changes this once the map is built.
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        swipeModeEnabled = true;
        listClickEnabled = false;
        slidingLayout.setScrollableView(eventListView);
        slidingLayout.setTouchEnabled(false);
        slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                Log.i("DetailsListSlideLayout", "onPanelStateChanged " + newState);
                // States are matched by enum name. Any state not listed here, such as a hidden
                // one, is ignored.
                switch (newState.toString()){
                    case "EXPANDED":
                        // On EXPANDED the list becomes the scrollable view again, so list scrolls
                        // no longer drag the panel.
                        if(!swipeModeEnabled){
                            swipeModeEnabled = true;
                            slidingLayout.setScrollableView(eventListView);
                        }
                        break;
                    case "DRAGGING":
                        // While dragging, no view is scrollable, so the gesture moves the panel
                        // instead of the list.
                        if(swipeModeEnabled){
                            swipeModeEnabled = false;
                            slidingLayout.setScrollableView(null);
                        }
                        break;
                    case "ANCHORED":
                        slidingLayout.setScrollableView(null);
                        // With live tracking, every anchor re-pads and re-centers the map.
                        if(liveTrackingActive){
                            ParcelDetailsFragment2.this.onPanelStateChanged(newState.toString());
                        } else {
                            // Without live tracking, the first anchor comes from updateMapView,
                            // which has already placed the camera. That anchor is only recorded,
                            // and later anchors re-center on the current marker.
                            if(panelAnchoredOnce){
                                ParcelDetailsFragment2.this.onPanelStateChanged(newState.toString());
                            } else {
                                panelAnchoredOnce = true;
                            }
                        }
                        break;
                    case "COLLAPSED":
                        slidingLayout.setScrollableView(null);
                        // COLLAPSED always reaches onPanelStateChanged, which removes the map
                        // padding and zooms out.
                        ParcelDetailsFragment2.this.onPanelStateChanged(newState.toString());
                        break;
                }
            }
        });
        rootView.setBackgroundColor(getResources().getColor(R.color.white));
        String country = Locale.getDefault().getCountry();

        /*Mapfragment for listview */
        getMapFragment().getMapAsync(this);

        // Load data async
        new RouteLoadTask().execute(new String[0]);
        // Both tasks geocode off the main thread and call updateMapView from onPostExecute. They
        // may finish in either order, because updateMapView counts calls instead of checking which
        // task finished.
        new DestinationLoadTask().execute(new String[0]);

        return rootView;
    }
    /**
     * Geocodes every event location in the background and stores the result in eventPoints.
     * onPostExecute then adds one call to updateMapView's counter.
     */
    private class RouteLoadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return loadRoute((String[]) params);
        }


        @Override
        protected void onPostExecute(Object locationOptional) {
            onRouteLoaded((TreeMap<Integer, LatLng>) locationOptional);
        }
        protected TreeMap<Integer, LatLng> loadRoute(String... arguments) {
            // Writes the field directly from the background thread. The return value is passed on
            // but not otherwise used.
            eventPoints = buildEventPoints(parcel);
            return eventPoints;
        }
        protected void onRouteLoaded(TreeMap<Integer, LatLng> locationOptional) {
            updateMapView();
        }
    }

    /**
     * Geocodes the sender and recipient addresses into addressPoints in the background. Its return
     * value is null, and onPostExecute only adds one call to updateMapView's counter.
     */
    private class DestinationLoadTask extends AsyncTask {


        @Override
        protected Object doInBackground(Object[] params) {
            return loadDestination((String[]) params);
        }


        @Override
        protected void onPostExecute(Object locationOptional) {
            onDestinationLoaded((String) locationOptional);
        }


        protected String loadDestination(String... arguments) {
            addressPoints = buildAddressPoints(parcel);
            return null;
        }


        protected void onDestinationLoaded(String locationOptional) {
            updateMapView();
        }
    }

     @Override
     public void onResume() {

        // On API 21 and later the parcel is stored in MainActivity, which onCreateView reads when
        // neither saved state nor arguments supply one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((MainActivity) mainActivity).showDetailsMode();
            ((MainActivity) mainActivity).setSelectedParcel(parcel);
        }

        // getMapFragment returns null when the fragment is not added, so the resume call is
        // guarded.
        final SupportMapFragment f = getMapFragment();

        if(f != null ){
        f.onResume();
        }
        super.onResume();
    }

     @Override
     public void onPause() {

        super.onPause();
        final SupportMapFragment f = getMapFragment();
        if (f != null )
            f.onPause();
        // Stops the live refresh. The timer is cancelled, and the repeating runnable is removed
        // from the handler, because after the timer fires the runnable reposts itself every
        // minute.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        if (handler != null && timeUpdateRunnable != null) {
            handler.removeCallbacks(timeUpdateRunnable);
        }
     }

     @Override
     public void onViewCreated(View view, Bundle savedInstanceState) {

        Log.d("TAG", "onViewCreated");
        // The collapsed panel height is set to the height of the first event row, so a collapsed
        // panel still shows that row.
        int height = measureListHeight(eventListView, eventAdapter);
        slidingLayout.setPanelHeight(height);

     }
    /**
     * Builds row 0 through the adapter and measures it with no size limit. An empty list gives 0,
     * so the collapsed panel then has no height.
     */
    public static int measureListHeight(ListView listView, EventListAdapter adapter) {

        if (adapter.getCount() > 0) {
            View view = adapter.getView(0, null, listView);
            view.measure(unspecifiedMeasureSpec, unspecifiedMeasureSpec);
            return view.getMeasuredHeight();
        }
        return 0;
    }

     /**
      * The host activity must implement OnEventClickListener. Otherwise attaching fails with a
      * ClassCastException that names the activity.
      */
     @Override
     public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            listener = (OnEventClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnEventClickListener");
        }
    }

    public interface OnEventClickListener {
        void onEventClick(ParcelEvent event, int position);
    }

    /**
     * A parcel set here before onCreateView stays in place unless saved state, or the arguments
     * before API 21, replace it.
     */
    public void setParcel(TrackedParcel parcel) {
        this.parcel = parcel;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onCreateView under the same key.
        outState.putParcelable("parcel", parcel);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        this.googleMap = googleMap;

        if (googleMap != null){
            googleMap.getUiSettings().a(false);
        }

        final SupportMapFragment f = getMapFragment();
        if (f != null ) {
            View viewMapFrag = f.getView();
            if (viewMapFrag != null) {
                // Half the map view's height, for example 600 px for a 1200 px view. As bottom
                // padding it centers map content in the part left visible by the panel at its
                // half-height anchor.
                panelHalfHeightPadding =  (int) (viewMapFrag.getHeight() * 0.5);

                if(googleMap != null) {
                    googleMap.setPadding(0, 0, 0, panelHalfHeightPadding);
                    // The live tracking text gets the same bottom padding, so it sits above the
                    // anchored panel.
                    liveTrackingTextView.setPadding(0, 0, 0, panelHalfHeightPadding);
                }
            }
        }
        if(liveTrackingActive){

            // Live tracking is available but not yet active for this parcel, so initMap sets up
            // the start camera and the activation click handler.
            if(!liveTrackingState.equals("1")) {
                initMap(googleMap);
            }

            // The registered callback receives a LatLng and toggles the panel between ANCHORED and
            // COLLAPSED. It leaves other states alone.
            googleMap.a(new GoogleMap.a_2() {
                @Override
                public void a(LatLng action) {
                    String panelState = slidingLayout.getPanelState().toString();
                    switch (panelState.toString()){
                        case "ANCHORED":
                            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            break;
                        case "COLLAPSED":
                            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                            break;
                    }
                }
            });
        }

        // With the preference set to anything but "true", this third call never happens,
        // updateMapView stops at a count of 2, and no route or marker is drawn.
        if(ParcelTrackApi.getPreference(context, "show_map", "true").equals("true")) {
            updateMapView();
        }

    }
    // Runs once both load tasks and the map are ready
    private void updateMapView(){

        // Only the call that brings the count to exactly 3 builds the map. Any later call does
        // nothing.
        mapSetupCount++;

        if(mapSetupCount == 3) {

            /*Initialize all event points*/
            if (addressPoints != null) {

                // Example: 4 events give 6. A delivered parcel gets recipient at key 0, events at
                // 1 to 4 and sender at 5. Otherwise events fill 0 to 3 and the sender goes at 4,
                // with no recipient point.
                int destPathIndex = eventPoints.size() + 2;

                // A delivered route starts at the recipient. TreeMap keys keep values() in this
                // order, so the polyline follows it.
                if (parcel.getStatus().equals("delivered")) {

                    // Recipient address as start point
                    routePoints.put(0, addressPoints.get(1));

                    // Add all event points
                    for (int i = 0; i < eventPoints.size(); i++) {
                        routePoints.put(i+1, eventPoints.get(i));
                    }

                    // Sender address as end point
                    routePoints.put(destPathIndex - 1, addressPoints.get(0));

                } else {

                    // Add all event points
                    for (int i = 0; i < eventPoints.size(); i++) {
                        routePoints.put(i, eventPoints.get(i));
                    }

                    // Sender address as end point
                    routePoints.put(destPathIndex - 2, addressPoints.get(0));

                }

                /*Draw sender marker*/
                if (addressPoints.get(0) != null) {
                    MarkerOptions senderMarkerOptions = new MarkerOptions().position(addressPoints.get(0)).a("Sender");
                    Bitmap senderIcon = BitmapFactory.decodeResource(hostActivity.getResources(), R.drawable.sym_sender_128_livetracking_marker);
                    senderMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(senderIcon, senderIcon.getWidth() / 3, senderIcon.getHeight() / 3, false)));
                    if (senderMarkerOptions.getPosition() != null) {
                        googleMap.addMarker(senderMarkerOptions);
                        senderMarkerAdded = true;
                    }
                }
                /*Draw recipient marker*/
                if (addressPoints.get(1) != null) {
                    MarkerOptions recipientMarkerOptions = new MarkerOptions().position(addressPoints.get(1)).a("Recipient");
                    Bitmap recipientIcon = BitmapFactory.decodeResource(hostActivity.getResources(), R.drawable.sym_house_128_livetracking_marker);
                    recipientMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(recipientIcon, recipientIcon.getWidth() / 3, recipientIcon.getHeight() / 3, false)));

                    if (recipientMarkerOptions.getPosition() != null) {
                        googleMap.addMarker(recipientMarkerOptions);
                        recipientMarkerAdded = true;
                    }
                }
            } else {
                // Without addresses, the route is the event map itself, with the same keys and
                // null entries.
                routePoints = eventPoints;
            }

            /*Draw polyline & only if valid event locations available*/
            if (routePoints != null) {
                // createPolylineOptions drops null points. Example: keys 0 to 4 with only event 2
                // and the sender located leave 2 points, enough for a line.
                PolylineOptions routePolylineOptions = createPolylineOptions(new ArrayList(routePoints.values()));
                // A single located point gives no polyline, and routeDrawn stays false.
                if(routePolylineOptions.getPoints().size() > 1) {
                    routePolyline = googleMap.addPolyline(routePolylineOptions);
                    routeDrawn = true;
                }
            }

            /*Create latest event marker*/
            if (hasValidEventPoints) {
                // Walks events in list order and places a marker for the first one that has a
                // location, then stops.
                for (int k = 0; k < eventPoints.size(); k++) {
                    if (eventPoints.get(k) != null) {
                        if (!eventPoints.get(k).equals("null")) {
                            firstEventMarkerOptions = createEventMarker(eventPoints.get(k), k, parcel);
                            if (firstEventMarkerOptions.getPosition() != null) {
                                currentMarker = googleMap.addMarker(firstEventMarkerOptions);
                                // Example: events 0 and 1 failed to geocode and event 2 did, so k
                                // is 2 and the location-incomplete views are shown.
                                if(k > 0) {
                                    hasEventMarkers = true;
                                }
                                break;
                            }
                        }
                    }
                }
                if(routePolyline != null) {
                    // Recomputed from the polyline actually added to the map.
                    routeDrawn = routePolyline.getPoints().size() > 1;
                }

                /*Initialize all map points for zoom out/fit bounds*/
                if (currentMarker != null) {


                    // Events keep keys 0 to n-1, then the sender goes at n and the recipient at
                    // n+1. Example: 4 events give sender 4 and recipient 5. The COLLAPSED state
                    // fits the camera to these points.
                    allMapPoints = new TreeMap<>();
                    if (eventPoints != null) {
                        allMapPoints.putAll(eventPoints);
                    }
                    if (addressPoints != null) {
                        int j = allMapPoints.size();
                        if (addressPoints.get(0) != null) {
                            allMapPoints.put(j, addressPoints.get(0));
                        }
                        if (addressPoints.get(1) != null) {
                            allMapPoints.put(j + 1, addressPoints.get(1));
                        }
                    }

                    final SupportMapFragment f = getMapFragment();
                    if (f != null ) {
                        View viewMapFrag = f.getView();
                        if (viewMapFrag != null) {
                            // Same half-height padding as in onMapReady, measured again now that
                            // the view exists.
                            int halfHeightPadding =  (int) (viewMapFrag.getHeight() * 0.5);

                            if(googleMap != null) {
                                googleMap.setPadding(0, 0, 0, halfHeightPadding);
                                locationIncompleteTextView.setPadding(0, 0, 0, halfHeightPadding);
                                LatLng latLng = currentMarker.getPosition();
                                zoomLevel = 10;
                                // Centers on the marker at zoom 10. The marker then drops in from
                                // the top edge of the screen.
                                googleMap.a(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
                                animateMarker(googleMap, firstEventMarkerOptions, false);
                                if(hasEventMarkers){
                                    backLayout.setVisibility(View.VISIBLE);
                                    locationIncompleteTextView.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {

                            // With no map view available, the height stored in onMapReady is used
                            // as padding instead.
                            if(googleMap != null){

                                googleMap.setPadding(0, 0, 0, panelHalfHeightPadding);
                                locationIncompleteTextView.setPadding(0, 0, 0, panelHalfHeightPadding);

                                LatLng latLng = currentMarker.getPosition();
                                zoomLevel = 10;
                                googleMap.a(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
                                animateMarker(googleMap, firstEventMarkerOptions, false);
                                if(hasEventMarkers){
                                    backLayout.setVisibility(View.VISIBLE);
                                    locationIncompleteTextView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }

                // This anchor triggers the first ANCHORED callback, which the panel listener
                // records without moving the camera again. It also turns on panel dragging and row
                // clicks.
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                slidingLayout.setScrollableView(null);
                slidingLayout.setTouchEnabled(true);
                eventListView.setEnabled(true);
                listClickEnabled = true;

            } else {
                // No event geocoded. The panel stays expanded with the list scrollable, and row
                // clicks stay off because listClickEnabled is not set here.
                slidingLayout.setScrollableView(eventListView);
                slidingLayout.setTouchEnabled(false);
                hasEventMarkers = true;
                eventListView.setEnabled(true);

            }

            // Registered in both branches, so a map callback toggles the panel between ANCHORED
            // and COLLAPSED even without live tracking.
            googleMap.a(new GoogleMap.a_2() {
                @Override
                public void a(LatLng action) {
                    String panelState = slidingLayout.getPanelState().toString();
                    switch (panelState){
                        case "ANCHORED":
                            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            break;
                        case "COLLAPSED":
                            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Runs on the DestinationLoadTask thread because geocodeAddress blocks. Returns null for a
     * null parcel or a missing sender or recipient. Otherwise it returns key 0 for the sender and
     * key 1 for the recipient, each possibly null.
     */
    private TreeMap<Integer, LatLng> buildAddressPoints(TrackedParcel parcel) {

        TreeMap<Integer, LatLng> destinationPoints;
        LatLng destinationPoint;

        // can be null for cardview only mode
        if(parcel != null) {

            destinationPoints = new TreeMap<>();

            // Check if addresses available
            if (parcel.getSender() != null && parcel.getRecipient() != null) {

                // Sender address
                String senderAddress = formatAddress(parcel.getSender());
                // Sender location
                destinationPoint = geocodeAddress(senderAddress);
                destinationPoints.put(0, destinationPoint);

                // Recipient address
                String recipientAddress = formatAddress(parcel.getRecipient());
                // Recipient location
                destinationPoint = geocodeAddress(recipientAddress);
                destinationPoints.put(1, destinationPoint);

                return destinationPoints;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Joins street, city, zip and country with spaces, blanks the literal "null", trims, and
     * collapses each pair of spaces once. Example: city "null" gives "Main St 1  12345 DE", which
     * becomes "Main St 1 12345 DE". Two missing middle fields leave a double space, because
     * replace makes a single pass.
     */
    private String formatAddress(ParcelAddress address) {
        return (emptyIfNull(address.getAddress())
                        + " " + emptyIfNull(address.getCity())
                        + " " + emptyIfNull(address.getZip())
                        + " " + emptyIfNull(address.getCountry()))
                        .trim()
                        .replace("  ", " ");
    }

    /**
     * Only the literal text "null" becomes empty. Every other string is returned as it is.
     */
    private String emptyIfNull(String string) {
        if (string.equals("null")) {
            return "";
        } else {
            return string;
        }
    }

    /**
     * Stores one entry per event index, including null where geocoding failed, so keys match list
     * positions in onEventClick and updateMapView.
     */
    private TreeMap<Integer, LatLng> buildEventPoints(TrackedParcel parcel) {

        TreeMap<Integer, LatLng> eventPoints = new TreeMap<>();

        for (int i = 0; i < parcel.getEvents().size(); i++) {

            // Location
            LatLng tempLatLng = geocodeAddress(parcel.getEvents().get(i).getLocation().toString());
            eventPoints.put(i, tempLatLng);

            if (tempLatLng != null) {
                // Set from the background thread and read later by updateMapView on the main
                // thread.
                hasValidEventPoints = true;
            }
        }
        return eventPoints;
    }

    private PolylineOptions createPolylineOptions(List<LatLng> points) {
        PolylineOptions polylineOptions = new PolylineOptions()
                .a(8.0F)
                .a(hostActivity.getResources().getColor(R.color.ptbluedark))
                .a(true);
        // Null points are skipped, so getPoints() can be shorter than the input list. Callers
        // compare that size against 1.
        for (int i = 0; i < points.size(); i++) {
            LatLng point = points.get(i);
            if (point != null) {
                polylineOptions.add(point);
            }
        }
        return polylineOptions;
    }

    /**
     * i must be a valid index into the parcel's events. It supplies the marker title text and the
     * symbol that picks the icon.
     */
    private MarkerOptions createEventMarker(LatLng latLng, int i, TrackedParcel parcel) {

        MarkerOptions markerOptions = new MarkerOptions().position(latLng).
                a(parcel.getEvents().get(i).getMessage());

        String eventSymbol = parcel.getEvents().get(i).getSymbol();
        // Default box
        int eventIconId = R.drawable.sym_box_128_marker;
        if (eventSymbol.equals("unknown")) {
            eventIconId = R.drawable.sym_unknown_128_marker;
        }
        if (eventSymbol.equals("transit")) {
            eventIconId = R.drawable.sym_box_128_marker;
        }
        if (eventSymbol.equals("data")) {
            eventIconId = R.drawable.sym_barcode_128_marker;
        }
        if (eventSymbol.equals("delivery")) {
            eventIconId = R.drawable.sym_transport_van_128_marker;
        }
        if (eventSymbol.equals("delivered")) {
            eventIconId = R.drawable.sym_check_128_marker;
        }
        if (eventSymbol.equals("packstation")) {
            eventIconId = R.drawable.sym_to_do_bar_128_marker;
        }
        if (eventSymbol.equals("outlet")) {
            eventIconId = R.drawable.sym_shop_128_marker;
        }
        if (eventSymbol.equals("exception")) {
            eventIconId = R.drawable.sym_flash_on_128_marker;
        }
        Bitmap icon = BitmapFactory.decodeResource(hostActivity.getResources(), eventIconId);
        // Event marker icons are scaled to half the drawable's width and height.
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(icon, icon.getWidth() / 2, icon.getHeight() / 2, false)));

        return markerOptions;
    }

    /**
     * Returns null unless isAdded() holds, so every caller checks for null before use.
     */
    private SupportMapFragment getMapFragment() {

        SupportMapFragment f = null;
        if (isAdded()) {
            // Looks up the map inside this fragment's child fragments by its layout id.
            f = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.route_map);
        }
        return f;
    }

    /**
     * Blocking, so it is called from the two load tasks' background threads. Returns null for
     * "null" or empty input, for no results, or after a logged exception. Otherwise it returns the
     * first of up to five matches.
     */
    private LatLng geocodeAddress(String address) {

        LatLng addressLatLng = null;
        Exception exception;

        Geocoder geocoder = new Geocoder(mainActivity);
        List<Address> addressList = null;

        if (!address.equals("null") && !address.equals("")) {
            try {
                addressList = geocoder.getFromLocationName(address, 5);
                // Retry while the geocoder returns no results
                for(int tries = 0; addressList.size() == 0 && tries < 7; tries++){
                    addressList = geocoder.getFromLocationName(address, 5);
                }

                if (addressList.size() > 0) {
                    Address returnedAddress = addressList.get(0);
                    addressLatLng = new LatLng(returnedAddress.getLatitude(), returnedAddress.getLongitude());
                } else {
                    return null;
                }
            } catch (Exception ex) {
                exception = ex;
                Log.e("PARCEL_EVENTS_DETAILS_FRAGMENT_MAPS", "" + exception.getMessage());
                addressLatLng = null;
            }
            return addressLatLng;
        } else {
            return null;
        }
    }

    /**
     * Fits the camera to all non-null points. Fewer than two located points leave the camera
     * unchanged.
     */
    private void fitMapToPoints(TreeMap<Integer, LatLng> pointsTreeMap){

        // The polyline options serve here to drop the null points.
        PolylineOptions polylineOptions = createPolylineOptions(new ArrayList(pointsTreeMap.values()));
        if(polylineOptions.getPoints().size() > 1) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int i = 0; i < polylineOptions.getPoints().size(); i++) {
                builder.include((LatLng) polylineOptions.getPoints().get(i));
            }
            LatLngBounds bounds = builder.build();

            int padding = 120;

            final SupportMapFragment f = getMapFragment();
            if (f != null ) {
                View viewMapFrag = f.getView();
                if (viewMapFrag != null) {
                    int frameHeight = viewMapFrag.getHeight();
                    // Example: a map view 280 px tall gets padding 70 instead of 120.
                    if(frameHeight < 300){
                        padding = frameHeight / 4;
                    }
                }
            }
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            googleMap.b(cu);
        }
    }

    public void onEventClick(ParcelEvent event, int position) {
        // routeDrawn picks the camera handling. Both branches need eventPoints from RouteLoadTask,
        // and position indexes it like the event list.
        if (routeDrawn) {
            if (eventPoints.get(position) != null && !eventPoints.get(position).equals("null")) {
                MarkerOptions markerOptions = createEventMarker(eventPoints.get(position), position, parcel);
                // Remove the previous marker
                if(currentMarker != null && markerOptions.getPosition() != null){
                    currentMarker.remove();
                }
                if (markerOptions.getPosition() != null) {

                    TreeMap<Integer, LatLng> mapPoints = new TreeMap<Integer, LatLng>();
                    if (eventPoints != null) {
                        mapPoints.putAll(eventPoints);
                    }
                    if (addressPoints != null) {
                        mapPoints.putAll(addressPoints);
                    }
                    currentMarker = googleMap.addMarker(markerOptions);
                    selectedMarkerOptions = markerOptions;
                    LatLng latLng = currentMarker.getPosition();
                    zoomLevel = 10;

                    // From an expanded panel the map is padded and the panel anchored. The panel
                    // listener then re-centers on the new marker, and the drop animation starts
                    // 400 ms later using selectedMarkerOptions.
                    if (slidingLayout.getPanelState().toString().equals("EXPANDED")) {

                        if(googleMap != null){
                            googleMap.setPadding(0, 0, 0, panelHalfHeightPadding);
                            locationIncompleteTextView.setPadding(0, 0, 0, panelHalfHeightPadding);
                        }
                        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);

                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                animateMarker(googleMap, selectedMarkerOptions, false);
                            }
                        }, 400);

                    } else {
                        // Panel already anchored or collapsed: center on the marker at zoom 10 and
                        // drop it in straight away.
                        googleMap.b(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
                        animateMarker(googleMap, markerOptions, false);
                    }

                }
            } else {
                // An event with location text that failed to geocode gets "no location found". An
                // empty or "null" location gets "no location provided".
                if (!event.getLocation().equals("") && !event.getLocation().equals("null")) {
                    Toast toast = Toast.makeText(context, getResources().getString(R.string.no_location_found), Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(context, getResources().getString(R.string.no_location_provided), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        } else {

            // Without a drawn route, clicks do nothing until RouteLoadTask has stored eventPoints.
            if (eventPoints != null) {
                if (eventPoints.get(position) != null && !eventPoints.get(position).equals("null")) {

                    MarkerOptions markerOptions = createEventMarker(eventPoints.get(position), position, parcel);
                    // Remove the previous marker
                    if(currentMarker != null && markerOptions.getPosition() != null){
                        currentMarker.remove();
                    }
                    if (markerOptions.getPosition() != null) {

                        View viewMapFrag = getMapFragment().getView();
                        if (viewMapFrag != null) {
                            // Padding uses the map view's current half height, with the value
                            // stored in onMapReady as fallback below.
                            int halfHeightPadding =  (int) (viewMapFrag.getHeight() * 0.5);

                            if(googleMap != null) {
                                googleMap.setPadding(0, 0, 0, halfHeightPadding);
                                locationIncompleteTextView.setPadding(0, 0, 0, halfHeightPadding);

                                currentMarker = googleMap.addMarker(markerOptions);
                                LatLng latLng = currentMarker.getPosition();
                                zoomLevel = 10;
                                googleMap.b(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
                                animateMarker(googleMap, markerOptions, false);
                            }
                        } else {

                            if(googleMap != null){

                                googleMap.setPadding(0, 0, 0, panelHalfHeightPadding);
                                locationIncompleteTextView.setPadding(0, 0, 0, panelHalfHeightPadding);

                                currentMarker = googleMap.addMarker(markerOptions);
                                LatLng latLng = currentMarker.getPosition();
                                zoomLevel = 10;
                                googleMap.b(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
                                animateMarker(googleMap, markerOptions, false);
                            }
                        }
                    }

                } else {
                    if (!event.getLocation().equals("") && !event.getLocation().equals("null")) {
                        Toast toast = Toast.makeText(context, getResources().getString(R.string.no_location_found), Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        Toast toast = Toast.makeText(context, getResources().getString(R.string.no_location_provided), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            }


        }

    }

    /**
     * Drops currentMarker from the top edge of the screen, at the target's horizontal position,
     * down to the target over 600 ms. markerOptions supplies only the target, so callers must
     * assign currentMarker before calling.
     */
    public void animateMarker(final GoogleMap googleMap, final MarkerOptions markerOptions,
                              final boolean moveCamera) {

        final LatLng markerLatLng = markerOptions.getPosition();
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = googleMap.getProjection();
        Point startPoint = proj.toScreenLocation(markerLatLng);
        // Projects the target to screen space, moves it to y = 0 and maps it back, giving the
        // start point at the top edge.
        startPoint.y = 0;
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 600;
        final Interpolator interpolator = new AccelerateInterpolator();

        handler.post(new Runnable() {

            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;

                // AccelerateInterpolator squares its input, so 300 ms gives input 0.5 and t 0.25,
                // a quarter of the way. The input passes 1 after 600 ms.
                float t = interpolator.getInterpolation((float) elapsed / duration);
                double lng = t * markerLatLng.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * markerLatLng.latitude + (1 - t) * startLatLng.latitude;

                currentMarker.setPosition(new LatLng(lat, lng));
                if (t < 1.0) {
                    // Post again 10ms later.
                    handler.postDelayed(this, 10);
                } else {
                    // The last frame snaps the marker exactly onto the target.
                    currentMarker.setPosition(markerLatLng);
                }
            }
        });
        // Every call in this class passes false, so the camera is moved by the caller.
        if (moveCamera) {
            this.googleMap.a(CameraUpdateFactory.newLatLngZoom(markerLatLng, zoomLevel));
        }
    }
    /**
     * Sets up the map before live tracking is activated: a start camera, an anchored panel with
     * dragging off, and a click handler on the live tracking text that depends on isPremiumUser.
     */
    public void initMap(GoogleMap googleMap) {

        this.googleMap = googleMap;
        LatLng latLng = new LatLng(51.5073509,-0.1277583); // UK
        String country = new DeliveryDates().getCountry(hostActivity);
        // The country string from DeliveryDates decides the start view. A value containing "DE"
        // uses central Germany, anything else keeps the default.
        if(country.contains("DE")) {
            latLng = new LatLng(51.163375,10.447683); // DE: Center Germany
        }

        this.googleMap.a(CameraUpdateFactory.newLatLngZoom(latLng, 14.0F));
        this.googleMap.getUiSettings().c(false);
        this.googleMap.getUiSettings().a(false);

        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
        slidingLayout.setTouchEnabled(false);
        eventListView.setEnabled(true);

        if(!isPremiumUser) {
            analytics.a("LiveTrackingNoPremiumViewed", new Bundle());
            liveTrackingTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View viewText) {

                    // Start premium activity
                    Intent intent = new Intent(m(), LiveTrackingHowToActivity.class);
                    a(intent);
                    mainActivity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);
                    analytics.a("LiveTrackingNoPremiumClicked", new Bundle());

                }
            });
        }

        if(isPremiumUser) {
            liveTrackingTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View viewText) {

                    // Check if network connection available
                    ParcelTrackApi.checkNetworkConnection(mainActivity);
                    // Without a network connection the click does nothing more here.
                    if (ParcelTrackApi.isNetworkAvailable(context)) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(m());
                        builder.setMessage(R.string.enter_plz);

                        final LinearLayout liveTrackingLayout = new LinearLayout(mainActivity);
                        liveTrackingLayout.setOrientation(LinearLayout.VERTICAL);
                        liveTrackingLayout.setPadding(65, 0, 65, 0);
                        final EditText zipInput = new EditText(mainActivity);
                        zipInput.setHint(R.string.zip);
                        zipInput.setTextSize(15);
                        liveTrackingLayout.addView(zipInput);
                        builder.setView(liveTrackingLayout);

                        builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                LatLng coordinates;
                                String input = zipInput.getText().toString();
                                // The zip is cleaned by DeliveryDates before it goes into both
                                // request URLs.
                                input = new DeliveryDates().removeSpecialChars(input);
                                String parcelNumber = parcel.getTrackingNumber();
                                String reference = parcel.getIdentifier();
                                String userId = ParcelTrackApi.getUserId(m());
                                Uri.Builder uriBuilder;
                                uriBuilder = Uri.parse("https://tracking.example/api/parceltrack/parcels").buildUpon();
                                // Uri.Builder encodes the tracking number path segment and the zip
                                // and user id query values.
                                uriBuilder.appendPath(parcelNumber)
                                        .appendPath("livetracking")
                                        .appendQueryParameter("zip", input)
                                        .appendQueryParameter("user_id", userId);
                                String urlLatest = uriBuilder.build().toString();

                                // Fetch the location before activation; activation is skipped if none is available
                                try {
                                    // get() blocks the click handler until the background fetch
                                    // finishes. Interruption or failure counts as no coordinates.
                                    coordinates = (LatLng) new ProgressGeocodeTask().execute(new String[]{urlLatest}).get();
                                } catch (InterruptedException e) {
                                    coordinates = null;
                                    e.printStackTrace();
                                } catch (ExecutionException e) {
                                    coordinates = null;
                                    e.printStackTrace();
                                }

                                // Check if we got non empty coordinates from the server
                                if(coordinates != null) {
                                    // Coordinates with either checked value equal to 0 are treated
                                    // as a wrong zip, and nothing is activated.
                                    if (!((coordinates.a == 0) || (coordinates.b == 0))){

                                        // Activate live tracking on the server
                                        Uri.Builder uriBuilderAc;
                                        uriBuilderAc = Uri.parse("https://tracking.example/api/parceltrack/parcels").buildUpon();
                                        uriBuilderAc.appendPath(parcelNumber)
                                                .appendPath("livetracking")
                                                .appendPath("activate")
                                                .appendQueryParameter("zip", input)
                                                .appendQueryParameter("user_id", userId);
                                        String urlLatestActivate = uriBuilderAc.build().toString();

                                        // The activation request runs in the background and is not
                                        // awaited. The parcel is marked active locally right away,
                                        // and the refresh starts.
                                        new ActivateTrackingTask().execute(new String[]{urlLatestActivate});
                                        parcel.setLiveTrackingActive("1");
                                        parcel.setDestinationLatitude(coordinates.a);
                                        parcel.setDestinationLongitude(coordinates.b);
                                        parcel.setLatitude(coordinates.a);
                                        parcel.setLongitude(coordinates.b);
                                        startLiveTracking(layoutRoot);
                                    } else {
                                        Toast.makeText(m(), R.string.wrong_zip_warning, Toast.LENGTH_SHORT).show();
                                    }
                                }  else {
                                    Toast.makeText(m(), R.string.no_driver_recipient_location_warning, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        builder.setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog dialogAlert = builder.show();
                        new DeliveryDates().styleAlertDialog(dialogAlert);
                        dialogAlert.show();
                    }
                }
            });
        }
    }
    /**
     * Sends the activation request on a background thread. The result is discarded.
     */
    private class ActivateTrackingTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return activateLiveTracking((String[]) params);
        }

        protected Void activateLiveTracking(String... arguments) {
            ParcelLocationLoader.activateLiveTracking(arguments[0]);
            return null;
        }
    }

    /**
     * Shows a progress dialog while the recipient location is loaded, and cancels it in
     * onPostExecute. The dialog is built from the fragment's context when the task is constructed.
     */
    private class ProgressGeocodeTask extends AsyncTask {
        private ProgressDialog progressDialog = new ProgressDialog(context);

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchLocation((String[]) params);
        }

        @Override
        protected void onPostExecute(Object locationOptional) {
            onLocationFetched((LatLng) locationOptional);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Please wait");
            progressDialog.show();
        }

        /**
         * Returns null when the request or JSON parsing fails, which the activation dialog reports
         * as no location.
         */
        protected LatLng fetchLocation(String... arguments) {
            LatLng location = null;

            try {
                location = ParcelLocationLoader.loadRecipientLocation(arguments[0]);
            } catch (IOException exception) {

                exception.printStackTrace();
            } catch (JSONException exception) {

                exception.printStackTrace();
            }

            return location;
        }

        protected void onLocationFetched(LatLng location) {
            progressDialog.cancel();
        }
    }


    public void startLiveTracking(View view) {

        int delay = 0;
        // Hides the activation prompt, anchors the panel with dragging on and disables the list
        // during live tracking.
        backLayout.setVisibility(View.GONE);
        liveTrackingTextView.setVisibility(View.GONE);
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
        slidingLayout.setTouchEnabled(true);
        eventListView.setEnabled(false);

        // A fresh handler on the calling thread. onPause removes the runnable from this instance.
        handler = new Handler();
        refreshTimer = new Timer();
        // The timer thread only posts the runnable once. The runnable runs on the thread that
        // created handler, so it can touch views, and reschedules itself. onPause() cancels this
        // timer.
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(timeUpdateRunnable);
            }
        }, delay);
    }
    /**
     * Reloads the live positions and stamps the update time in the device's 12- or 24-hour style.
     * onPause() removes pending posts of this runnable.
     */
    private Runnable timeUpdateRunnable = new Runnable() {
        @Override
        public void run() {

            // Blocks while the live positions are loaded and the markers redrawn, then stamps the
            // time.
            loadParcelRoute(parcel);

            // Put last update time-stamp under icon
            TextView lastUpdateTimestamp = ((TextView) rootView.findViewById(R.id.livetracking_timestamp));
            lastUpdateTimestamp.setVisibility(View.VISIBLE);
            lastUpdateTimestamp.setTextColor(getResources().getColor(R.color.ptbluedark));
            Date currentDate = new Date();
            boolean is24Hour = DateFormat.is24HourFormat(hostActivity);
            java.text.DateFormat df = java.text.DateFormat.getTimeInstance(java.text.DateFormat.MEDIUM, Locale.getDefault());
            if (df instanceof SimpleDateFormat) {
                SimpleDateFormat sdf = (SimpleDateFormat) df;
                String pattern = sdf.toPattern();
                // Switch the pattern between 24-hour and 12-hour format
                if (is24Hour) {
                    // Example: an English medium pattern "h:mm:ss a" becomes "H:mm:ss" on a
                    // 24-hour device. A pattern containing neither form is left as it is.
                    pattern = pattern.replace("h:mm:ss a", "H:mm:ss");
                    sdf = new SimpleDateFormat(pattern, Locale.getDefault());
                    df = sdf;
                } else {
                    pattern = pattern.replace("H:mm:ss", "h:mm:ss a");
                    sdf = new SimpleDateFormat(pattern, Locale.getDefault());
                    df = sdf;

                }
            }
            df.setTimeZone(TimeZone.getDefault());
            String date = df.format(currentDate);
            lastUpdateTimestamp.setText(getResources().getString(R.string.livetracking_last_update) + " " + date );

            // Reposts itself on the same handler, so updates continue every 60 seconds until
            // onPause removes it.
            handler.postDelayed(this, 60 * 1000); // schedule the next update
        }
    };
    /**
     * Loads the destination and the current parcel position from the server and redraws them as
     * two markers. A missing parcel, a failed load or zero coordinates each end in a warning
     * dialog instead.
     */
    public void loadParcelRoute(TrackedParcel parcel) {

        if (parcel == null) {

            // Put last update time-stamp under icon
            ((TextView) rootView.findViewById(R.id.livetracking_timestamp)).setVisibility(View.VISIBLE);

            if (context != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                String warning = getResources().getString(R.string.warning_something_is_null);
                builder.setMessage(warning);
                builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog dialogAlert = builder.show();
                new DeliveryDates().styleAlertDialog(dialogAlert);
                dialogAlert.show();
            }
            return;
        }
        liveTrackingTextView.setVisibility(View.GONE);
        backLayout.setVisibility(View.GONE);
        String trackingNumber = parcel.getTrackingNumber();
        String userId = ParcelTrackApi.getUserId(getActivity());

        Uri.Builder uriLiveTrackingBuilder;
        uriLiveTrackingBuilder = Uri.parse("https://tracking.example/api/parceltrack/parcels").buildUpon();
        // One URL, the tracking number plus user id, serves both requests below.
        uriLiveTrackingBuilder.appendPath(trackingNumber)
                .appendQueryParameter("user_id", userId);
        String livetrackingUrl = uriLiveTrackingBuilder.build().toString();
        // Check if network connection available
        ParcelTrackApi.checkNetworkConnection(mainActivity);
        if (ParcelTrackApi.isNetworkAvailable(context)) {
            try {
                // Two sequential blocking waits. CoordinatesTask fills destinationLatLng and
                // GeocodeTask fills parcelLatLng, and a failure leaves the previous value in
                // place.
                destinationLatLng = (LatLng) new CoordinatesTask().execute(new String[]{livetrackingUrl}).get();
                parcelLatLng = (LatLng) new GeocodeTask().execute(new String[]{livetrackingUrl}).get();
            } catch (InterruptedException e) {

                e.printStackTrace();
            } catch (ExecutionException e) {

                e.printStackTrace();
            }
            if (destinationLatLng == null || parcelLatLng == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                String warning = getResources().getString(R.string.warning_something_is_null);
                builder.setMessage(warning);
                builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog dialogAlert = builder.show();
                new DeliveryDates().styleAlertDialog(dialogAlert);
                dialogAlert.show();
            }
        }
        // Offline, no request is made, and the values from the previous refresh are drawn again if
        // both exist.
        if (destinationLatLng == null || parcelLatLng == null) {
            return;
        }
        // Both positions have a zero latitude or longitude: the camera falls back to central
        // Germany at zoom 4 and a warning appears. If only one is zero, drawing continues.
        if((destinationLatLng.latitude == 0 || destinationLatLng.longitude == 0) &&
                (parcelLatLng.latitude == 0 || parcelLatLng.longitude == 0)){

            LatLng latLngGerman = new LatLng(51.163375,10.447683333333); // DE: Center Germany
            zoomLevel = 4;
            googleMap.b(CameraUpdateFactory.newLatLngZoom(latLngGerman, zoomLevel));

            AlertDialog.Builder builder = new AlertDialog.Builder((getActivity()));
            builder.setMessage(getString(R.string.no_driver_recipient_location_warning));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog dialogAlert = builder.show();
            new DeliveryDates().styleAlertDialog(dialogAlert);
            dialogAlert.show();

        } else {

            if(googleMap != null) {
                googleMap.a();
            }

            // parcelLatLng is stored as the parcel's destination coordinates, and
            // destinationLatLng as its plain latitude and longitude.
            this.parcel.setDestinationLatitude(parcelLatLng.latitude);
            this.parcel.setDestinationLongitude(parcelLatLng.longitude);
            this.parcel.setLatitude(destinationLatLng.latitude);
            this.parcel.setLongitude(destinationLatLng.longitude);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                getFragmentManager();
            } else {
                getChildFragmentManager();
            }

            final RelativeLayout relativeLayoutRouteMap = (RelativeLayout) rootView.findViewById(R.id.relative_layout_route_map);
            googleMap.getUiSettings().c(true);
            final MarkerOptions recipientMarkerOptions = new MarkerOptions();
            recipientMarkerOptions.position(parcelLatLng);
            recipientMarkerOptions.a(getString(R.string.maps_marker_your_parcel));
            Bitmap iconParcel = ((BitmapDrawable) getResources().getDrawable(R.drawable.sym_transport_van_128_marker)).getBitmap();
            Bitmap myScaledIcon = Bitmap.createScaledBitmap(iconParcel, iconParcel.getWidth() / 2, iconParcel.getHeight() / 2, false);
            recipientMarkerOptions.b("van");
            recipientMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(myScaledIcon));

            // The van marker is added only when the parcel position has no zero component. The
            // house marker below is always added.
            if(!(parcelLatLng.latitude == 0 || parcelLatLng.longitude == 0)) {
                /* Create the marker with icon at the parcel coordinates */
                googleMap.addMarker(recipientMarkerOptions);
            }
            final MarkerOptions pdpMarkerOptions = new MarkerOptions();
            pdpMarkerOptions.position(destinationLatLng);
            pdpMarkerOptions.a(getString(R.string.maps_marker_dest));

            Bitmap pdpCustomIcon = BitmapFactory.decodeResource(hostActivity.getResources(), R.drawable.sym_house_128_livetracking_marker);
            Bitmap pdpCustomMarkerIcon = Bitmap.createScaledBitmap(pdpCustomIcon, pdpCustomIcon.getWidth() / 3, pdpCustomIcon.getHeight() / 3, false);
            pdpMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(pdpCustomMarkerIcon));
            pdpMarkerOptions.b("house");

            googleMap.addMarker(pdpMarkerOptions);

            // Fit both markers into the map once it is laid out
            ViewTreeObserver observer = relativeLayoutRouteMap.getViewTreeObserver();
            // Bounds are computed after layout so the map has a size. The listener stays
            // registered, so later layout passes of the container refit the camera too.
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    // The same zero check as for the van marker, so bounds include only markers
                    // that were drawn.
                    if (!(parcelLatLng.latitude == 0 || parcelLatLng.longitude == 0)) {
                        builder.include(recipientMarkerOptions.getPosition());
                    }
                    builder.include(pdpMarkerOptions.getPosition());
                    LatLngBounds bounds = builder.build();
                    int padding = 120; // offset from edges of the map in pixels
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                    googleMap.b(cu);
                }
            });
        }
    }
    /**
     * Loads the parcel's current position with ParcelLocationLoader.loadFirstParcelLocation and
     * returns null on IO or JSON errors. loadParcelRoute reads the result through get(), and
     * onPostExecute does nothing.
     */
    private class GeocodeTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchDestination((String[]) params);
        }

        @Override
        protected void onPostExecute(Object locationOptional) {
            onDestinationFetched((LatLng) locationOptional);
        }

        protected LatLng fetchDestination(String... arguments) {
            LatLng geocodedLocation = null;
            try {
                geocodedLocation = ParcelLocationLoader.loadFirstParcelLocation(arguments[0]);
            } catch (IOException exception) {

                exception.printStackTrace();
            } catch (JSONException exception) {

                exception.printStackTrace();
            }

            return geocodedLocation;
        }

        protected void onDestinationFetched(LatLng location) {

        }
    }

    /**
     * Loads the parcel's destination with ParcelLocationLoader.loadFirstParcelDestination and
     * returns null on IO or JSON errors. Like GeocodeTask, its result is read through get().
     */
    private class CoordinatesTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchCoordinates((String[]) params);
        }

        @Override
        protected void onPostExecute(Object locationOptional) {
            onCoordinatesFetched((LatLng) locationOptional);
        }

        protected LatLng fetchCoordinates(String... arguments) {
            LatLng coordinates = null;
            try {
                coordinates = ParcelLocationLoader.loadFirstParcelDestination(arguments[0]);
            } catch (IOException exception) {
                exception.printStackTrace();
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
            return coordinates;
        }

        protected void onCoordinatesFetched(LatLng location) {

        }
    }

    /**
     * Called from the panel listener with the state name. ANCHORED re-pads the map and re-centers
     * it on the current marker. COLLAPSED removes the padding and, without live tracking, zooms
     * out.
     */
    public void onPanelStateChanged(String panelState){

         switch (panelState){
             case "ANCHORED":

                 // Map padding panel
                 final SupportMapFragment f = getMapFragment();
                 if (f != null ) {
                     View viewMapFrag = f.getView();
                     if (viewMapFrag != null) {
                         // Half the map height as bottom padding keeps the marker centered above
                         // the anchored panel.
                         int halfHeightPadding =  (int) (viewMapFrag.getHeight() * 0.5);

                         if(googleMap != null) {
                             googleMap.setPadding(0, 0, 0, halfHeightPadding);
                             locationIncompleteTextView.setPadding(0, 0, 0, halfHeightPadding);
                             if(currentMarker != null){
                                 LatLng latLng = currentMarker.getPosition();
                                 zoomLevel = 10;
                                 googleMap.b(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
                             }
                         }
                     } else {

                         if(googleMap != null){

                             googleMap.setPadding(0, 0, 0, panelHalfHeightPadding);
                             locationIncompleteTextView.setPadding(0, 0, 0, panelHalfHeightPadding);
                             if(currentMarker != null){
                                 LatLng latLng = currentMarker.getPosition();
                                 zoomLevel = 10;
                                 googleMap.b(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));

                             }
                         }
                     }
                 }
                 break;
             case "COLLAPSED":

                 // With live tracking, collapsing only clears the padding and leaves the camera
                 // where the live markers placed it.
                 if(liveTrackingActive){

                     if(googleMap != null){
                         googleMap.getUiSettings().b(true);
                         googleMap.setPadding(0, 0, 0, 0);
                         locationIncompleteTextView.setPadding(0, 0, 0, 0);
                         backLayout.setPadding(0, 0, 0, 0);
                     }

                 } else {

                     if(googleMap != null){
                         googleMap.getUiSettings().b(true);
                         googleMap.setPadding(0, 0, 0, 0);
                         locationIncompleteTextView.setPadding(0, 0, 0, 0);
                         backLayout.setPadding(0, 0, 0, 0);
                     }

                     if(routeDrawn){
                         // Example: allMapPoints with the event marker and a sender that failed to
                         // geocode has 2 entries but 1 located point, so fitMapToPoints leaves the
                         // camera as it is.
                         if(allMapPoints != null) {
                             if (allMapPoints.size() > 1) {
                                 fitMapToPoints(allMapPoints);
                             }
                         }
                     } else {
                         if(currentMarker != null){
                             LatLng latLng = currentMarker.getPosition();
                             // Without a route, the view zooms out to level 5 around the single
                             // event marker.
                             zoomLevel = 5;
                             googleMap.b(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
                         }
                     }
                 }
                 break;
         }
    }


    /** List-Adapter */
    private class EventListAdapter extends ArrayAdapter<ParcelEvent> {
        public EventListAdapter(ArrayList<ParcelEvent> events) {
            super(getActivity(), 0, events);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // If we weren't given a view, inflate one
            if (convertView == null) {
                // Recycled rows are reused, so every field below is set again for the new event.
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_event, null);
            }
            DeliveryDates deliveryDates = new DeliveryDates();
            // Configure the view for this event
            ParcelEvent event = getItem(position);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21 and later each row's transition name is the event timestamp.
                convertView.setTransitionName(event.getTimestamp());
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ((TextView) convertView.findViewById(R.id.event_list_item_date))
                        .setText(deliveryDates.formatDayMonth(event.getTimestamp(), context));
                ((TextView) convertView.findViewById(R.id.event_list_item_time))
                        .setText(deliveryDates.formatTime(event.getTimestamp(), context));
            } else {
                ((TextView) convertView.findViewById(R.id.event_list_item_date))
                        .setText(deliveryDates.formatDayMonth(event.getTimestamp(), context));
                ((TextView) convertView.findViewById(R.id.event_list_item_time))
                        .setText(deliveryDates.formatTime(event.getTimestamp(), context));
            }
            ((TextView) convertView.findViewById(R.id.event_list_item_statusMessageTextView))
                    .setText(event.getMessage());

            // Handle update of existing layout
            TextView locationTextView =
                    (TextView) convertView.findViewById(R.id.event_list_item_locationTextView);
            locationTextView.setTextColor((getActivity().getResources().getColor(R.color.grey)));
                // An empty location hides the text view. The literal "null" keeps it visible but
                // blank.
                if (event.getLocation().toLowerCase().equals("")) {
                    locationTextView.setVisibility(View.GONE);
                }
                else {
                    locationTextView.setVisibility(View.VISIBLE);
                    locationTextView.setText(event.getLocation());
                }
                if (event.getLocation().equals("null")) {
                    locationTextView.setText("");
                }

            ImageView eventIcon = (ImageView) convertView.findViewById(R.id.event_list_item_SymbolImageView_symbol);
            // The same eight symbols as the map markers pick the row icon. Any other symbol keeps
            // the icon the recycled row or the layout already had.
            if (event.getSymbol().equals("unknown")) {
                eventIcon.setImageResource(R.drawable.sym_unknown_128);
            }
            if (event.getSymbol().equals("data")) {
                eventIcon.setImageResource(R.drawable.sym_barcode_128);
            }
            if (event.getSymbol().equals("packstation")) {
                eventIcon.setImageResource(R.drawable.sym_to_do_bar_128);
            }

            if (event.getSymbol().equals("outlet")) {
                eventIcon.setImageResource(R.drawable.sym_shop_128);
            }
            if (event.getSymbol().equals("delivery")) {
                eventIcon.setImageResource(R.drawable.sym_transport_van_128);
            }
            if (event.getSymbol().equals("exception")) {
                eventIcon.setImageResource(R.drawable.sym_flash_on_128);
            }
            if (event.getSymbol().equals("transit")) {
                eventIcon.setImageResource(R.drawable.sym_box_128);
            }
            if (event.getSymbol().equals("delivered")) {
                eventIcon.setImageResource(R.drawable.sym_check_128);
            }
            return convertView;
        }
    }
}
