/*
 * Wraps one SharedPreferences file and handles string values only. Every instance reads and writes
 * the same file, because the file name depends only on the package.
 */
package core.parcel.tracker.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's default preferences (com.ixbetia.parceltrack_preferences): user_id, device_id, push_token, restore_user_id. */
public final class SharedPrefs {
    private final SharedPreferences preferences;

    public SharedPrefs(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // An absent key reads as null, which the tests treat as not yet registered.
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a getString
        // right afterwards already sees the new value.
        preferences.edit().putString(key, value).apply();
    }
}
