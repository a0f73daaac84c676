/*
 * Shows a paged premium-feature slider with dot indicators and a buy button, and runs the in-app
 * purchase of the premium SKU. onCreate picks the SKU from preferences and sets a fallback price.
 * It then builds the pager and dots, binds the Play billing service (its connection triggers
 * loadPrices to replace the price with the store's) and starts an asynchronous IabHelper setup.
 * The buy button launches the purchase flow through that helper, and onActivityResult hands
 * results to the helper, which reports back through purchaseListener. Every path that finds
 * premium ends in showPremiumState, and onDestroy disposes the helper and unbinds the service.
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
import android.support.v4.view.ViewPager;
import android.support.v7.app.c;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixbetia.parceltrack.exception.IabHelper;
import com.ixbetia.parceltrack.exception.IabResult;
import com.ixbetia.parceltrack.exception.Inventory;
import com.ixbetia.parceltrack.exception.Purchase;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PremiumSliderActivity extends c implements ViewPager.OnPageChangeListener, View.OnClickListener {

	/**
	 * hostActivity, appContext and thisActivity all hold this same instance, set in onCreate; call
	 * sites just use different names for it.
	 */
	Activity hostActivity;
	Context appContext;
	Activity thisActivity;
	private ViewPager pager;
	private PremiumSliderAdapter adapter;
	private ImageButton nextButton;
	private LinearLayout dotsLayout;
	private ImageView[] dots;
	/**
	 * Set by setupDots from the adapter count; onClick and onPageSelected rely on it matching
	 * dots.length.
	 */
	private int pageCount;
	private TextView priceText;
	/**
	 * Starts true and only turns false when IabHelper setup reports failure, so a buy click made
	 * before setup finishes still takes the purchase branch.
	 */
	boolean setupOk = true;
	IabHelper billingHelper;
	boolean isPremium = false;
	boolean hasPremium;
	/**
	 * Request code checked in onActivityResult for the referral result; the purchase flow uses
	 * 10119 instead, which keeps the two apart.
	 */
	Integer requestCode = 10;
	String activityTag = "PremiumSliderActivity";
	private static final String TAG = "PremiumFragment";
	FirebaseAnalytics analytics;
	IInAppBillingService billingService;
	ServiceConnection billingConnection;
	String price;
	/**
	 * Static, so the value chosen in the latest onCreate is shared by every instance and both
	 * listeners; loadPrices, the inventory check and the purchase check all compare against it.
	 */
	static String premiumSku = "premium";
	/**
	 * Index of the page shown first; setupDots also uses it to index dots, so it must be below the
	 * adapter's page count.
	 */
	int startPage;
	String source;
	Boolean startedFromWidget = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_premium_slider);

		Button restoreButton = (Button) findViewById(R.id.premium_restore);
		restoreButton.setVisibility(View.GONE);

		ImageButton nextArrow = (ImageButton) findViewById(R.id.btn_next);
		ImageButton finishButton = (ImageButton) findViewById(R.id.btn_finish);

		if(Build.VERSION.SDK_INT >= 21) {
			nextArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_keyboard_arrow_right_vec));
			finishButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_keyboard_arrow_right_vec));
		} else {
			nextArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_right_16));
			finishButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_right_16));
		}
		
		hostActivity = this;
		appContext = this;
		thisActivity = this;

		// With no stored "premium_type" the SKU becomes "premium_expensive", replacing the static
		// default "premium".
		premiumSku = ParcelTrackApi.getPreference(appContext, "premium_type", "premium_expensive");

		analytics = FirebaseAnalytics.getInstance(thisActivity);
		analytics.setAnalyticsCollectionEnabled(true);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Bundle.getInt returns 0 when the key is absent, so an intent with extras but no page
			// key starts at the first page.
			startPage = extras.getInt("feature_to_start_with_in_slider");
			startedFromWidget = extras.getBoolean("started_from_widget");
		} else {
			startPage = 0;
		}

		source = ((ParcelTrackApplication) appContext.getApplicationContext()).getEntryPoint();
		// A widget launch overrides the entry point the application recorded, so the analytics
		// events below get the suffix "_Widget".
		if (startedFromWidget) {
			source = "Widget";
		}

		// The badge flag is one-shot: resetting it to "null" here means only the first opening
		// after it was set runs the two calls below.
		if (ParcelTrackApi.getPreference(thisActivity, "show_premium_badge", "null").equals("1")){
			ParcelTrackApi.setPreference(thisActivity, "show_premium_badge", "null");
			s_().a(true);
			s_().a(R.drawable.menu_drawer_white);
		}

		priceText = (TextView) findViewById(R.id.premium_par3);
		price = appContext.getResources().getString(R.string.premium_price);
		// Fallback price from resources, shown until loadPrices gets the store price; e.g. with
		// the default SKU "premium_expensive" the label reads the premium_par3 text plus the
		// premium_price_expensive string.
		if(premiumSku.equals("premium_expensive")) {
			price = appContext.getResources().getString(R.string.premium_price_expensive);
		}

		priceText.setText(getResources().getString(R.string.premium_par3) + " " + price);

		pager = (ViewPager)findViewById(R.id.pager_introduction);
		nextButton = (ImageButton)findViewById(R.id.btn_next);
		dotsLayout = (LinearLayout)findViewById(R.id.viewPagerCountDots);
		nextButton.setOnClickListener(this);
		adapter = new PremiumSliderAdapter(f());
		pager.setAdapter(adapter);
		// Set before setupDots so the dot at startPage is the one drawn as selected; the page
		// listener is attached only afterwards.
		pager.setCurrentItem(startPage);
		pager.setOnPageChangeListener(this);

		setupDots();

		// Connection to the Play billing service, used here only for the price lookup; the
		// purchase itself goes through billingHelper. billingService stays null until connected
		// and becomes null again after a disconnect.
		billingConnection = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
				billingService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				billingService = IInAppBillingService.Stub.asInterface(service);
				loadPrices();
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// Binding is asynchronous: loadPrices runs later from onServiceConnected, not during
		// onCreate.
		appContext.bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);

		// the billing public key is assembled from segments spread over several classes
		String obskuredKey =
				ParcelListFragment.getKeySegment() +
						ParcelNewActivity.getKeySegment() +
						AppWidgetHelper.getKeySegment() +
						PublicKeyHolder.getKeySegment() +
						TripleFragmentActivity.getKeySegment() +
						ParcelDetailsActivity.getKeySegment() +
						LiveTrackingHowToActivity.getKeySegment() +
						ParcelLocationLoader.getKeySegment() +
						ResultCodeReceiver.getKeySegment() +
						Ids.getKeySegment() +
						TokenRegistrationTask.getKeySegment();

		Log.d(TAG, "Creating IAB helper.");
		// The segments above are joined in that exact order, so reordering them changes the key
		// handed to the helper.
		billingHelper = new IabHelper(this, obskuredKey);
		billingHelper.enableDebugLogging(Boolean.valueOf(getResources().getString(R.string.debug_logging)));
		Log.d(TAG, "Starting setup.");
		
		// The only state this callback leaves behind is setupOk, which the buy button reads.
		billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			
			@Override
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				if (!result.isSuccess()) {
					setupOk = false;
					return;
				}

				// onDestroy sets billingHelper to null, so a callback arriving after destruction
				// stops here.
				if (billingHelper == null) {
					return;
				}
				Log.d(TAG, "Setup successful.");
			}
		});

		// is the user already premium?
		hasPremium = ParcelTrackApi.isPremium(appContext);

		// When preferences already mark premium, the buy button is restyled and never gets a click
		// listener.
		if (hasPremium) {
			Log.d(TAG, "Preferences indicate that user has premium.");
			showPremiumState();
		}
		else {
			Log.d(TAG, "Preferences indicate that user does not have premium.");
			Button buyButton = (Button) findViewById(R.id.premium_buy);
			buyButton.setFocusable(true);
			buyButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// Shows the dialog when offline, and the check below then aborts the click, so
					// no analytics event or purchase happens without a network.
					showNoConnectionIfOffline(hostActivity);
					if (!isNetworkConnected()) {
						return;
					}
					String payload = "";
					// e.g. source "Widget" and SKU "premium_expensive" log
					// "PremiumBuyClicked_Widget" and "PremiumBuyClicked_Widget_premium_expensive".
					String eventName = "PremiumBuyClicked_" + source;
					analytics.logEvent(eventName, new Bundle());

					String skuEventName = "PremiumBuyClicked_" + source + "_" + premiumSku;
					analytics.logEvent(skuEventName, new Bundle());

					Log.d(TAG, "Upgrade button clicked; launching purchase flow for upgrade.");
					Log.d(TAG, eventName);

					com.a.a.a.a_2.c().a(new com.a.a.a.j("ParcelTrackPremium").a("Button","Lower").a("View","Fragment"));

					if (!setupOk) {
						Toast.makeText(hostActivity, R.string.warning_mhelper_premium, Toast.LENGTH_SHORT).show();
						return;
					} else {
						billingHelper.endAsyncOperation();
						// The result comes back through this activity's onActivityResult with code
						// 10119, goes to the helper, and ends in purchaseListener.
						billingHelper.launchPurchaseFlow(thisActivity, premiumSku, 10119, purchaseListener, payload);
					}
				}
			});
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.feedback, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up navigation closes the activity with the bottom-return animation; other items go to
		// the superclass and return its answer.
		if (item.getItemId() == android.R.id.home) {
			this.finish();
			overridePendingTransition(R.anim.swap_in_bottom_return, R.anim.swap_out_bottom_return);
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	private void setupDots() {
		pageCount = adapter.getCount();
		dots = new ImageView[pageCount];

		// One unselected dot per page, with 4 pixel margins left and right.
		for(int i = 0; i < pageCount; i++) {

			dots[i] = new ImageView(this);
			dots[i].setImageDrawable(
					getResources().getDrawable(R.drawable.nonselecteditem_dot));

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			params.setMargins(4, 0, 4, 0);

			dotsLayout.addView(dots[i], params);

		}

		// Marks the initial page by hand, because the page listener is not attached when the pager
		// moves to startPage.
		dots[startPage].setImageDrawable(
				getResources().getDrawable(R.drawable.selecteditem_dot));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_next:
				// Moves one page forward; e.g. on index 1 of 4 pages it goes to index 2.
				// onPageSelected hides this button on the last page.
				pager.setCurrentItem(pager.getCurrentItem() < pageCount ? pager.getCurrentItem() + 1 : 0);
		}
	}

	@Override
	public void onPageScrolled(int pos, float posOffset, int posOffsetPX) {

	}

	@Override
	public void onPageSelected(int pos) {
		// Resets every dot and then highlights pos, so exactly one dot is selected.
		for(int i = 0; i< pageCount; i++) {
			dots[i].setImageDrawable(
					getResources().getDrawable(R.drawable.nonselecteditem_dot));
		}

		dots[pos].setImageDrawable(
				getResources().getDrawable(R.drawable.selecteditem_dot));

		// e.g. with 4 pages, selecting index 3 hides the next button, and any earlier index shows
		// it again.
		if(pos + 1 == pageCount) {
			nextButton.setVisibility(View.GONE);
		} else {
			nextButton.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}
	
	@Override
	public void onActivityResult(int requestCode2, int resultCode, Intent data) {

		// Needs both the referral code 10 and RESULT_OK; after the toast the result still goes on
		// to billingHelper below.
		if (requestCode2 == requestCode && resultCode == Activity.RESULT_OK) {
			// result of the referral request
			Toast.makeText(appContext, "Danke fuers Weitererzaehlen! Du hoerst von uns, sobald Premium freigeschaltet wurde.",Toast.LENGTH_LONG).show();
		}
		Log.d(TAG,"onActivityResult(" + requestCode2 + "," + resultCode + "," + data);
		// Pass on the activity result to the helper for handling
		if (billingHelper == null) return;
		// Results the helper does not handle go to the default Activity handling.
		if (!billingHelper.handleActivityResult(requestCode2, resultCode, data)) {

			// not handled by the billing helper
			super.onActivityResult(requestCode2, resultCode, data);
			
		} else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
	}

	// reads the developer payload but accepts every purchase
	boolean verifyPurchase(Purchase purchase) {
		String payload = purchase.getDeveloperPayload();

		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "Destroying helper.");
		// Disposing and nulling the helper makes the listeners' null checks stop late callbacks.
		if (billingHelper != null) {
			billingHelper.dispose();
			billingHelper = null;
		}
		// Unbinds only while connected; after a service disconnect billingService is null and
		// nothing is unbound.
		if (billingService != null && billingConnection != null) {
			appContext.unbindService(billingConnection);
		}
	}

	// Callback for when an inventory query is finished
	IabHelper.QueryInventoryFinishedListener gotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			if (billingHelper == null) return;

			if (result.isFailure()) {
				logError("Failed to query inventory: " + result);
				return;
			}

			Log.d(TAG, "Query inventory was successful.");

			// Premium holds if the configured SKU or "premium_expensive" is owned, or if the
			// referral preference is "1"; e.g. no purchases but premium_referral "1" still gives
			// isPremium true.
			Purchase skuPurchase = inventory.getPurchase(premiumSku);
			boolean hasSkuPremium = skuPurchase != null && verifyPurchase(skuPurchase);
			Purchase expensivePurchase = inventory.getPurchase("premium_expensive");
			boolean hasExpensivePremium = expensivePurchase != null && verifyPurchase(expensivePurchase);
			String referralPremium = ParcelTrackApi.getPreference(appContext, "premium_referral", "null");
			isPremium = hasSkuPremium || hasExpensivePremium || referralPremium.equals("1");
			if (isPremium) {
				Log.d(TAG, "GooglePlay indicates that user has premium.");
				showPremiumState();
			}
			Log.d(TAG, "User is " + (isPremium ? "PREMIUM" : "NOT PREMIUM"));
		}
	};
	
	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			// if we were disposed of in the meantime, quit.
			if (billingHelper == null) return;

			// A failed result or failed verification stops before any preference, dialog or server
			// update.
			if (result.isFailure()) {
				logError("Error purchasing: " + result);
				return;
			}
			if (!verifyPurchase(purchase)) {
				logError("Error purchasing. Authenticity verification failed.");
				return;
			}

			Log.d(TAG, "Purchase successful.");
			
			// Only a purchase of the current premiumSku unlocks premium; any other SKU ends here
			// after the success log.
			if (purchase.getSku().equals(premiumSku)) {
				// bought the premium upgrade!
				ParcelTrackApi.setPremium(appContext);
				Log.d(TAG, "Preferences updated to capture that user just bought premium.");
				// Order after the purchase: local premium preference, then the thank-you dialog,
				// then the server notification, then the restyled button.
				String userId = ParcelTrackApi.getUserId(hostActivity);
				Log.d(TAG, "Purchase is premium upgrade. Congratulating user.");
				showAlert(getResources().getString(R.string.thanks_for_premium));
				Log.d(TAG, "Firebase informed about purchase.");
				Log.d(TAG, "Premium Purchase posted to parceltrack server.");
				ParcelTrackApi.sendPremiumPurchased(appContext, userId);
				showPremiumState();
			}
		}
	};
	
	void logError(String message) {
		Log.e(TAG, "**** TrivialDrive Error: " + message);
	}

	void showAlert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(hostActivity);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + message);
		// bld.show() already displays the dialog; the styling is applied to that shown instance,
		// and the last call shows the same dialog again.
		AlertDialog alertDialog = bld.show();
		DateUtils dUtils = new DateUtils();
		dUtils.styleAlertDialog(alertDialog);
		alertDialog.show();
	}

	/**
	 * The activity argument only decides which activity owns the dialog; connectivity is read
	 * through this activity's system service.
	 */
	public void showNoConnectionIfOffline(Activity activity){
		NetworkInfo activeNetwork = ((ConnectivityManager)
				getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// A null active network and a network that is not connected both count as offline.
		boolean isConnected = activeNetwork != null &&
				activeNetwork.isConnected();
		if (!isConnected) {
			showNoConnectionDialog(activity);
		}
	}
	public boolean isNetworkConnected() {
		NetworkInfo activeNetwork = ((ConnectivityManager)
				getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null &&
				activeNetwork.isConnected();
		return isConnected;
	}
	public void showNoConnectionDialog(Activity a) {
		AlertDialog.Builder builder = new AlertDialog.Builder(a);
		String title = getString(R.string.no_connection_warning_title);
		String message = getString(R.string.no_connection_warning_parcel_list);
		if(title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setPositiveButton(getResources().getString(R.string.ok_button), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}});
		builder.show();
	}


	/**
	 * Runs from onServiceConnected. Queries billing API version 3 for premiumSku alone as an
	 * "inapp" item; a RemoteException or a null bundle leaves the fallback price shown.
	 */
	private void loadPrices() {

		ArrayList<String> skuList = new ArrayList<String> ();
		skuList.add(premiumSku);
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		Bundle skuDetails = null;

		try {
			skuDetails = billingService.getSkuDetails(3, appContext.getPackageName(), "inapp", querySkus);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		if (skuDetails == null) {
			return;
		}

		int response = skuDetails.getInt("RESPONSE_CODE");
		// 0 is the billing OK response; any other code keeps the fallback price.
		if (response == 0) {
			ArrayList<String> skuDetailsJsonList= skuDetails.getStringArrayList("DETAILS_LIST");

			for (String thisResponse : skuDetailsJsonList) {
				JSONObject object = null;
				String sku = null;
				String itemPrice = null;
				// A malformed entry leaves sku null and is skipped; only the entry whose productId
				// equals premiumSku updates price and the label.
				try {
					object = new JSONObject(thisResponse);
					sku = object.getString("productId");
					itemPrice = object.getString("price");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (sku != null && sku.equals(premiumSku)) {
					price = itemPrice;
					priceText.setText(getResources().getString(R.string.premium_par3) + " " + price);
				}
			}
		}
	}

	/**
	 * Shared end state for the preferences, inventory and purchase paths: the buy button becomes a
	 * non-clickable thank-you label, and the price paragraph is hidden but keeps its space
	 * (INVISIBLE, not GONE).
	 */
	private void showPremiumState() {

		Button buyButton = (Button) findViewById(R.id.premium_buy);
		buyButton.setText(R.string.thanks_for_premium);
		buyButton.setBackgroundColor(getResources().getColor(R.color.turqoise));
		buyButton.setTypeface(null, Typeface.BOLD);
		buyButton.setClickable(false);
		ViewGroup.LayoutParams params = buyButton.getLayoutParams();
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		buyButton.setLayoutParams(params);

		TextView par3 = (TextView) findViewById(R.id.premium_par3);
		par3.setVisibility(View.INVISIBLE);

	}

	@Override
	public void onBackPressed() {
		// Back closes without the transition the Up button uses; any exception from finish is
		// ignored.
		try {
			finish();
		} catch (Exception e) {

		}

	}
}
