/*
 * Shows the premium upgrade screen and sells one in-app product through Google Play billing.
 * onCreate binds the Play billing service directly to fetch the live price, and it also starts an
 * IabHelper that checks owned items and later runs the purchase flow. The saved preference sets
 * the first button state, and both the inventory query and the purchase callback can switch the
 * screen to the thank-you state and record premium in preferences. A finished premium purchase
 * also sends a background GET carrying the user id. Purchase results must pass through
 * onActivityResult to reach the helper, and onDestroy disposes the helper and unbinds the service.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.c;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixbetia.parceltrack.exception.IabHelper;
import com.ixbetia.parceltrack.exception.IabResult;
import com.ixbetia.parceltrack.exception.Inventory;
import com.ixbetia.parceltrack.exception.Purchase;

import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class PremiumActivity extends c {

   /**
    * Starts true and is cleared only when helper setup reports failure. After that, both buy
    * buttons show a warning toast instead of launching the purchase flow.
    */
   boolean setupDone = true;

    /**
     * Set from the Play inventory or a finished purchase, unlike hasPremium, which comes from
     * stored preferences.
     */
    boolean isPremium = false;
    /**
     * Static, so the value read from preferences in onCreate is shared by every instance. It is
     * used by loadPrices, the inventory lookup and both purchase launches.
     */
    static String premiumSku = "premium";
    private TextView topButton;
    ServiceConnection billingConnection;
    /**
     * Starts as the price string resource and is replaced by the store's price once loadPrices
     * finds the premium product.
     */
    String price;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected. onDestroy unbinds only
     * while it is set.
     */
    IInAppBillingService billingService;
    private TextView premiumDescription;

    // Whether the stored preferences say the user has premium
    boolean hasPremium;

    // The helper object
    IabHelper helper;

    /**
     * activity and context both hold this instance, so the anonymous listeners below can reach it.
     */
    Activity activity;
    FirebaseAnalytics analytics;
    String logTag = "PremiumActivity";
    Context context;
    String sessionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_premium);

        activity = this;
        context = this;
        analytics = FirebaseAnalytics.getInstance(activity);

        // Preferences may override the product id under the key premium_type. Without that key,
        // the default id is kept.
        premiumSku = AppPreferences.getString(context, "premium_type", "premium");
        sessionId = ((ParcelTrackApplication)context.getApplicationContext()).getSessionId();
        ((ParcelTrackApplication)context.getApplicationContext()).setCurrentActivity(logTag);

        // Runs only when the analytics preference is enabled.
        if (AppPreferences.isAnalyticsEnabled(context)) {a.a.a.a.c.a(this, new com.a.a.a_2());}
        ((TextView) findViewById(R.id.premium_refer_text)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.premium_refer_button)).setVisibility(View.GONE);

        topButton = (Button) findViewById(R.id.premium_top_button);
        premiumDescription = (TextView) findViewById(R.id.premium_par3);
        price = context.getResources().getString(R.string.premium_price);
        topButton.setText(price);
        // Builds the text as par3a, a space, the price, then par3b with no space. For a price of
        // 2.99 this gives par3a + " 2.99" + par3b, so par3b must supply its own leading spacing.
        premiumDescription.setText(this.getResources().getString(R.string.premium_par3a) + " " + price + this.getResources().getString(R.string.premium_par3b));

        // When Play's billing service binds, the binder is wrapped and the live price is queried
        // at once. ServiceConnection callbacks run on the main thread, so loadPrices can update
        // views directly.
        billingConnection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
                billingService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                billingService = IInAppBillingService.Stub.asInterface(service);
                loadPrices();
            }

        };

        // Binding needs both the action and the explicit Play Store package, because newer Android
        // versions reject implicit service intents.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        context.bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);

        // The application's public key, assembled at runtime from pieces.
        String base64EncodedPublicKey = FirstKeyPart.get() +
                ParcelNewActivity.getApiToken() +
                ThirdKeyPart.get() +
                FourthKeyPart.get() +
                FifthKeyPart.get() +
                ParcelDetailsActivity.getDetailsToken() +
                LiveTrackingHowToActivity.getConfigToken()  +
                EighthKeyPart.get()  +
                NinthKeyPart.get()  +
                TenthKeyPart.get()  +
                EleventhKeyPart.get();
        // Create the helper with our context and the public key
        Log.d(logTag, "Creating IAB helper.");
        // The helper is built with the key assembled above, and every later purchase and inventory
        // call goes through it.
        helper = new IabHelper(this, base64EncodedPublicKey);

        // Debug logging as configured in the resources.
        helper.enableDebugLogging(Boolean.valueOf(getResources().getString(R.string.debug_logging)));

        // Start setup; the listener is called once setup completes.
        Log.d(logTag, "Starting setup.");
        // Setup is asynchronous. Its listener either marks setup as failed or goes straight on to
        // the inventory query, so inventoryListener runs only after a successful setup.
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.d(logTag, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    setupDone = false;
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (helper == null) return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(logTag, "Setup successful. Querying inventory.");
                helper.queryInventoryAsync(inventoryListener);
            }
        });

        // Only the stored string "1" counts as premium. Any other value, including the default
        // returned when the key is missing, leaves hasPremium false.
        if (AppPreferences.getString(this,"premium","null").equals("1")) {
            hasPremium = true;
        }

        // Premium users see only the non-clickable thank-you text. The top price button is hidden
        // and the lower button shrinks to wrap its text.
        if (hasPremium) {
            Log.d(logTag,"Preferences indicate that user has premium.");
            ((Button) findViewById(R.id.premium_top_button)).setVisibility(View.GONE);
            Button myButton = (Button) findViewById(R.id.premium_buy);
            myButton.setText(R.string.thanks_for_premium);
            myButton.setTypeface(null, Typeface.BOLD);
            myButton.setClickable(false);
            ViewGroup.LayoutParams layoutParams = myButton.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            myButton.setLayoutParams(layoutParams);
        } else {
            Log.d(logTag,"Preferences indicate that user does not have premium.");

            Button myButton = (Button) findViewById(R.id.premium_buy);
            myButton.setFocusable(true);

            myButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When offline, the warning dialog is shown and the isConnected check below
                    // skips the purchase, so an offline click only shows the dialog.
                    checkConnectionOrWarn(activity);

                    if (isConnected()) {
                        Log.d(logTag, "Upgrade button clicked; launching purchase flow for upgrade.");
                        com.a.a.a.a_2.c().a(new com.a.a.a.j("ParcelTrackPremium").a("Button","Lower").a("View","Activity"));
                        if (!setupDone) {
                            Toast.makeText(activity,R.string.warning_mhelper_premium,Toast.LENGTH_SHORT).show();
                        } else {
                            // Request code 10119 is what the helper later matches in
                            // onActivityResult, and the outcome is delivered to purchaseListener.
                            helper.launchPurchaseFlow(activity, premiumSku, 10119, purchaseListener, "");
                        }
                    }
                }
            });

            ((Button) findViewById(R.id.premium_top_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkConnectionOrWarn(activity);

                    if (isConnected()) {
                        Log.d(logTag, "Upgrade button clicked; launching purchase flow for upgrade.");
                        com.a.a.a.a_2.c().a(new com.a.a.a.j("ParcelTrackPremium").a("Button","Top").a("View","Activity"));
                        if (!setupDone) {
                            Toast.makeText(activity,R.string.warning_mhelper_premium,Toast.LENGTH_SHORT).show();
                        } else {
                            // Only the top button calls resetPendingOperation before launching.
                            // The lower button launches directly.
                            helper.resetPendingOperation();
                            helper.launchPurchaseFlow(activity, premiumSku, 10119, purchaseListener, "");
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends a GET and discards the response, always returning an empty string whether or not the
     * request succeeded. Exceptions are logged under the tag "Delete Parcel".
     */
    public static String fetchUrl(String url) {
        try {
            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(url);
            client.execute(get);} catch (Exception e) {
            Log.d("Delete Parcel",e.getLocalizedMessage());
        }
        return "";
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(logTag, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (helper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                reportError("Failed to query inventory: " + result);
                return;
            }

            Log.d(logTag, "Query inventory was successful.");

            // Do we have the premium upgrade?
            Purchase premiumPurchase = inventory.getPurchase(premiumSku);
            // isPremium is recomputed on every query and needs a purchase record for the current
            // premiumSku.
            isPremium = (premiumPurchase != null && verifyPurchase(premiumPurchase));

            if (isPremium) {
                Log.d(logTag, "GooglePlay indicates that user has premium.");
                ((Button) findViewById(R.id.premium_top_button)).setVisibility(View.GONE);
                Button myButton = (Button) findViewById(R.id.premium_buy);
                myButton.setText(R.string.thanks_for_premium);
                // Unlike the preference-based path in onCreate, this also colors the button
                // turquoise.
                myButton.setBackgroundColor(getResources().getColor(R.color.turqoise));
                myButton.setTypeface(null, Typeface.BOLD);
                myButton.setClickable(false);
                ViewGroup.LayoutParams layoutParams = myButton.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                myButton.setLayoutParams(layoutParams);
                // Preferences are written only when the key is absent, detected by the "null"
                // default, so an existing stored value is left as it is.
                if (AppPreferences.getString(activity, "premium", "null").equals("null")) {
                    Log.d(logTag, "Preferences updated to capture that user has premium.");
                    AppPreferences.setPremium(context);
                }
            }
            Log.d(logTag, "User is " + (isPremium ? "PREMIUM" : "NOT PREMIUM"));
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(logTag, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (helper == null) return;

            // Failed and rejected purchases are only logged, and the screen stays unchanged.
            if (result.isFailure()) {
                reportError("Error purchasing: " + result);
                return;
            }
            if (!verifyPurchase(purchase)) {
                reportError("Error purchasing. Authenticity verification failed.");
                return;
            }

            Log.d(logTag, "Purchase successful.");

            // Only a purchase of the current premiumSku updates the UI and preferences. Other
            // products pass through without any effect here.
            if (purchase.getSku().equals(premiumSku)) {
                // bought the premium upgrade
                Log.d(logTag, "Purchase is premium upgrade. Congratulating user.");
                com.a.a.a.a_2.c().a(new com.a.a.a.p().a("ParcelTrackPremium"));
                showAlert(getResources().getString(R.string.thanks_for_premium));
                isPremium = true;
                // isPremium was set just above, so this block always runs for the premium product.
                if (isPremium) {
                    AppPreferences.setPremium(context);
                    Log.d(logTag, "Preferences updated to capture that user just bought premium.");
                    String uid = AppPreferences.getUserId(getBaseContext());
                    // Fetch webpage that says user has just purchased premium.
                    String purchasedPremiumURL =  Uri
                            .parse("https://tracker.example/api/parceltrack/purchased_premium")
                            .buildUpon()
                            .appendQueryParameter("user_id", uid)
                            .build().toString();
                    // The GET runs on an AsyncTask because Android rejects network calls on the
                    // main thread. Its response is ignored.
                    new FetchUrlTask().execute(purchasedPremiumURL);
                    ((Button) findViewById(R.id.premium_top_button)).setVisibility(View.GONE);
                    Button myButton = (Button) findViewById(R.id.premium_buy);
                    myButton.setText(R.string.thanks_for_premium);
                    myButton.setBackgroundColor(getResources().getColor(R.color.turqoise));
                    myButton.setTypeface(null, Typeface.BOLD);
                    myButton.setClickable(false);
                    ViewGroup.LayoutParams layoutParams = myButton.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    myButton.setLayoutParams(layoutParams);
                }
            }
        }
    };

     /**
      * Moves fetchUrl off the main thread. The single URL argument is params[0], and the result is
      * not used.
      */
     private class FetchUrlTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return fetchUrl(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            //do nothing
        }
    }

    /**
     * Writes to the error log only and shows nothing to the user.
     */
    void reportError(String message) {
        Log.e("PremiumActivity", "**** TrivialDrive Error: " + message);
    }

    /**
     * Builder.show() already displays the dialog. It is then styled by DateUtils and shown again,
     * and it stays visible.
     */
    void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setNeutralButton("OK", null);
        Log.d(logTag, "Showing alert dialog: " + message);
        AlertDialog dialog = builder.show();
        DateUtils dateUtils = new DateUtils();
        dateUtils.styleAlertDialog(dialog);
        dialog.show();
    }

    boolean verifyPurchase(Purchase purchase) {
         String payload = purchase.getDeveloperPayload();
        // The payload is not checked; every purchase is accepted.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(logTag, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // After onDestroy has disposed the helper, results are dropped instead of passed on.
        if (helper == null) return;

        // Pass on the activity result to the helper for handling
        if (!helper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d(logTag, "onActivityResult handled by IABUtil.");
        }
    }

    @Override
    public void onDestroy() {
        // Disposing the helper and nulling it lets the async listeners, which check for null,
        // ignore callbacks that arrive after destruction.
        super.onDestroy();
        Log.d(logTag, "Destroying helper.");
        if (helper != null) {
            helper.dispose();
            helper = null;
        }
        // Unbinds only while the service is connected. After onServiceDisconnected has cleared
        // billingService, no unbind is attempted.
        if (billingService != null && billingConnection != null) {
            context.unbindService(billingConnection);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityPauseHandler.onActivityPaused(context);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.feedback, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        switch (id) {
            // The up button closes the screen with the same bottom-return animation that
            // onBackPressed uses.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.swap_in_bottom_return, R.anim.swap_out_bottom_return);
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Only shows the warning and never blocks by itself. Callers must also check isConnected to
     * decide whether to continue.
     */
    public void checkConnectionOrWarn(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connectionInfo = cm.getActiveNetworkInfo();
        if (connectionInfo == null || !connectionInfo.isConnected()) {
            showNoConnectionWarning(activity);
        }
    }

    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connectionInfo = cm.getActiveNetworkInfo();
        return connectionInfo != null && connectionInfo.isConnected();
    }

    public void showNoConnectionWarning(Activity activity) {
        AlertDialog.Builder bld = new AlertDialog.Builder(activity);
        String title = getString(R.string.no_connection_warning_title);
        String message = getString(R.string.no_connection_warning_parcel_list);

        if (title != null) {
            bld.setTitle(title);
        }
        bld.setMessage(message);
        bld.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling just closes the dialog, and the purchase is not retried.
                    dialog.cancel();
                }
            });
        bld.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The return animation is applied only while the application counts other open activities.
        if (((ParcelTrackApplication)context.getApplicationContext()).getOpenActivityCount() > 0) {
            overridePendingTransition(R.anim.swap_in_bottom_return, R.anim.swap_out_bottom_return);
        }
    }

    /**
     * Asks Play for the details of the single premium product and shows its localized price in the
     * top button and the description. It replaces the resource fallback set in onCreate.
     */
    private void loadPrices() {
        ArrayList<String> skuList = new ArrayList();
        skuList.add(premiumSku);
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList(
                "ITEM_ID_LIST", skuList);

        Bundle skuDetails = null;
        try {
            // API version 3 with type inapp requests one-time products. The ids are passed in the
            // Bundle under ITEM_ID_LIST.
            skuDetails = billingService.getSkuDetails(
                    3, context.getPackageName(), "inapp", querySkus);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        int response = skuDetails.getInt("RESPONSE_CODE");
        // A response code of zero is the billing API's success value. Any other code keeps the
        // fallback price.
        if (response == 0) {
            ArrayList<String> responseList
                    = skuDetails.getStringArrayList("DETAILS_LIST");

            // Each entry is a JSON string, and only productId and price are read. The entry whose
            // id matches premiumSku updates both views.
            for (String thisResponse : responseList) {
                JSONObject object = null;
                String sku = null;
                String price = null;
                try {
                    object = new JSONObject(thisResponse);
                    sku = object.getString("productId");
                    price = object.getString("price");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (sku.equals(premiumSku)) {
                    // The local price shadows the field here, so this.price is needed to store the
                    // store's value.
                    this.price = price;
                    topButton.setText(this.price);
                    premiumDescription.setText(this.getResources().getString(R.string.premium_par3a) + " " + this.price + this.getResources().getString(R.string.premium_par3b));
                }
            }
        }
    }
}
