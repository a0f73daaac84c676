/*
 * Parses a successful reply into courier pattern records and replaces Constants.couriers with
 * them; error statuses and network failures keep the previous value.
 */
package com.ixbetia.parceltrack.network

import com.google.gson.GsonBuilder
import com.ixbetia.parceltrack.model.CourierRegexes
import com.tracker.app.data.Constants
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/** Keeps the couriers' tracking-number patterns (GET couriers/regex) for the clipboard check. */
class CouriersRegexCallback : Callback {
    override fun onResponse(call: Call, response: Response) {
        // The body is read in full before the status check, which also releases the connection.
        val json = response.body?.string()
        if (response.isSuccessful) {
            Constants.couriers = GsonBuilder().create().fromJson(json, Array<CourierRegexes>::class.java)
        }
    }

    override fun onFailure(call: Call, e: IOException) {
    }
}
