/*
 * Premium upgrade screen built on the Play Billing client. onCreate connects a BillingClient with
 * the fragment as its purchase listener. Once setup succeeds, it requests product details and
 * scans in-app purchases already owned, restoring premium for a non-premium user who owns one. New
 * purchases arrive through onPurchasesUpdated, which, like the restore path, calls
 * setPremiumPurchased and postPurchase to report to the API host, and then acknowledges them.
 * setPremiumPurchased reloads the user and, on the UI thread, swaps the purchase button for the
 * thank-you text through the binding, so onCreateView must have run before that reply arrives.
 */
package com.ixbetia.parceltrack.fragments;

import com.ixbetia.parceltrack.app.ApiHost;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;

import app.main.ui.callbacks.AcknowledgePurchaseCallback;
import app.main.ui.callbacks.SkuDetailsCallback;
import com.ixbetia.parceltrack.databinding.FragmentPremiumBinding;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.ixbetia.parceltrack.model.Device;
import com.ixbetia.parceltrack.model.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * The fragment registers itself as the BillingClient's listener, so results of the billing
 * purchase flow come back into onPurchasesUpdated.
 */
public final class PremiumFragment extends Fragment implements PurchasesUpdatedListener {
    /**
     * Built in onCreate and null before that; every read in this class checks for null and throws
     * UninitializedPropertyAccessException naming the field.
     */
    public BillingClient billingClient;
    public SkuDetails skuDetails;
    /**
     * Assigned in onCreateView and read through getBinding, including from the user-reload
     * callback, which throws if the view was never created.
     */
    public FragmentPremiumBinding binding;

    /**
     * Tells the server that the stored user bought premium, using a POST with an empty JSON body,
     * then reloads the user and switches the screen to its premium state.
     */
    public final void setPremiumPurchased(String purchaseType) {
        OkHttpClient client = new OkHttpClient();
        RequestBody.Companion companion = RequestBody.Companion;
        RequestBody body = companion.create(LoginFragment.MEDIA_TYPE_JSON, "");
        String userId = User.Companion.getStoredUserId();
        Request.Builder builder = new Request.Builder();
        builder.url(ApiHost.base() + "/api/v3/users/" + userId + "/premium_purchased");
        builder.post(body);
        // The call runs asynchronously, and both callbacks run on an OkHttp background thread, not
        // the main thread.
        FirebasePerfOkHttpClient.enqueue(client.newCall(builder.build()), new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                // The body is read fully and printed to standard output; a missing body prints
                // "null".
                String text = responseBody != null ? responseBody.string() : null;
                System.out.println((Object) text);
                User.UserRepository user = User.Companion;
                String currentUserId = user.getStoredUserId();
                // Without a stored user id the reload cannot start, so a NullPointerException is
                // thrown on the callback thread and the screen stays unchanged.
                if (currentUserId == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                // Once the user is reloaded, switch the screen to its premium state
                final class UserReloaded extends Lambda<Unit> implements Function1<Boolean, Unit> {
                    @Override
                    public Unit invoke(Boolean loaded) {
                        Activity activity = PremiumFragment.this.getActivity();
                        // If the fragment is no longer attached, getActivity returns null and the
                        // screen change is skipped.
                        if (activity != null) {
                            // Views may only be changed on the main thread, hence runOnUiThread
                            // from this background callback.
                            activity.runOnUiThread(() -> {
                                Button purchaseButton = PremiumFragment.this.getBinding().btnPurchase;
                                // 8 is View.GONE, so the button takes no layout space; the 0 below
                                // is View.VISIBLE.
                                purchaseButton.setVisibility(8);
                                TextView thankYou = PremiumFragment.this.getBinding().tvThankYou;
                                thankYou.setVisibility(0);
                            });
                        }
                        return Unit.INSTANCE;
                    }

                    public UserReloaded() {
                        // The 1 passed to Lambda is the function's arity, matching invoke's single
                        // Boolean argument.
                        super(1);
                    }
                }
                // The screen only changes if fetchUser invokes this callback for the id checked
                // above.
                user.fetchUser(currentUserId, new UserReloaded());
            }

            @Override
            public void onFailure(Call call, IOException e) {
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        try {
            super.onCreate(bundle);
            Context context = getContext();
            // A fragment that is not attached has no context; a null here throws before any
            // billing setup starts.
            if (context == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            // enablePendingPurchases lets the library report purchases that are still pending,
            // which onPurchasesUpdated skips until they reach PURCHASED.
            BillingClient client = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
            // Stored before startConnection so that the setup listener and onPurchasesUpdated can
            // reach the client through the field.
            billingClient = client;
            BillingClientStateListener stateListener = new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // Any setup result other than OK leaves the screen without product details and
                    // skips the restore scan.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        PremiumFragment fragment = PremiumFragment.this;
                        BillingClient setupClient = fragment.billingClient;
                        if (setupClient == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("billingClient");
                            throw null;
                        }
                        // Load the details of the premium product
                        String[] skus = {"premium_expensive"};
                        ArrayList list = new ArrayList<>(Arrays.asList(skus));
                        ArrayList skuList = new ArrayList<>(list);
                        // The details query is asynchronous; its result goes to
                        // SkuDetailsCallback, which is given both the client and this fragment.
                        SkuDetailsCallback skuDetailsCallback = new SkuDetailsCallback(setupClient, fragment);
                        setupClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skuList)
                                .setType(BillingClient.SkuType.INAPP).build(), skuDetailsCallback);
                        BillingClient queryClient = PremiumFragment.this.billingClient;
                        if (queryClient == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("billingClient");
                            throw null;
                        }
                        // Look for earlier premium purchases to restore
                        Purchase.PurchasesResult purchasesResult = queryClient.queryPurchases(BillingClient.SkuType.INAPP);
                        List<Purchase> purchases = purchasesResult.getPurchasesList();
                        boolean found = false;
                        String sku = "";
                        for (Purchase purchase : purchases) {
                            // A purchase counts only if its first SKU is "premium" or
                            // "premium_expensive" and the user is not already premium. For
                            // example, first SKUs "other" and "premium" for a non-premium user
                            // leave found true and sku "premium"; the same list for a premium user
                            // leaves found false, so nothing is sent. When several purchases
                            // match, sku ends up as the last one.
                            if (!Intrinsics.areEqual(purchase.getSkus().get(0), "premium")
                                    && !Intrinsics.areEqual(purchase.getSkus().get(0), "premium_expensive")
                                    || User.Companion.isPremiumUser()) {
                                continue;
                            }
                            sku = purchase.getSkus().get(0);
                            found = true;
                        }
                        if (found) {
                            // A restore sends the same two requests as a new purchase, with
                            // "restore" as the type.
                            PremiumFragment.this.setPremiumPurchased("restore");
                            PremiumFragment.this.postPurchase(sku, "restore");
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {}
            };
            // startConnection returns at once; all the work above runs later in
            // onBillingSetupFinished.
            client.startConnection(stateListener);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the premium layout and sets view visibility from the stored user's state, not
        // from billing results.
        ViewDataBinding inflated = DataBindingUtil.inflate(inflater, com.ixbetia.parceltrack.R.layout.fragment_premium,
                container, false);
        binding = (FragmentPremiumBinding) inflated;
        User.UserRepository user = User.Companion;
        // When tracking is not limited, the unlimited-tracking check, header and description are
        // all set to GONE; when it is limited, they keep the layout's visibility.
        if (!user.isTrackingLimited()) {
            FragmentPremiumBinding premiumBinding = binding;
            if (premiumBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            ImageView checkUnlimitedTracking = premiumBinding.ivCheckUnlimitedTracking;
            checkUnlimitedTracking.setVisibility(8);
            FragmentPremiumBinding headerBinding = binding;
            if (headerBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            TextView header = headerBinding.tvUnlimitedTrackingHeader;
            header.setVisibility(8);
            FragmentPremiumBinding descriptionBinding = binding;
            if (descriptionBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            TextView description = descriptionBinding.tvUnlimitedTrackingDescription;
            description.setVisibility(8);
        }
        // Exactly one of the thank-you text and the purchase button ends up visible: premium users
        // see the thank-you text, and everyone else sees the button.
        if (user.isPremiumUser()) {
            FragmentPremiumBinding thankYouBinding = binding;
            if (thankYouBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            TextView thankYou = thankYouBinding.tvThankYou;
            thankYou.setVisibility(0);
            FragmentPremiumBinding buttonBinding = binding;
            if (buttonBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            Button purchaseButton = buttonBinding.btnPurchase;
            purchaseButton.setVisibility(8);
        } else {
            FragmentPremiumBinding thankYouBinding = binding;
            if (thankYouBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            TextView thankYou = thankYouBinding.tvThankYou;
            thankYou.setVisibility(8);
            FragmentPremiumBinding buttonBinding = binding;
            if (buttonBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            Button purchaseButton = buttonBinding.btnPurchase;
            purchaseButton.setVisibility(0);
        }
        ViewDataBinding rootBinding = binding;
        if (rootBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // The binding's root becomes the fragment's view.
        return rootBinding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Results other than OK, and a null list, are ignored entirely.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                // Only purchases that are not pending are handled
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // Each purchased item sends both requests, so a list with two purchased items
                    // posts premium_purchased twice.
                    setPremiumPurchased("purchase");
                    // Only the first SKU of a purchase is reported.
                    String sku = purchase.getSkus().get(0);
                    postPurchase(sku, "purchase");
                    // Play refunds purchases that are never acknowledged, so any purchase not yet
                    // acknowledged is acknowledged here by its token; the result goes to
                    // AcknowledgePurchaseCallback.INSTANCE.
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken()).build();
                        BillingClient client = billingClient;
                        if (client == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("billingClient");
                            throw null;
                        }
                        client.acknowledgePurchase(params, AcknowledgePurchaseCallback.INSTANCE);
                    }
                }
            }
        }
    }

    public final void postPurchase(String sku, String purchaseType) {
        // The try exists because JSONObject.put declares the checked JSONException, which
        // sneakyThrow rethrows undeclared.
        try {
            OkHttpClient client = new OkHttpClient();
            JSONObject postPurchaseObject = new JSONObject();
            // For example, sku "premium" with type "restore" gives the body
            // {"product_id":"premium","price":0,"purchase_type":"restore"}.
            postPurchaseObject.put("product_id", sku);
            // The price field is always sent as 0.
            postPurchaseObject.put("price", 0);
            postPurchaseObject.put("purchase_type", purchaseType);
            RequestBody.Companion companion = RequestBody.Companion;
            MediaType mediaType = LoginFragment.MEDIA_TYPE_JSON;
            String json = postPurchaseObject.toString();
            RequestBody body = companion.create(mediaType, json);
            Request.Builder builder = new Request.Builder();
            StringBuilder url = new StringBuilder(ApiHost.base() + "/api/v3/purchases?user_id=");
            String userId = User.Companion.getStoredUserId();
            // Without a stored user id, a NullPointerException is thrown before any request is
            // built.
            if (userId == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            // Gives base + "/api/v3/purchases?user_id=<stored id>&device_id=<device id>".
            builder.url(url.append(userId).append("&device_id=").append(Device.Companion.getDeviceId()).toString());
            builder.post(body);
            // PostPurchaseCallback reads and drops the response, and drops failures, so nothing
            // here learns the outcome.
            FirebasePerfOkHttpClient.enqueue(client.newCall(builder.build()), new PostPurchaseCallback());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the binding set in onCreateView; called earlier, it throws
     * UninitializedPropertyAccessException naming "binding".
     */
    public final FragmentPremiumBinding getBinding() {
        FragmentPremiumBinding currentBinding = binding;
        if (currentBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        return currentBinding;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged while
        // the compiler treats it as unchecked; the RuntimeException return type lets callers write
        // "throw sneakyThrow(e)" so the compiler sees that path end.
        throw (T) thrown;
    }
}
