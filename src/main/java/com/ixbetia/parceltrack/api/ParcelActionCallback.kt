/*
 * One shared behaviour for three request kinds: the body is closed and failures are ignored, while
 * the distinct subclasses let each call site name its own callback.
 */
package com.ixbetia.parceltrack.api

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/** Answers to PUT parcels/{id}/deleted, /archived and /delivered: the details screen has closed, so only the body is read. */
open class ParcelActionCallback : Callback {
    override fun onResponse(call: Call, response: Response) {
        // Closing releases the connection; the status is not checked.
        response.body?.close()
    }

    override fun onFailure(call: Call, e: IOException) {
    }
}

class DeletedCallback : ParcelActionCallback()

class ArchivedCallback : ParcelActionCallback()

class DeliveredCallback : ParcelActionCallback()
