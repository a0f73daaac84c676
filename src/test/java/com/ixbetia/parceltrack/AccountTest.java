/*
 * Drives the account screens through the real MainActivity under Robolectric against the stub
 * server. It checks what the user sees, what the preferences hold and what the server accepts
 * afterwards. Helpers open drawer entries, click, type and confirm dialogs, and each one ends in
 * waitFor so that queued main-looper work and answered requests settle before the next step. Each
 * test waits for the first start's anonymous registration, and most restart the app so it loads
 * the stored user before MainActivity opens.
 */
package com.ixbetia.parceltrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.Navigation;

import com.google.android.material.navigation.NavigationView;
import com.ixbetia.parceltrack.activities.MainActivity;
import com.ixbetia.parceltrack.app.ParcelTrackApplication;
import com.ixbetia.parceltrack.model.Device;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-up, login, password reset, account details, logout, delete, through the drawer. */
public class AccountTest extends AppTestCase {
    private MainActivity activity;

    /**
     * The order matters: registration must finish before the restart, because restartApp waits
     * until a stored user is logged in.
     */
    private void start() {
        awaitRegistration();
        restartApp();
        activity = startMain().get();
    }

    /**
     * performIdentifierAction acts as a tap on the drawer entry. The wait holds until the current
     * destination's id equals the menu item's id, so it relies on menu ids matching nav-graph ids.
     */
    private void drawer(int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        waitFor("screen", () -> destination() == item);
    }

    private int destination() {
        // Returns the nav graph's current destination id, the value that is compared with menu and
        // fragment ids throughout.
        return Navigation.findNavController(activity, R.id.myNavHostFragment).getCurrentDestination().getId();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // A condition that is always true still idles the main looper once, which runs whatever
        // the click posted.
        waitFor("idle", () -> true);
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Taps the positive button of the newest dialog the shadow recorded, then lets the posted work
     * run.
     */
    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("idle", () -> true);
    }

    private boolean visible(int item) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(item).isVisible();
    }

    /**
     * Sends a JSON POST straight to the stub server, bypassing the app, and returns only the
     * status code. Try-with-resources closes the response.
     */
    private static int post(String path, String json) throws Exception {
        Request request = new Request.Builder().url(server.baseUrl() + "/api/v3/" + path)
                .post(RequestBody.create(json, okhttp3.MediaType.get("application/json"))).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.code();
        }
    }

    /**
     * Goes through the account screen to the login form and submits it; the caller waits for the
     * outcome.
     */
    private void login(String email, String password) {
        drawer(R.id.accountFragment);
        click(R.id.btnLogin);
        type(R.id.login_email, email);
        type(R.id.login_password, password);
        click(R.id.button_login_next);
    }

    @Test
    public void signUpShowsDetailsThenDeleteAccountRegistersNewUser() throws Exception {
        // A fresh anonymous user exists before sign-up, and its id is expected to survive the
        // sign-up.
        start();
        String firstId = pref("user_id");
        drawer(R.id.accountFragment);
        click(R.id.btnSignup);
        type(R.id.etEmail, "ann@example.org");
        // Only the email is filled in, so the app must refuse with a toast.
        click(R.id.btnSignup);
        assertEquals("Please enter email, username and password", ShadowToast.getTextOfLatestToast());
        type(R.id.etUsername, "ann");
        type(R.id.etPassword, "secret");
        click(R.id.btnSignup);
        waitFor("signed-up user", () -> destination() == R.id.parcelListFragment);
        assertEquals("ann@example.org", ParcelTrackApplication.activeUser.getEmail());
        // Sign-up upgrades the current user in place: user_id is unchanged and nothing is kept for
        // restoring.
        assertEquals(firstId, pref("user_id"));
        assertNull(pref("restore_user_id"));
        // Once the user has an email, the drawer offers account details instead of the account
        // entry.
        assertTrue(visible(R.id.accountDetailsFragment) && !visible(R.id.accountFragment));

        drawer(R.id.accountDetailsFragment);
        assertEquals("ann@example.org", ((TextView) activity.findViewById(R.id.tvAccountEmail)).getText().toString());
        // The details screen shows the same device id that Device reports.
        assertEquals(Device.Companion.getDeviceId(), ((TextView) activity.findViewById(R.id.tvDeviceId)).getText().toString());
        // With the API pointed at the failing path the delete must fail. The two confirms answer
        // the two dialogs the delete goes through.
        apiAnswersErrors(true);
        click(R.id.btnDeleteAccount);
        confirm();
        confirm();
        // After the failure the user id stays the same and the screen stays on account details.
        waitFor("failure message", () -> "Your account could not be deleted. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(firstId, pref("user_id"));
        assertEquals(R.id.accountDetailsFragment, destination());
        // With the API back, the same steps delete the account, and the app then registers a new
        // anonymous user with a different id and no email.
        apiAnswersErrors(false);
        click(R.id.btnDeleteAccount);
        confirm();
        confirm();
        waitFor("a new anonymous user", () -> destination() == R.id.parcelListFragment);
        assertNotEquals(firstId, pref("user_id"));
        assertNull(ParcelTrackApplication.activeUser.getEmail());
        assertTrue(visible(R.id.accountFragment));
        // The deleted account can no longer log in, because the server answers its old credentials
        // with 401.
        assertEquals(401, post("users/login", "{\"email\":\"ann@example.org\",\"password\":\"secret\"}"));
    }

    @Test
    public void wrongPasswordFailsThenLoginAndLogoutRestoresPreviousUser() throws Exception {
        // The account is created directly through the API before the app starts.
        assertEquals(200, post("users/signup", "{\"email\":\"bob@example.org\",\"password\":\"pw\",\"username\":\"bob\"}"));
        start();
        String anonymous = pref("user_id");
        // A wrong password shows the not-successful dialog and leaves the anonymous user in place.
        login("bob@example.org", "wrong");
        waitFor("failure dialog", () -> ShadowDialog.getLatestDialog() != null);
        View message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.log_in_not_successful_message), ((TextView) message).getText().toString());
        assertEquals(anonymous, pref("user_id"));

        // The login form is still open under the dialog, so only the password needs retyping.
        ShadowDialog.getLatestDialog().dismiss();
        type(R.id.login_password, "pw");
        click(R.id.button_login_next);
        waitFor("logged in", () -> destination() == R.id.parcelListFragment);
        assertEquals("bob@example.org", ParcelTrackApplication.activeUser.getEmail());
        // Logging in keeps the anonymous id under restore_user_id, so that logout can return to
        // it.
        assertEquals(anonymous, pref("restore_user_id"));
        assertTrue(visible(R.id.accountDetailsFragment));

        drawer(R.id.accountDetailsFragment);
        // Logout asks once. After confirming, the anonymous user is active again and the drawer
        // shows the account entry.
        click(R.id.btnLogout);
        confirm();
        waitFor("previous user", () -> destination() == R.id.parcelListFragment);
        assertEquals(anonymous, pref("user_id"));
        assertEquals(anonymous, ParcelTrackApplication.activeUser.getUser_id());
        assertTrue(visible(R.id.accountFragment));
    }

    @Test
    public void freeAccountOnTwoDevicesNeedsPremiumToLogIn() throws Exception {
        // Creates the account through the API and takes user_id out of the raw sign-up JSON with a
        // regex that keeps the text between the quotes after the user_id key.
        Request signup = new Request.Builder().url(server.baseUrl() + "/api/v3/users/signup")
                .post(RequestBody.create("{\"email\":\"cy@example.org\",\"password\":\"pw\",\"username\":\"cy\"}", okhttp3.MediaType.get("application/json"))).build();
        String id = new OkHttpClient().newCall(signup).execute().body().string().replaceAll(".*\"user_id\":\"([^\"]+)\".*", "$1");
        // Two devices are registered for the account before the app's own device tries to log in.
        assertEquals(200, post("devices?user_id=" + id, "{\"platform\":\"android\"}"));
        assertEquals(200, post("devices?user_id=" + id, "{\"platform\":\"android\"}"));
        start();
        String anonymous = pref("user_id");
        login("cy@example.org", "pw");
        // The login is refused with the premium dialog and the anonymous user stays active;
        // confirming the dialog leads to the premium screen.
        waitFor("premium dialog", () -> ShadowDialog.getLatestDialog() != null);
        View message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.popup_login_needs_premium_text), ((TextView) message).getText().toString());
        assertEquals(anonymous, pref("user_id"));
        confirm();
        assertEquals(R.id.premiumFragment, destination());
    }

    @Test
    public void restorePasswordSendsTheResetMailFromTheLoginScreen() {
        // In the first round the reset answer arrives while the reset screen is still open: the
        // result dialog shows and the app returns to the login screen.
        start();
        drawer(R.id.accountFragment);
        click(R.id.btnLogin);
        click(R.id.button_restore_password);
        assertEquals(R.id.passwordResetFragment, destination());
        type(R.id.restore_password_email, "nobody@example.org");
        click(R.id.button_restore_password_next);
        waitFor("result dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.findViewById(R.id.popup_header) != null;
        });
        assertEquals(activity.getString(R.string.sending_email_to_reset_dialog_header),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.popup_header)).getText().toString());
        assertEquals(R.id.loginFragment, destination());

        // the user leaves the reset screen before the server answers
        Dialog first = ShadowDialog.getLatestDialog();
        click(R.id.button_restore_password);
        type(R.id.restore_password_email, "nobody@example.org");
        // The submit and the back press both happen inside the lock on server, so they finish
        // before the test lets go of it, and the answer is expected only after that.
        synchronized (server) {
            click(R.id.button_restore_password_next);
            activity.getOnBackPressedDispatcher().onBackPressed();
            waitFor("idle", () -> true);
        }
        // A result dialog other than the first must still appear once the answer arrives, and the
        // app must stay on the login screen even though the reset screen is gone.
        waitFor("result dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != first && d.findViewById(R.id.popup_header) != null;
        });
        assertEquals(R.id.loginFragment, destination());
    }
}
