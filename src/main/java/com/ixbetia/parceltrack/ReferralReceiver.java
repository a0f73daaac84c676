/*
 * Handles a broadcast carrying a "referrer" extra: it parses that string as a URL query and stores
 * its utm_source, its utm_content and the current time in preferences. Nothing is stored when the
 * intent, its extras or the extra is absent.
 */
package com.ixbetia.parceltrack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class ReferralReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Bundle extras = null;
        if(intent != null)
        {
            extras = intent.getExtras();
        }

        String referralString = null;
        if (extras != null)
        {
            referralString = extras.getString("referrer");
        }

        if (referralString != null)
        {
            // Putting a host in front lets Uri.parse treat the referrer string as the query, so
            // getQueryParameter can read its keys; a missing key stores null.
            String referralUrl = "www.tracking-app.example?" + referralString;
            Uri referralUri = Uri.parse(referralUrl);
            ParcelTrackApi.setPreference(context, "referral", referralUri.getQueryParameter("utm_source"));
            ParcelTrackApi.setPreference(context, "referralTimeSet", Long.valueOf(System.currentTimeMillis()).toString());
            ParcelTrackApi.setPreference(context, "referral_tracking", referralUri.getQueryParameter("utm_content"));
            String messageName = referralUri.getQueryParameter("utm_campaign");
        }
    }
}
