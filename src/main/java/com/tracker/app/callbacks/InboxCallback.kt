/*
 * Runs on an OkHttp thread when the inbox request answers. It parses a JSON array of messages and
 * installs a fresh InboxMessageAdapter on the UI thread.
 */
package com.tracker.app.callbacks

import com.google.gson.GsonBuilder
import com.ixbetia.parceltrack.fragments.InboxFragment
import com.ixbetia.parceltrack.model.InboxMessage
import com.tracker.app.adapters.InboxMessageAdapter
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/** Lists the inbox messages (GET inbox) in the inbox screen. */
class InboxCallback(private val fragment: InboxFragment) : Callback {
    override fun onResponse(call: Call, response: Response) {
        val json = response.body?.string()
        // A non-success status leaves any earlier list in place.
        if (!response.isSuccessful) {
            return
        }
        val messages = GsonBuilder().create().fromJson(json, Array<InboxMessage>::class.java)
        // RecyclerView may only be touched on the main thread, hence runOnUiThread. If the
        // fragment is detached it has no activity, and the result is dropped.
        fragment.activity?.runOnUiThread {
            fragment.binding.recyclerViewInbox.adapter = InboxMessageAdapter(messages)
        }
    }

    override fun onFailure(call: Call, e: IOException) {
    }
}
