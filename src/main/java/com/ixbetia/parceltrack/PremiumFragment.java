/*
 * Shows the premium upgrade screen: a swipeable pager of feature pages with page dots and a next
 * button, a price label, and buy and restore buttons backed by Google Play in-app billing.
 * onCreateView builds the pager from IntroPagerAdapter, binds the Play billing service to fetch
 * the localized price, and starts an IabHelper whose setup result gates purchases and restores. A
 * buy click launches the purchase flow, whose result returns through onActivityResult to
 * purchaseListener; a restore click queries the inventory into restoreListener. Both record
 * premium in AppPrefs, report it to the server and switch the layout to its premium-active state;
 * y() releases the helper and the service binding.
 */
package com.ixbetia.parceltrack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixbetia.parceltrack.exception.IabHelper;
import com.ixbetia.parceltrack.exception.IabResult;
import com.ixbetia.parceltrack.exception.Inventory;
import com.ixbetia.parceltrack.exception.Purchase;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

// Fragment that shows the premium slider UI

public class PremiumFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * activity, context and hostActivity all hold the same getActivity() result taken in
     * onCreateView and are used interchangeably below.
     */
    Activity activity;
    Activity hostActivity;
    Context context;
    View rootView;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected; loadPremiumPrice and y()
     * both depend on that.
     */
    IInAppBillingService billingService;
    ServiceConnection billingConnection;
    /**
     * Starts as a price string resource and is replaced by the Play Store price once
     * loadPremiumPrice reads it.
     */
    String priceText;
    String userKey;

    /**
     * Static, so it is shared by all instances; onCreateView overwrites it from the premium_type
     * preference, and it selects the fallback price text, the item bought and the item matched in
     * purchaseListener.
     */
    static String premium_sku = "premium";
    /**
     * The restore query always checks this item and premium_expensive, whichever value premium_sku
     * currently holds.
     */
    static String default_premium_sku = "premium";
    FirebaseAnalytics analytics;

    IabHelper iabHelper;
    /**
     * Only a failed IabHelper setup sets this false; the buy and restore clicks then show a
     * warning toast instead of calling the helper.
     */
    boolean setupSuccessful = true;
    boolean premiumOwned = false;
    /**
     * Request code for a result that only shows a thank-you toast; purchases use request code
     * 10119, so the two results are told apart.
     */
    Integer thanksRequestCode = 10;

    boolean isPremium;

    String tag = "PremiumSliderFragment";
    private ViewPager pager;
    private LinearLayout dotsLayout;
    private ImageButton nextButton;
    /**
     * Set from adapter.getCount() in addPageDots and matches the length of dotViews, one dot per
     * page.
     */
    private int pageCount;
    private ImageView[] dotViews;
    private IntroPagerAdapter adapter;
    private TextView priceLabel;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        activity = getActivity();
        context = getActivity();
        hostActivity = getActivity();

        // Reads the item id to sell on every view creation, defaulting to premium_expensive when
        // the preference is unset.
        premium_sku = AppPrefs.getPreference(context, "premium_type", "premium_expensive");

        userKey = ((ParcelTrackApplication) context.getApplicationContext()).getUserKey();

        analytics = FirebaseAnalytics.getInstance(hostActivity);
        analytics.setAnalyticsCollectionEnabled(true);

        rootView = inflater.inflate(R.layout.fragment_premium_slider, container, false);
        ImageButton nextBtn = (ImageButton) rootView.findViewById(R.id.btn_next);
        ImageButton finishBtn = (ImageButton) rootView.findViewById(R.id.btn_finish);
        // API 21 and later get the vector arrow, older versions a bitmap arrow, for both the next
        // and finish buttons.
        if (Build.VERSION.SDK_INT >= 21 ) {
            nextBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_keyboard_arrow_right_vec));
            finishBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_keyboard_arrow_right_vec));
        } else {
            nextBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_right_16));
            finishBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_right_16));
        }


        // clear feedback badge
        ((MainActivity) hostActivity).clearFeedbackBadge();
        // A value of "1" means the badge is showing; writing "null" back makes this branch run
        // only once, and the drawer icon and badge in MainActivity are reset with it.
        String showPremiumBadge = AppPrefs.getPreference(hostActivity, "show_premium_badge", "null");
        if (showPremiumBadge.equals("1")) {
            // hide premium badge
            AppPrefs.setPreference(hostActivity, "show_premium_badge", "null");
            ((MainActivity) getActivity()).s_().a(true);
            ((MainActivity) getActivity()).s_().a(R.drawable.menu_drawer_white);

            ((MainActivity) getActivity()).hidePremiumBadge();
        }


        priceLabel = (TextView) rootView.findViewById(R.id.premium_par3);

        // The fallback price comes from resources and depends on premium_sku, e.g.
        // premium_expensive uses premium_price_expensive; the live price from loadPremiumPrice
        // replaces it later.
        priceText = context.getResources().getString(R.string.premium_price);
        if (premium_sku.equals("premium_expensive")) {
            priceText = context.getResources().getString(R.string.premium_price_expensive);
        }
        priceLabel.setText(getResources().getString(R.string.premium_par3) + " " + priceText);

        pager = (ViewPager) rootView.findViewById(R.id.pager_introduction);
        nextButton = (ImageButton) rootView.findViewById(R.id.btn_next);
        dotsLayout = (LinearLayout) rootView.findViewById(R.id.viewPagerCountDots);


        nextButton.setOnClickListener(this);


        // The adapter must be set before addPageDots, which sizes the dots from its count; this
        // fragment listens to page changes to move the selected dot.
        adapter = new IntroPagerAdapter(p());
        pager.setAdapter(adapter);
        pager.setCurrentItem(0);
        pager.setOnPageChangeListener(this);

        addPageDots();


        // init billing service
        billingConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                billingService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The service is only stored and the price only loaded when r() is true at
                // connection time.
                if (r()) {
                    billingService = IInAppBillingService.Stub.asInterface(service);
                    loadPremiumPrice();
                }
            }
        };
        // Bind intents must be explicit on Android 5 and later, so the Play Store package is set;
        // BIND_AUTO_CREATE starts the service if needed.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        context.bindService(intent, billingConnection, Context.BIND_AUTO_CREATE);


        // get the public key
        String base64EncodedPublicKey = TrackingSummary.getPublicKey() +
                ParcelNewActivity.getApiToken() + ParcelFilter.getApiKey() +
                NotificationHelper.getPublicKey() + SyncScheduler.getEncodedValue() +
                ParcelDetailsActivity.getApiToken() + LiveTrackingHowToActivity.getConfigToken() +
                ColorTheme.getSecretValue() + UrlBuilder.getStaticValue() +
                DateFormatter.getFormatKey() + ParcelSorter.getPublicKey();

        // setup IAB Helper
        Log.d("PremiumFragment", "Creating IAB helper.");
        // The key handed to the helper is the concatenation of the getter values above in exactly
        // that order; changing the order or any part changes the key.
        iabHelper = new IabHelper(getActivity(), base64EncodedPublicKey);

        // enable debug logging
        Boolean enableDebugLogging = Boolean.valueOf(getResources().getString(R.string.debug_logging));
        // Whether the helper logs verbosely comes from the debug_logging string resource, parsed
        // as a boolean.
        iabHelper.enableDebugLogging(enableDebugLogging);


        // run on setup complete

        Log.d("PremiumFragment", "Starting setup.");
        // Setup finishes asynchronously; a failed result sets setupSuccessful false, which the buy
        // and restore clicks check before using the helper.
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d("PremiumFragment", "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    setupSuccessful = false;
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (iabHelper == null) return;

                // IAB is fully set up.
                Log.d("PremiumFragment", "Setup successful. Querying inventory.");
            }
        });


        // check the preference, does user already have premium?
        isPremium = AppPrefs.isPremium(context);

        // The saved preference decides the first state: premium users get the thank-you button
        // with no click handlers, others get buy and restore handlers.
        if (isPremium) {
            // show "premium thanks" button if user already has premium
            Log.d("PremiumFragment", "Preferences indicate that user has premium.");
            showPremiumActive(rootView);
        } else {
            // add button click information to my listener
            Log.d("PremiumFragment", "Preferences indicate that user does not have premium.");
            Button upgradeButton = (Button) rootView.findViewById(R.id.premium_buy);
            upgradeButton.setFocusable(true);
            upgradeButton.setOnClickListener( new View.OnClickListener() {
                public void onClick(View arg0) {

                    // check on network connectivity
                    checkNetwork(activity);
                    // checkNetwork already showed the no-connection dialog when offline; this
                    // repeats the same test so an offline click ends after that dialog.
                    if (isNetworkAvailable()) {

                        // send information about button click to firebase
                        String eventString = "PremiumBuyClicked_" + userKey;
                        // Two events are logged per click, one keyed by user only and one by user
                        // and the current premium_sku.
                        analytics.logEvent(eventString, new Bundle());
                        String eventStringWithSku = "PremiumBuyClicked_" + userKey + "_" + premium_sku;
                        analytics.logEvent(eventStringWithSku, new Bundle());

                        // google iab

                        Log.d("PremiumFragment", "Upgrade button clicked; launching purchase flow for upgrade.");
                        Log.d("PremiumFragment", eventString);
                        Answers.getInstance().logCustom(
                                new CustomEvent("ParcelTrackPremium")
                                        .putCustomAttribute("Button", "Lower")
                                        .putCustomAttribute("View", "Fragment"));

                        // Call the "launchPurchaseFlow" method of the iabHelper instance.
                        // In the arguments, pass in the activity that needs to be notified,
                        // the identifier of the product to purchase, a request code,
                        // the listener, and an empty extraData parameter.

                        // premium
                        if (!setupSuccessful) {
                            Toast.makeText(activity, R.string.warning_mhelper_premium, Toast.LENGTH_SHORT).show();

                        } else {
                            // flagEndAsync is called before each new helper operation, here and
                            // before the restore query.
                            iabHelper.flagEndAsync();
                            // The purchase result arrives through onActivityResult with request
                            // code 10119, where handleActivityResult passes it on to
                            // purchaseListener.
                            iabHelper.launchPurchaseFlow(getActivity(), premium_sku, 10119, purchaseListener, "");

                        }

                    }
                }
            });

            Button restoreButton = (Button) rootView.findViewById(R.id.premium_restore);
            restoreButton.setOnClickListener( new View.OnClickListener() {
                public void onClick(View arg0) {
                    // check on network connectivity
                    checkNetwork(activity);
                    if (isNetworkAvailable()) {
                        if (!setupSuccessful) {
                            Toast.makeText(activity, R.string.warning_mhelper_premium, Toast.LENGTH_SHORT).show();
                        } else {
                            if (iabHelper != null) iabHelper.flagEndAsync();
                            // The owned items arrive in restoreListener, which decides between the
                            // restore success and failure messages.
                            iabHelper.queryInventoryAsync(restoreListener);
                        }
                    }
                }
            });
        }

        return rootView;
    }


    private void addPageDots() {

        // One dot per page; with five pages from IntroPagerAdapter, five ImageViews are added in
        // order to dotsLayout.
        pageCount = adapter.getCount();
        dotViews = new ImageView[pageCount];

        for (int i = 0; i < pageCount; i++) {

            dotViews[i] = new ImageView(getActivity());
            dotViews[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            // Layout margins are given in raw pixels, not dp.
            params.setMargins(4, 0, 4, 0);

            dotsLayout.addView(dotViews[i], params);

        }

        // The page change listener is registered after setCurrentItem(0), so the first dot is
        // marked selected here rather than by onPageSelected.
        dotViews[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_next:
                // From page 1 this moves to page 2; onPageSelected hides this button on the last
                // page.
                pager.setCurrentItem((pager.getCurrentItem() < pageCount) ? pager.getCurrentItem() + 1 : 0);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }


    @Override
    public void onPageSelected(int position) {

        // All dots are reset first so exactly one shows selected afterwards; position indexes
        // dotViews directly and is below pageCount.
        for (int i = 0; i < pageCount; i++) {
            dotViews[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
        }

        dotViews[position].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));


        // With pageCount 5, position 4 hides the next button and any other position shows it
        // again.
        if (position + 1 == pageCount) {
            nextButton.setVisibility(View.GONE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // This toast is independent of billing; the same result is still passed on to the helper
        // below.
        if (requestCode == thanksRequestCode && resultCode == Activity.RESULT_OK) {
            Toast.makeText(context, "Danke fuers Weitererzaehlen! Du hoerst von uns, sobald Premium freigeschaltet wurde.", Toast.LENGTH_LONG).show();
        }

        Log.d("PremiumFragment", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Once y() has disposed the helper, results return here without reaching the helper or
        // super.
        if (iabHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d("PremiumFragment", "onActivityResult handled by IABUtil.");
        }
    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener purchaseListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d("PremiumFragment", "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (iabHelper == null) return;

            // Failed and unverified purchases are only logged; the screen and preferences stay
            // unchanged.
            if (result.isFailure()) {
                logError("Error purchasing: " + result);
                return;
            }
            if (!isPurchaseVerified(purchase)) {
                logError("Error purchasing. Authenticity verification failed.");
                return;
            }

            Log.d("PremiumFragment", "Purchase successful.");

            // Only the item currently in premium_sku counts; a purchase of any other item leaves
            // the preferences untouched.
            if (purchase.getSku().equals(premium_sku)) {
                // premium purchased!
                AppPrefs.setPremium(context);
                Log.d("PremiumFragment", "Preferences updated to capture that user just bought premium.");

                String userId = AppPrefs.getUserId(activity);
                Log.d("PremiumFragment", "Purchase is premium upgrade. Congratulating user.");
                showAlert(getResources().getString(R.string.thanks_for_premium));

                Log.d("PremiumFragment", "Firebase informed about purchase.");
                // also send to our own server ....
                Log.d("PremiumFragment", "Premium Purchase posted to parceltrack server.");
                // The user id read before the alert is sent with the server notice.
                AppPrefs.sendPremiumPurchased(context, userId);


                // present the completed "thank you" ui button
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View view = inflater.inflate(R.layout.fragment_premium, null);
                showPremiumActive(view);


            }
        }
    };


    // Callback for listing purchases when restoring premium
    IabHelper.QueryInventoryFinishedListener restoreListener
            = new IabHelper.QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d("PremiumFragment", "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (iabHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                logError("Failed to query inventory: " + result);
                return;
            }

            Log.d("PremiumFragment", "Query inventory was successful.");

            // Check for premium items we own.
            Purchase premiumPurchase = inventory.getPurchase(default_premium_sku);
            // A missing purchase, or one that fails isPurchaseVerified, counts as not owned.
            boolean premiumPurchaseOwned = (premiumPurchase != null && isPurchaseVerified(premiumPurchase));

            Purchase premiumExpensivePurchase = inventory.getPurchase("premium_expensive");
            boolean premiumExpensivePurchaseOwned = (premiumExpensivePurchase != null && isPurchaseVerified(premiumExpensivePurchase));

            // Owning either item is enough, e.g. a purchase of premium restores even when
            // premium_sku is premium_expensive.
            premiumOwned = (premiumPurchaseOwned || premiumExpensivePurchaseOwned);

            if (premiumOwned) {
                // premium is owned, congratulate!
                Log.d("PremiumFragment", "GooglePlay indicates that user has premium.");

                // show user the premium state
                showPremiumActive(rootView);


                // is premium already active?
                isPremium = AppPrefs.isPremium(context);
                // Preferences are written, the server notified and the success alert shown only
                // when the saved state was not premium yet, so a repeated restore only refreshes
                // the layout.
                if (! isPremium) {
                    String userId = AppPrefs.getUserId(context);

                    // set preference that user has premium:
                    AppPrefs.setPremium(context);

                    // save premium purchase to server
                    AppPrefs.sendPremiumPurchased(context, userId);

                    // tell user
                    showAlert(getResources().getString(R.string.premium_restore_success));
                }

            } else {
                // restoring premium failed
                showAlert(getResources().getString(R.string.premium_restore_failure));
            }

            Log.d("PremiumFragment", "User is " + (premiumOwned ? "PREMIUM" : "NOT PREMIUM"));
        }
    };



    /**
     * Both purchaseListener and restoreListener reject any purchase for which this returns false.
     */
    boolean isPurchaseVerified(Purchase purchase) {
        String payload = purchase.getDeveloperPayload();
        boolean verified = true;

        // The developer payload is read but not checked, so every purchase counts as verified.

        return verified;
    }

    @Override
    public void y() {
        // Disposing the helper and nulling the field makes pending listener callbacks and
        // onActivityResult return early.
        super.y();
        Log.d("PremiumFragment", "Destroying helper.");
        if (iabHelper != null) {
            iabHelper.dispose();
            iabHelper = null;
        }

        // The service is only unbound while billingService is set, that is after a connection that
        // has not reported a disconnect.
        if (billingService != null && billingConnection != null) {
            context.unbindService(billingConnection);
        }
    }

    void logError(String error) {
        Log.e("PremiumFragment", "**** TrivialDrive Error: " + error);
    }

    // called to show to user that something went right
    void showAlert(String alertString) {
        // Builds a dialog whose single OK button dismisses it; DeliveryDates styles it after it is
        // shown.
        final AlertDialog.Builder bld = new AlertDialog.Builder(activity);
        bld.setMessage(alertString);
        bld.setNeutralButton("OK", null);
        Log.d("PremiumFragment", "Showing alert dialog: " + alertString);
        AlertDialog dialog = bld.show();
        DeliveryDates df = new DeliveryDates();
        df.styleAlertDialog(dialog);
        dialog.show();
    }

    /*
   * Checks to see if we have network connectivity & shows popup if no.
   */
    public void checkNetwork(Activity activity) {
        // Get the Connectivity Manager
        final Context context = getActivity();
        // With no attached activity ni stays null, so the connection is treated as missing and the
        // dialog is shown.
        ConnectivityManager cm = null;
        NetworkInfo ni = null;
        if (context != null) {
            cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            ni = cm.getActiveNetworkInfo();
        }
        // If there is a network problem, inform the user
        if (ni == null || !ni.isConnected()) {
            showNoConnectionDialog(activity);
        }
    }

    /**
     * Same test as checkNetwork without the dialog; it returns false when the fragment has no
     * activity.
     */
    public boolean isNetworkAvailable() {
        final Context context = getActivity();
        ConnectivityManager cm = null;
        NetworkInfo ni = null;
        if (context != null) {
            cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            ni = cm.getActiveNetworkInfo();
        }
        // True only when there is a connected network
        return ni != null && ni.isConnected();
    }

    /*
     * Notifies the user that there is no network connection
     */
    public void showNoConnectionDialog(Activity activity) {

        // Show the no connection dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String noConnectionTitle = getString(R.string.no_connection_warning_title);
        String noConnectionMessage = getString(R.string.no_connection_warning_parcel_list);

        // The title is only set when the string is non-null; the message and OK button are always
        // set.
        if (noConnectionTitle != null) {
            builder.setTitle(noConnectionTitle);
        }
        builder.setMessage(noConnectionMessage);
        builder.setPositiveButton(getResources().getString(R.string.ok_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // The OK button only cancels the dialog and triggers nothing else.
                dialog.cancel();
            }
        });
        builder.show();
    }

    /*
 * Loads in the price of the premium item for the current user's Google Play Store
 */
    private void loadPremiumPrice() {
        // Runs from onServiceConnected right after billingService is set, which is its only
        // caller.
        if (r()) {
            // load sku info from Google:
            ArrayList<String> skuList = new ArrayList<String>();
            // Asks for just the current premium_sku, using billing API version 3 and the in-app
            // item type.
            skuList.add(premium_sku);
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

            Bundle skuDetails = null;
            try {
                skuDetails = billingService.getSkuDetails(3, context.getPackageName(), "inapp", querySkus);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // check for result
            int response = skuDetails.getInt("RESPONSE_CODE");
            // Response code 0 means success in the Play billing service; any other code leaves the
            // fallback price shown.
            if (response == 0) {
                ArrayList<String> responseList
                        = skuDetails.getStringArrayList("DETAILS_LIST");
                // Each DETAILS_LIST entry is a JSON object whose productId and price are read;
                // only the entry for premium_sku updates priceText and priceLabel.
                for (String responseLine : responseList) {
                    JSONObject object = null;
                    String sku = null;
                    String price = null;
                    try {
                        object = new JSONObject(responseLine);
                        sku = object.getString("productId");
                        price = object.getString("price");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (sku.equals(premium_sku)) {
                        priceText = price;
                        priceLabel.setText(getResources().getString(R.string.premium_par3) + " " + priceText);
                    }

                }
            }
        }
    }

    /*
 * Shows the premium "thanks" state in the given layout
 */
    private void showPremiumActive(View rootView) {
        // Works on whatever layout it is given, which must contain the buy button, restore button
        // and price text ids.
        Button upgradeButton = (Button) rootView.findViewById(R.id.premium_buy);
        Button restoreButton = (Button) rootView.findViewById(R.id.premium_restore);
        TextView priceTextView = (TextView) rootView.findViewById(R.id.premium_par3);

        restoreButton.setVisibility(View.GONE);
        upgradeButton.setText(R.string.thanks_for_premium);
        upgradeButton.setBackgroundColor(getResources().getColor(R.color.turqoise));
        upgradeButton.setTypeface(null, Typeface.BOLD);
        // The button is made unclickable so the thank-you state cannot start another purchase.
        upgradeButton.setClickable(false);

        // reset the button height to wrap_content
        ViewGroup.LayoutParams params = upgradeButton.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        upgradeButton.setLayoutParams(params);

        // hide the price paragraph next to upgradeButton
        priceTextView.setVisibility(View.INVISIBLE);
    }


}
