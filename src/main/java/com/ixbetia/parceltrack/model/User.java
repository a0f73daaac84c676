package com.ixbetia.parceltrack.model;

import androidx.annotation.Keep;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.ixbetia.parceltrack.app.ParcelTrackApplication;
import com.ixbetia.parceltrack.fragments.LoginFragment;

import i.j_2;
import i.o.a.b;
import i.o.b.c_2;
import i.o.b.d_2;

import java.util.Locale;

import k.c0;
import k.e0;
import k.g0;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public final class User {
    
    public static final class UserRepository {
        public UserRepository(c_2 marker) {
        }

        public final void fetchUser(String userId, final b<? super Boolean, j_2> callback) {
            if (userId == null) {
                d_2.f("userId");
                throw null;
            } else {
                c0 client = new c0();
                final e0.a requestBuilder = new e0.a();
                requestBuilder.h("https://shipments.example/api/v3/users/me?user_id=" + userId);
                FirebasePerfOkHttpClient.enqueue(client.b(requestBuilder.a()), new FetchUserCallback(userId, callback));
            }
        }

        public final void register(final b<? super String, j_2> callback) {
            try {
                c0 client = new c0();

                JSONObject jsonObject = new JSONObject();
                Locale locale = Locale.getDefault();
                d_2.b(locale, "Locale.getDefault()");

                jsonObject = jsonObject.put("language", locale.getLanguage());

                locale = Locale.getDefault();
                d_2.b(locale, "Locale.getDefault()");

                jsonObject = jsonObject.put("country", locale.getCountry());

                g0.a bodyFactory = g0.a_4;
                LoginFragment loginFragment = LoginFragment.NONE;

                final g0 body = bodyFactory.b(LoginFragment.JSON_MEDIA_TYPE, jsonObject.toString());
                final e0.a requestBuilder = new e0.a();
                requestBuilder.h("https://shipments.example/api/v3/users");

                requestBuilder.e(body);
                FirebasePerfOkHttpClient.enqueue(client.b(requestBuilder.a()), new RegisterCallback(callback));
            } catch (JSONException e) {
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

        public final boolean isPremiumUser() {
            if (!ParcelTrackApplication.Companion.isLoggedIn()) {
                return false;
            } else if (ParcelTrackApplication.Companion.getActiveUser().is_premium() == 1) {
                return true;
            } else {
                return false;
            }
        }

        public final void deleteDeviceUser(final b<? super Boolean, j_2> callback) {
            c0 client = new c0();
            g0.a bodyFactory = g0.a_4;
            LoginFragment loginFragment = LoginFragment.NONE;
            g0 body = bodyFactory.b(LoginFragment.JSON_MEDIA_TYPE, "");

            final String userId = getStoredUserId();

            final String deviceId = Device.Companion.getDeviceId();

            final e0.a requestBuilder = new e0.a();
            requestBuilder.h("https://shipments.example/api/v3/devices/" + deviceId + "/deleted?user_id=" + userId);

            requestBuilder.f(body);

            FirebasePerfOkHttpClient.enqueue(client.b(requestBuilder.a()), new DeleteDeviceCallback(callback));
        }

        public final String getStoredUserId() {
            return ParcelTrackApplication.Companion.getSharedPrefs().getString("user_id");
        }

        // Rethrows a checked exception unchanged without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

    }

    public static final UserRepository Companion = new UserRepository(null);

    private final String added_timestamp;
    private final String country;
    private final String email;
    private final String firstname;
    private final String language;
    private final String lastname;
    private final String user_id;
    private final String username;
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
    
    public User(String user_id, String username, String email, String firstname, String lastname, String country, String language, String added_timestamp, int is_premium, int is_three_parcels_limit, int is_push_premium_required, int is_five_parcels_total_limit) {
        
        if(user_id==null) {
            d_2.f("user_id");
            throw null;
        }
        if(username==null) {
            d_2.f("username");
            throw null;
        }
        if(email==null) {
            d_2.f("email");
            throw null;
        }
        if(firstname==null) {
            d_2.f("firstname");
            throw null;
        }
        if(lastname==null) {
            d_2.f("lastname");
            throw null;
        }
        if(country==null) {
            d_2.f("country");
            throw null;
        }
        if(language==null) {
            d_2.f("language");
            throw null;
        }
        if(added_timestamp==null) {
            d_2.f("added_timestamp");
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
