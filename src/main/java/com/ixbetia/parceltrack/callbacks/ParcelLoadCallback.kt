/*
 * Parses a successful parcel reply, then on the UI thread stores it on the details activity before
 * asking the activity to bind it; error statuses and network failures leave the screen unbound.
 */
package com.ixbetia.parceltrack.callbacks

import com.google.gson.GsonBuilder
import com.ixbetia.parceltrack.activities.ParcelDetailsActivity
import com.ixbetia.parceltrack.model.Parcel
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/** Shows the parcel that the details screen was opened for by id (from the widget). */
class ParcelLoadCallback(private val activity: ParcelDetailsActivity) : Callback {
    override fun onResponse(call: Call, response: Response) {
        val json = response.body?.string()
        if (!response.isSuccessful) {
            return
        }
        val parcel = GsonBuilder().create().fromJson(json, Parcel::class.java)
        activity.runOnUiThread {
            activity.parcel = parcel
            activity.bindParcel()
        }
    }

    override fun onFailure(call: Call, e: IOException) {
    }
}
