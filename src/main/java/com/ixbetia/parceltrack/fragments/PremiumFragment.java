package com.ixbetia.parceltrack.fragments;

import com.ixbetia.parceltrack.app.ApiHost;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.ixbetia.parceltrack.model.Device;
import com.ixbetia.parceltrack.model.User;

import e.a.a.a.a0;
import e.a.a.a.d0;
import e.a.a.a.m;
import e.a.a.a.u;
import e.a.a.a.v;
import e.a.a.a.w;
import e.a.a.a.y;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import kotlin.Unit;
import kotlin.collections.ArrayAsCollection;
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

public final class PremiumFragment extends Fragment implements PurchasesUpdatedListener {
    public BillingClient billingClient;
    public SkuDetails skuDetails;
    public FragmentPremiumBinding binding;

    public final void setPremiumPurchased(String purchaseType) {
        OkHttpClient client = new OkHttpClient();
        RequestBody.Companion companion = RequestBody.Companion;
        RequestBody body = companion.create(LoginFragment.MEDIA_TYPE_JSON, "");
        String userId = User.Companion.getStoredUserId();
        Request.Builder builder = new Request.Builder();
        builder.url(ApiHost.base() + "/api/v3/users/" + userId + "/premium_purchased");
        builder.post(body);
        FirebasePerfOkHttpClient.enqueue(client.newCall(builder.build()), new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                String text = responseBody != null ? responseBody.string() : null;
                System.out.println((Object) text);
                User.Companion user = User.Companion;
                String currentUserId = user.getUserId();
                if (currentUserId == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                // Once the user is reloaded, switch the screen to its premium state
                final class UserReloaded extends Lambda implements Function1<Boolean, Unit> {
                    @Override
                    public Unit invoke(Boolean loaded) {
                        Activity activity = PremiumFragment.this.getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(() -> {
                                Button purchaseButton = PremiumFragment.this.getBinding().btnPurchase;
                                purchaseButton.setVisibility(8);
                                TextView thankYou = PremiumFragment.this.getBinding().tvThankYou;
                                thankYou.setVisibility(0);
                            });
                        }
                        return Unit.INSTANCE;
                    }

                    public UserReloaded() {
                        super(1);
                    }
                }
                user.loadUser(currentUserId, new UserReloaded());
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
            if (context == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            BillingClientImpl client = new BillingClientImpl(null, true, 0, context, this, 0);
            billingClient = client;
            BillingClientStateListener stateListener = new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.a == 0) {
                        PremiumFragment fragment = PremiumFragment.this;
                        BillingClient setupClient = fragment.billingClient;
                        if (setupClient == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("billingClient");
                            throw null;
                        }
                        // Load the details of the premium product
                        String[] skus = {"premium_expensive"};
                        ArrayList list = new ArrayList<>(new ArrayAsCollection(skus, true));
                        ArrayList skuList = new ArrayList<>(list);
                        SkuDetailsCallback skuDetailsCallback = new SkuDetailsCallback(setupClient, fragment);
                        BillingClientImpl skuClient = (BillingClientImpl) setupClient;
                        BillingResult skuResult;
                        if (!skuClient.isReady()) {
                            skuResult = e.a.a.a.s.n;
                            skuDetailsCallback.onSkuDetailsResponse(skuResult, null);
                        } else if (TextUtils.isEmpty("inapp")) {
                            e.a.a.c.a.f("BillingClient", "Please fix the input params. SKU type can't be empty.");
                            skuResult = e.a.a.a.s.g;
                            skuDetailsCallback.onSkuDetailsResponse(skuResult, null);
                        } else if ((Future) skuClient.c(new w(skuClient, "inapp", skuList, null, skuDetailsCallback),
                                30000L, new y(skuDetailsCallback)) == null) {
                            skuResult = skuClient.e();
                            skuDetailsCallback.onSkuDetailsResponse(skuResult, null);
                        }
                        BillingClient queryClient = PremiumFragment.this.billingClient;
                        if (queryClient == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("billingClient");
                            throw null;
                        }
                        // Look for earlier premium purchases to restore
                        BillingClientImpl purchasesClient = (BillingClientImpl) queryClient;
                        Purchase.PurchasesResult purchasesResult;
                        if (!purchasesClient.isReady()) {
                            purchasesResult = new Purchase.PurchasesResult(e.a.a.a.s.n, null);
                        } else if (TextUtils.isEmpty("inapp")) {
                            e.a.a.c.a.f("BillingClient", "Please provide a valid SKU type.");
                            purchasesResult = new Purchase.PurchasesResult(e.a.a.a.s.g, null);
                        } else {
                            Future future = purchasesClient.c(new m(purchasesClient, "inapp"), 5000L, null);
                            try {
                                purchasesResult = (Purchase.PurchasesResult) future.get(5000L, TimeUnit.MILLISECONDS);
                            } catch (TimeoutException | CancellationException ex) {
                                purchasesResult = new Purchase.PurchasesResult(e.a.a.a.s.o, null);
                            } catch (Exception ex) {
                                purchasesResult = new Purchase.PurchasesResult(e.a.a.a.s.j, null);
                            }
                        }
                        List<Purchase> purchases = purchasesResult.a;
                        boolean found = false;
                        String sku = "";
                        for (Purchase purchase : purchases) {
                            if (!Intrinsics.areEqual(purchase.getSku(), "premium")
                                    && !Intrinsics.areEqual(purchase.getSku(), "premium_expensive")
                                    || User.Companion.isPremiumUser()) {
                                continue;
                            }
                            sku = purchase.getSku();
                            found = true;
                        }
                        if (found) {
                            PremiumFragment.this.setPremiumPurchased("restore");
                            PremiumFragment.this.postPurchase(sku, "restore");
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {}
            };
            BillingResult setupResult;
            if (client.isReady()) {
                e.a.a.c.a.e("BillingClient", "Service connection is valid. No need to re-initialize.");
                setupResult = e.a.a.a.s.m;
            } else {
                int clientState = client.a_4;
                if (clientState == 1) {
                    e.a.a.c.a.f("BillingClient", "Client is already in the process of connecting to billing service.");
                    setupResult = e.a.a.a.s.d;
                } else if (clientState == 3) {
                    e.a.a.c.a.f("BillingClient",
                            "Client was already closed and can't be reused. Please create another instance.");
                    setupResult = e.a.a.a.s.n;
                } else {
                    client.a_4 = 1;
                    u broadcastManager = client.d;
                    v receiverHolder = broadcastManager.b;
                    Context appContext = broadcastManager.a;
                    IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    if (!receiverHolder.b) {
                        appContext.registerReceiver(receiverHolder.c.b, filter);
                        receiverHolder.b = true;
                    }
                    e.a.a.c.a.e("BillingClient", "Starting in-app billing setup.");
                    client.i = client.new a(stateListener, null);
                    Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                    intent.setPackage("com.android.vending");
                    List<ResolveInfo> services = client.e_4.getPackageManager().queryIntentServices(intent, 0);
                    if (services != null && !services.isEmpty()) {
                        ServiceInfo serviceInfo = services.get(0).serviceInfo;
                        if (serviceInfo != null) {
                            String packageName = serviceInfo.packageName;
                            String name = serviceInfo.name;
                            String message;
                            if ("com.android.vending".equals(packageName) && name != null) {
                                ComponentName componentName = new ComponentName(packageName, name);
                                Intent bindIntent = new Intent(intent);
                                bindIntent.setComponent(componentName);
                                bindIntent.putExtra("playBillingLibraryVersion", client.b);
                                if (client.e_4.bindService(bindIntent, client.i, 1)) {
                                    e.a.a.c.a.e("BillingClient", "Service was bonded successfully.");
                                    return;
                                }
                                message = "Connection to Billing service is blocked.";
                            } else {
                                message = "The device doesn't have valid Play Store.";
                            }
                            e.a.a.c.a.f("BillingClient", message);
                        }
                    }
                    client.a_4 = 0;
                    e.a.a.c.a.e("BillingClient", "Billing service unavailable on device.");
                    setupResult = e.a.a.a.s.c;
                }
            }
            stateListener.onBillingSetupFinished(setupResult);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewDataBinding inflated = DataBindingUtil.inflate(inflater, com.ixbetia.parceltrack.R.layout.fragment_premium,
                container, false);
        binding = (FragmentPremiumBinding) inflated;
        User.Companion user = User.Companion;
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
        if (user.isPremium()) {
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
        return rootBinding.getRoot();
    }

    @Override
    public void onDestroyView() {
        E = true;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        if (billingResult.a == 0 && list != null) {
            for (Purchase purchase : list) {
                // Only purchases that are not pending are handled
                if ((purchase.c.optInt("purchaseState", 1) != 4 ? 1 : 2) == 1) {
                    setPremiumPurchased("purchase");
                    String sku = purchase.getSku();
                    postPurchase(sku, "purchase");
                    if (!purchase.c.optBoolean("acknowledged", true)) {
                        JSONObject purchaseJson = purchase.c;
                        String token = purchaseJson.optString("token", purchaseJson.optString("purchaseToken"));
                        AcknowledgePurchaseParams params = new AcknowledgePurchaseParams(null);
                        params.a = null;
                        params.b = token;
                        BillingClient client = billingClient;
                        if (client == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("billingClient");
                            throw null;
                        }
                        AcknowledgePurchaseCallback listener = AcknowledgePurchaseCallback.INSTANCE;
                        BillingClientImpl impl = (BillingClientImpl) client;
                        BillingResult result;
                        if (!impl.isReady()) {
                            result = e.a.a.a.s.n;
                        } else if (TextUtils.isEmpty(params.b)) {
                            e.a.a.c.a.f("BillingClient", "Please provide a valid purchase token.");
                            result = e.a.a.a.s.i;
                        } else if (!impl.m) {
                            result = e.a.a.a.s.b;
                        } else {
                            if ((Future) impl.c(new a0(impl, params, listener), 30000L, new d0(listener)) != null) {
                                continue;
                            }
                            result = impl.e();
                        }
                    }
                }
            }
        }
    }

    public final void postPurchase(String sku, String purchaseType) {
        try {
            OkHttpClient client = new OkHttpClient();
            JSONObject postPurchaseObject = new JSONObject();
            postPurchaseObject.put("product_id", sku);
            postPurchaseObject.put("price", 0);
            postPurchaseObject.put("purchase_type", purchaseType);
            RequestBody.Companion companion = RequestBody.Companion;
            MediaType mediaType = LoginFragment.MEDIA_TYPE_JSON;
            String json = postPurchaseObject.toString();
            RequestBody body = companion.create(mediaType, json);
            Request.Builder builder = new Request.Builder();
            StringBuilder url = new StringBuilder(ApiHost.base() + "/api/v3/purchases?user_id=");
            String userId = User.Companion.getStoredUserId();
            if (userId == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            builder.url(url.append(userId).append("&device_id=").append(Device.Companion.getDeviceId()).toString());
            builder.post(body);
            FirebasePerfOkHttpClient.enqueue(client.newCall(builder.build()), new PostPurchaseCallback());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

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
        throw (T) thrown;
    }
}
