/*
 * Tests the push-settings and premium drawer screens and the messaging service against the stub
 * server. The api helper reads or changes server records as another client would, so each test can
 * prepare the device before MainActivity starts and afterwards verify what the app sent. The open
 * helper presses a drawer item, drains the main looper and returns the destination fragment, cast
 * to whatever type the caller assigns it to.
 */
package com.ixbetia.parceltrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.view.View;

import androidx.navigation.Navigation;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.ixbetia.parceltrack.activities.MainActivity;
import com.ixbetia.parceltrack.app.ParcelTrackApplication;
import com.ixbetia.parceltrack.fragments.PremiumFragment;
import com.ixbetia.parceltrack.fragments.PushFragment;
import com.ixbetia.parceltrack.services.FcmService;

import java.io.IOException;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Push settings and messages, and premium. */
public class PushPremiumTest extends AppTestCase {

    /** Calls the stub server as another client would; PUT when put. */
    private static String api(String path, boolean put) {
        Request.Builder b = new Request.Builder().url(server.baseUrl() + "/api/v3/" + path);
        // A PUT needs a body in OkHttp, so an empty one is sent; without put the request is a GET.
        if (put) b.put(RequestBody.create(new byte[0]));
        try (Response r = new OkHttpClient().newCall(b.build()).execute()) {
            return r.body().string();
        } catch (IOException e) {
            // Thrown as an AssertionError so a network failure fails the test and waitFor
            // conditions need no throws clause.
            throw new AssertionError(e);
        }
    }

    private static String device() {
        // Returns the device's raw JSON, which the assertions search with contains.
        return api("devices/" + pref("device_id") + "?user_id=" + pref("user_id"), false);
    }

    @SuppressWarnings("unchecked")
    private static <T> T open(MainActivity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The cast is unchecked; a wrong destination type surfaces as a ClassCastException at the
        // caller's assignment.
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.myNavHostFragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void switchesLoadFromTheDeviceSaveAChangeAndTransitNeedsPremium() {
        awaitRegistration();
        restartApp();
        // Sound is switched off on the server before MainActivity starts, so the screen can only
        // show it off by loading the device from there.
        api("devices/" + pref("device_id") + "/push_settings/send_sound/0?user_id=" + pref("user_id"), true);
        MainActivity activity = startMain().get();
        PushFragment push = open(activity, R.id.pushFragment);
        // The push switch turning on marks that the device settings have arrived.
        waitFor("device settings", () -> push.binding.switchPush.isChecked());
        assertFalse(push.binding.switchSound.isChecked());
        assertFalse(push.binding.switchStatusTransit.isChecked());

        push.binding.switchSound.performClick();
        // Tapping sound turns it on, and the change is polled on the server until the value reads
        // 1.
        waitFor("saved setting", () -> device().contains("\"send_sound\":{\"value\":1"));

        // Turning on transit-status pushes without premium navigates to the premium screen
        // instead, and the server value must stay 0.
        push.binding.switchStatusTransit.performClick();
        waitFor("premium screen", () -> Navigation.findNavController(activity, R.id.myNavHostFragment)
                .getCurrentDestination().getId() == R.id.premiumFragment);
        assertTrue(device().contains("\"send_status_transit\":{\"value\":0"));

        // back from Premium: the push screen again, its switches loaded from the server
        activity.getOnBackPressedDispatcher().onBackPressed();
        // Back navigation creates a new PushFragment, so it is looked up again rather than reusing
        // push; its switches must match the server, with sound now on and transit still off.
        shadowOf(Looper.getMainLooper()).idle();
        PushFragment back = (PushFragment) activity.getSupportFragmentManager().findFragmentById(R.id.myNavHostFragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        waitFor("switches from the server", () -> back.binding.switchSound.isChecked()
                && !back.binding.switchStatusTransit.isChecked());
        assertEquals(R.id.pushFragment, Navigation.findNavController(activity, R.id.myNavHostFragment)
                .getCurrentDestination().getId());
    }

    @Test
    public void pushMessagePostsANotificationAndANewTokenIsSent() {
        awaitRegistration();
        FcmService service = Robolectric.buildService(FcmService.class).create().get();
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // A message without title and message data posts no notification.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com").build());
        assertEquals(0, shadowOf(manager).size());

        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com")
                .addData("title", "Parcel delivered").addData("message", "In your mailbox").build());
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Parcel delivered", n.extras.getString(Notification.EXTRA_TITLE));
        // The notification must use the app's updates channel.
        assertEquals("com.example.parceltrack.android.updates", n.getChannelId());

        // A new token is stored in the push_token preference and then appears on the server's
        // device record.
        service.onNewToken("token-1");
        assertEquals("token-1", pref("push_token"));
        waitFor("token on the server", () -> device().contains("\"token\":\"token-1\""));
    }

    @Test
    public void premiumOpensWithoutBillingAndAPurchaseIsRecorded() throws Exception {
        awaitRegistration();
        restartApp();
        MainActivity activity = startMain().get();
        PremiumFragment premium = open(activity, R.id.premiumFragment);
        assertEquals(View.VISIBLE, premium.binding.tvUnlimitedTrackingHeader.getVisibility());
        assertEquals(View.GONE, premium.binding.tvThankYou.getVisibility());
        // With no billing connection the offer shows while the purchase button stays disabled.
        assertFalse(premium.binding.btnPurchase.isEnabled());

        // a pending purchase is not recorded; a purchased one is
        premium.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), List.of(
                new Purchase("{\"productId\":\"premium\",\"purchaseState\":4,\"purchaseToken\":\"t0\"}", ""),
                new Purchase("{\"productId\":\"premium_expensive\",\"purchaseState\":1,\"purchaseToken\":\"t1\"}", "")));
        // Response code 0 is OK in the billing library. Of the two purchases, the pending one is
        // skipped and the purchased one unlocks premium, switching the screen to the thank-you
        // state.
        waitFor("thank-you state", () -> premium.binding.tvThankYou.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, premium.binding.btnPurchase.getVisibility());
        // is_premium returns an int, 1 meaning premium.
        assertEquals(1, ParcelTrackApplication.activeUser.is_premium());
        // The regex requires a one-element array, so only the purchased product was recorded, with
        // price 0 and type purchase.
        waitFor("purchase record", () -> api("purchases?user_id=" + pref("user_id"), false)
                .matches("\\[\\{\"product_id\":\"premium_expensive\",\"price\":\"0\",\"purchase_type\":\"purchase\".*\\}]"));
    }
}
