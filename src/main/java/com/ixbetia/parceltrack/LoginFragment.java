package com.ixbetia.parceltrack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixbetia.parceltrack.exception.IabHelper;
import com.ixbetia.parceltrack.exception.IabResult;
import com.ixbetia.parceltrack.exception.Inventory;
import com.ixbetia.parceltrack.exception.Purchase;

public class LoginFragment extends android.support.v4.app.Fragment
{
    String sessionToken;
    private Context context;
    private Activity activity;
    FirebaseAnalytics analytics;
    boolean isPremium = false;

    String screenName = "LoginFragment";

    EditText emailField;
    EditText passwordField;

    IabHelper billingHelper;
    boolean billingAvailable = true;

    static String premiumSku = "premium";
    boolean userHasPremium = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Initialize all members of fragment.
        activity = getActivity();
        context = getActivity();
        sessionToken = ((ParcelTrackApplication) context.getApplicationContext()).getSessionToken();
        ((ParcelTrackApplication) context.getApplicationContext()).trackScreen(screenName);
        analytics = FirebaseAnalytics.getInstance(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_login, container, false);
        activity = getActivity();
        context = getActivity();

        premiumSku = ParcelTrackApi.getPreference(context, "premium_type", "premium_expensive");

        String input1 = TrackingSummary.getKeyPart();
        String input2 = ParcelNewActivity.getApiToken();
        String input3 = TrackedParcel.getKeyPart();
        String input4 = PublicKeyHolder.getKeyPart();
        String input5 = TripleFragmentActivity.getEncodedValue();
        String input6 = ParcelDetailsActivity.getDetailsToken();
        String input7 = LiveTrackingHowToActivity.getConfigToken();
        String input8 = ParcelLocationLoader.getSecretValue();
        String input9 = ResultCodeReceiver.getStaticValue();
        String input10 = Ids.getKeyPart();
        String input11 = TokenRegistrationTask.getPublicKey();

        String t1 = input1 + input2 + input3 + input4 + input5 + input6 + input7 + input8 + input9 + input10 + input11;

        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d("LoginFragment", "Creating IAB helper.");
        billingHelper = new IabHelper(getActivity(), t1);

        // Debug logging is switched by a resource setting.
        billingHelper.enableDebugLogging(Boolean.valueOf(getResources().getString(R.string.debug_logging)));

        // Start setup. This is asynchronous and the specified listener will be called once setup completes.
        Log.d("LoginFragment", "Starting setup.");
        billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
        {
            @Override
            public void onIabSetupFinished(IabResult result)
            {
                Log.d("LoginFragment", "Setup finished.");

                if (!result.isSuccess())
                {
                    // Setup failed, billing is not available.
                    billingAvailable = false;
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (billingHelper == null) return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d("LoginFragment", "Setup successful. Querying inventory.");
                if (billingHelper != null)
                    billingHelper.flagEndAsync();
                billingHelper.queryInventoryAsync(inventoryListener);
            }
        });

        Button loginNextBtn = (Button) view.findViewById(R.id.button_login_next);
        final Button restorePasswordBtn = (Button) view.findViewById(R.id.button_restore_password);


        isPremium = ParcelTrackApi.isPremium(context);
        if(!isPremium)
        {
            analytics.logEvent("LoginFragmentNoPremiumViewed", new Bundle());
        }

        emailField = (EditText) view.findViewById(R.id.login_email);
        passwordField = (EditText) view.findViewById(R.id.login_password);


        loginNextBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(LoginFragment.this.listener != null)
                {
                    String password = passwordField.getText().toString();
                    String email = emailField.getText().toString();

                    String phoneNumber = ParcelTrackApi.getUserId(context);
                    // Hand the entered credentials to the host activity.
                    LoginFragment.this.listener.onLoginClicked(activity, email, password, phoneNumber, billingHelper, billingAvailable, premiumSku);
                }
                analytics.logEvent("LoginFragmentLoginBtn", new Bundle());
            }
        });

        restorePasswordBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(LoginFragment.this.listener != null)
                {
                    LoginFragment.this.listener.onRestorePasswordClicked();
                }
            }
        });

        return view;
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener()
    {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {

            Log.d("LoginFragment", "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (billingHelper == null) return;

            // Is it a failure?
            if (result.isFailure())
            {
                return;
            }

            Log.d("LoginFragment", "Query inventory was successful.");

            /*
             * Check for items we own. Each purchase goes through
             * verifyPurchase().
             */

            // Do we have the premium upgrade?
            Purchase premiumPurchase = inventory.getPurchase(premiumSku);
            boolean premium = (premiumPurchase != null && verifyPurchase(premiumPurchase));

            Purchase premiumExpPurchase = inventory.getPurchase("premium_expensive");
            boolean premiumExp = (premiumExpPurchase != null && verifyPurchase(premiumExpPurchase));

            String referralPremium = ParcelTrackApi.getPreference(context, "premium_referral", "null");

            userHasPremium = premium || premiumExp || referralPremium.equals("1");
            if (userHasPremium)
            {
                Log.d("LoginFragment", "GooglePlay indicates that user has premium.");
            }

            Log.d("LoginFragment", "User is " + (userHasPremium ? "PREMIUM" : "NOT PREMIUM"));
        }
    };

    boolean verifyPurchase(Purchase purchase)
    {
        String payload = purchase.getDeveloperPayload();
        return true;
    }

    // Relay the result of purchase to IABHelper so it can assign it to the purchasing listener.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d("LoginFragment", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (billingHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data))
        {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
        else
        {
            Log.d("LoginFragment", "onActivityResult handled by IABUtil.");
        }
    }

    // We're being destroyed. It's important to dispose of the helper here!
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        Log.d("LoginFragment", "Destroying helper.");
        if (billingHelper != null)
        {
            billingHelper.dispose();
            billingHelper = null;
        }
    }

    // Called when the purchase itself finishes.
    IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener()
    {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            Log.d("LoginFragment", "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (billingHelper == null) return;

            if (result.isFailure())
            {
                return;
            }

            if (!verifyPurchase(purchase))
            {
                return;
            }

            Log.d("LoginFragment", "Purchase successful.");

            if (purchase.getSku().equals(premiumSku))
            {
                // bought the premium upgrade!
                Log.d("LoginFragment", "Purchase is premium upgrade. Congratulating user.");
            }
        }
    };

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Make sure that the container Activity has implemented the callback interface.  If not, it throws an exception
        try
        {
            this.listener = (LoginFragmentListener) activity;
        } catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement LoginFragmentListener");
        }
    }

    LoginFragmentListener listener = null;

    public interface LoginFragmentListener
    {
        public void onLoginClicked(Activity activity, String email, String password, String phoneNumber, IabHelper billingHelper, boolean billingAvailable, String premiumSku);

        public void onRestorePasswordClicked();
    }
}
