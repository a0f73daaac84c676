/*
 * Handles the OkHttp answer to the banner request on a background thread. It parses the answer
 * with Gson and then switches the rating banner view on the UI thread.
 */
package com.tracker.app.callbacks

import android.view.View
import com.google.gson.GsonBuilder
import com.ixbetia.parceltrack.fragments.ParcelListFragment
import com.ixbetia.parceltrack.model.Banner
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/** Shows the list's rating banner when the server's banner for the parcel list (GET banners) asks for it. */
class BannerCallback(private val fragment: ParcelListFragment) : Callback {
    override fun onResponse(call: Call, response: Response) {
        val json = response.body?.string()
        // An error status or an empty body leaves the banner as it was.
        if (!response.isSuccessful || json.isNullOrBlank()) {
            return
        }
        val banner = GsonBuilder().create().fromJson(json, Banner::class.java)
        // A detached fragment has no activity, and then nothing changes. Any banner_type other
        // than rating hides the banner.
        fragment.activity?.runOnUiThread {
            fragment.binding.ratingBannerFragment.visibility = if (banner.banner_type == "rating") View.VISIBLE else View.GONE
        }
    }

    /**
     * A network failure leaves the banner unchanged.
     */
    override fun onFailure(call: Call, e: IOException) {
    }
}
