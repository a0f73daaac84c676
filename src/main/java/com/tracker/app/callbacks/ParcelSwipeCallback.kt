/*
 * Attached to the parcel list through an ItemTouchHelper, with drag directions set to 0 so that
 * only left swipes count. On a swipe it finds the parcel by the row's position in the current
 * ParcelAdapter and sends a PUT to that parcel's archived path for the stored user. Whatever the
 * outcome, it then asks the fragment to fetchParcels, so the list is redrawn from the server
 * instead of keeping the gap the swipe left.
 */
package com.tracker.app.callbacks

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.ixbetia.parceltrack.app.ApiHost
import com.ixbetia.parceltrack.fragments.LoginFragment
import com.ixbetia.parceltrack.fragments.ParcelListFragment
import com.ixbetia.parceltrack.model.User
import com.tracker.app.adapters.ParcelAdapter
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException

/** A row swiped to the left archives its parcel, as the details screen's archive action does; the list then reloads. */
class ParcelSwipeCallback(private val fragment: ParcelListFragment, private val recyclerView: RecyclerView) :
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

    /**
     * Returning false refuses every move, and no drag directions are enabled anyway.
     */
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // adapterPosition indexes the adapter's parcels array directly, so the adapter must still
        // be the ParcelAdapter that drew this row.
        val parcel = (recyclerView.adapter as ParcelAdapter).parcels[viewHolder.adapterPosition]
        // The PUT carries an empty JSON body, because the path alone states the change.
        val request = Request.Builder()
            .url(ApiHost.base() + "/api/v3/parcels/" + parcel.identifier + "/archived?user_id=" + User.Companion.getStoredUserId())
            .put(RequestBody.create(LoginFragment.JSON_MEDIA_TYPE, ""))
            .build()
        // FirebasePerfOkHttpClient.enqueue wraps the call so that Firebase Performance records it,
        // then enqueues it as OkHttp would.
        FirebasePerfOkHttpClient.enqueue(OkHttpClient().newCall(request), object : Callback {
            override fun onResponse(call: Call, response: Response) {
                // The answer's content is not needed; closing it releases the connection.
                response.close()
                fragment.activity?.runOnUiThread { fragment.fetchParcels() }
            }

            // A failed request reloads as well, so the parcel shows again instead of the gap left
            // by the swipe.
            override fun onFailure(call: Call, e: IOException) {
                fragment.activity?.runOnUiThread { fragment.fetchParcels() }
            }
        })
    }
}
