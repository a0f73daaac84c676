/*
 * Holds the user record the server returns and, through the static Companion repository, the calls
 * built around it. fetchUser and register send asynchronous OkHttp requests, timed through
 * Firebase Performance, whose results arrive through FetchUserCallback and RegisterCallback.
 * deleteDeviceUser marks this device deleted and hands the reply to DeleteDeviceCallback, which
 * restores or re-registers the user. The flag methods read the application's active user and treat
 * a logged-out state as not new, not premium and limited.
 */
package com.ixbetia.parceltrack.model;

import com.ixbetia.parceltrack.app.ApiHost;
import androidx.annotation.Keep;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.ixbetia.parceltrack.app.ParcelTrackApplication;
import com.ixbetia.parceltrack.fragments.LoginFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keep stops the shrinker from renaming or removing the fields, whose names must match the JSON
 * keys Gson reads.
 */
@Keep
public final class User {
    
    /**
     * Holds no state; the DefaultConstructorMarker argument is ignored and the single instance is
     * Companion.
     */
    public static final class UserRepository {
        public UserRepository(DefaultConstructorMarker marker) {
        }

        /**
         * Sends a GET for the current user with the given id. The callback gets true only if the
         * reply parses into a User, which then becomes the active user.
         */
        public final void fetchUser(String userId, final Function1<? super Boolean, Unit> callback) {
            if (userId == null) {
                Intrinsics.checkNotNullParameter(userId, "userId");
                throw null;
            } else {
                // A new client is built for every request, so no connection pool or settings are
                // shared between calls.
                OkHttpClient client = new OkHttpClient();
                final Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(ApiHost.base() + "/api/v3/users/me?user_id=" + userId);
                FirebasePerfOkHttpClient.enqueue(client.newCall(requestBuilder.build()), new FetchUserCallback(userId, callback));
            }
        }

        /**
         * Posts the device locale to create a new user. With a default locale of en_US the body is
         * {"language":"en","country":"US"}. The callback receives the new user_id only on success.
         */
        public final void register(final Function1<? super String, Unit> callback) {
            try {
                OkHttpClient client = new OkHttpClient();

                JSONObject jsonObject = new JSONObject();
                Locale locale = Locale.getDefault();
                Intrinsics.checkNotNullExpressionValue(locale, "Locale.getDefault()");

                jsonObject = jsonObject.put("language", locale.getLanguage());

                locale = Locale.getDefault();
                Intrinsics.checkNotNullExpressionValue(locale, "Locale.getDefault()");

                jsonObject = jsonObject.put("country", locale.getCountry());

                final RequestBody body = RequestBody.Companion.create(LoginFragment.JSON_MEDIA_TYPE, jsonObject.toString());
                final Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(ApiHost.base() + "/api/v3/users");

                requestBuilder.post(body);
                FirebasePerfOkHttpClient.enqueue(client.newCall(requestBuilder.build()), new RegisterCallback(callback));
            } catch (JSONException e) {
                // JSONObject.put declares JSONException, which register does not declare, so it is
                // rethrown unchecked.
                throw sneakyRethrow(e);
            }
        }

        // Accounts created after the cutoff date count as new.
        public final boolean isNewUser() {
            if (!ParcelTrackApplication.Companion.isLoggedIn()) {
                return false;
            } else if (ParcelTrackApplication.Companion.getActiveUser().getAdded_timestamp() != null && ParcelTrackApplication.Companion.getActiveUser().getAdded_timestamp().compareTo("2020-06-12 00:00:00") > 0) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * A user is premium only when is_premium is exactly 1; 0 or any other value is not
         * premium.
         */
        public final boolean isPremiumUser() {
            if (!ParcelTrackApplication.Companion.isLoggedIn()) {
                return false;
            } else if (ParcelTrackApplication.Companion.getActiveUser().is_premium() == 1) {
                return true;
            } else {
                return false;
            }
        }

        // The inbox comes with premium; other users are shown the inbox promo.
        public final boolean hasInbox() {
            return isPremiumUser();
        }

        /**
         * Logged-out users are always limited. A logged-in user is limited when either limit flag
         * equals 1, so is_three_parcels_limit 0 with is_five_parcels_total_limit 1 gives true.
         */
        public final boolean isTrackingLimited() {
            if (!ParcelTrackApplication.Companion.isLoggedIn()) {
                return true;
            }
            User user = ParcelTrackApplication.Companion.getActiveUser();
            return user.is_three_parcels_limit() == 1 || user.is_five_parcels_total_limit() == 1;
        }

        /**
         * Sends a PUT with an empty JSON body to mark this device deleted for the stored user. The
         * reply drives DeleteDeviceCallback, which then restores or re-registers the user.
         */
        public final void deleteDeviceUser(final Function1<? super Boolean, Unit> callback) {
            OkHttpClient client = new OkHttpClient();
            RequestBody body = RequestBody.Companion.create(LoginFragment.JSON_MEDIA_TYPE, "");

            final String userId = getStoredUserId();

            final String deviceId = Device.Companion.getDeviceId();

            final Request.Builder requestBuilder = new Request.Builder();
            // Both ids are concatenated into the URL as they are, without encoding.
            requestBuilder.url(ApiHost.base() + "/api/v3/devices/" + deviceId + "/deleted?user_id=" + userId);

            requestBuilder.put(body);

            FirebasePerfOkHttpClient.enqueue(client.newCall(requestBuilder.build()), new DeleteDeviceCallback(callback));
        }

        /**
         * Reads the id that RegisterCallback and DeleteDeviceCallback save under "user_id".
         */
        public final String getStoredUserId() {
            return ParcelTrackApplication.Companion.getSharedPrefs().getString("user_id");
        }

        // Rethrows a checked exception unchanged without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
            // The cast is unchecked, so the original exception is thrown as it is. The
            // RuntimeException return type only lets callers write throw sneakyRethrow(e).
            throw (T) thrown;
        }

    }

    /**
     * The single shared repository instance, used as User.Companion.
     */
    public static final UserRepository Companion = new UserRepository(null);

    private final String added_timestamp;
    private final String country;
    private final String email;
    private final String firstname;
    private final String language;
    private final String lastname;
    private final String user_id;
    private final String username;
    /**
     * The flag methods above compare these ints against 1. A Gson-built User leaves an int at 0
     * when its key is missing.
     */
    private final int is_five_parcels_total_limit;
    private final int is_premium;
    private final int is_push_premium_required;
    private final int is_three_parcels_limit;
    
    public final String getAdded_timestamp() {
        return added_timestamp;
    }
    
    public final String getCountry() {
        return country;
    }
    
    public final String getEmail() {
        return email;
    }
    
    public final String getFirstname() {
        return firstname;
    }
    
    public final String getLanguage() {
        return language;
    }
    
    public final String getLastname() {
        return lastname;
    }
    
    public final String getUser_id() {
        return user_id;
    }
    
    public final String getUsername() {
        return username;
    }

    public final int is_five_parcels_total_limit() {
        return is_five_parcels_total_limit;
    }
    
    public final int is_premium() {
        return is_premium;
    }
    
    public final int is_push_premium_required() {
        return is_push_premium_required;
    }
    
    public final int is_three_parcels_limit() {
        return is_three_parcels_limit;
    }
    
    /**
     * All eight strings must be non-null. checkNotNullParameter throws on the first null one, so
     * nothing is assigned. The int flags accept any value.
     */
    public User(String user_id, String username, String email, String firstname, String lastname, String country, String language, String added_timestamp, int is_premium, int is_three_parcels_limit, int is_push_premium_required, int is_five_parcels_total_limit) {
        
        if(user_id==null) {
            Intrinsics.checkNotNullParameter(user_id, "user_id");
            throw null;
        }
        if(username==null) {
            Intrinsics.checkNotNullParameter(username, "username");
            throw null;
        }
        if(email==null) {
            Intrinsics.checkNotNullParameter(email, "email");
            throw null;
        }
        if(firstname==null) {
            Intrinsics.checkNotNullParameter(firstname, "firstname");
            throw null;
        }
        if(lastname==null) {
            Intrinsics.checkNotNullParameter(lastname, "lastname");
            throw null;
        }
        if(country==null) {
            Intrinsics.checkNotNullParameter(country, "country");
            throw null;
        }
        if(language==null) {
            Intrinsics.checkNotNullParameter(language, "language");
            throw null;
        }
        if(added_timestamp==null) {
            Intrinsics.checkNotNullParameter(added_timestamp, "added_timestamp");
            throw null;
        }

        this.user_id = user_id;
        this.username = username;
        this.email = email;
        this.firstname = firstname;
        this.lastname = lastname;
        this.country = country;
        this.language = language;
        this.added_timestamp = added_timestamp;
        this.is_premium = is_premium;
        this.is_three_parcels_limit = is_three_parcels_limit;
        this.is_push_premium_required = is_push_premium_required;
        this.is_five_parcels_total_limit = is_five_parcels_total_limit;
    }
}
