/*
 * Parses a successful courier-list reply into an array and replaces CourierNames.couriers with it;
 * error statuses and network failures leave the previous list, initially empty, in place.
 */
package com.ixbetia.parceltrack.api

import com.google.gson.GsonBuilder
import com.ixbetia.parceltrack.model.Courier
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/** Keeps the courier list (GET couriers) for CourierNames and the courier selection. */
class CouriersCallback : Callback {
    override fun onResponse(call: Call, response: Response) {
        val json = response.body?.string()
        if (response.isSuccessful) {
            CourierNames.couriers = GsonBuilder().create().fromJson(json, Array<Courier>::class.java)
        }
    }

    override fun onFailure(call: Call, e: IOException) {
    }
}
