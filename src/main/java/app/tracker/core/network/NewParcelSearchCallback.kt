/*
 * Parses the server's courier match for a tracking number and, on the UI thread, stores its id as
 * the activity's selected courier and shows its name in the courier field.
 */
package app.tracker.core.network

import android.widget.EditText
import com.google.gson.GsonBuilder
import com.ixbetia.parceltrack.R
import com.ixbetia.parceltrack.activities.NewParcelActivity
import com.ixbetia.parceltrack.model.Courier
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/** The courier that the server finds for the typed tracking number (GET couriers/async) becomes the selected one. */
class NewParcelSearchCallback(private val activity: NewParcelActivity) : Callback {
    override fun onResponse(call: Call, response: Response) {
        val json = response.body?.string()
        // An error status or a network failure changes nothing, so whatever courier the user
        // already chose stays selected.
        if (!response.isSuccessful) {
            return
        }
        val courier = GsonBuilder().create().fromJson(json, Courier::class.java)
        activity.runOnUiThread {
            activity.selectedCourier = courier.id
            (activity.findCachedView(R.id.etDummyCourier) as EditText).setText(courier.name)
        }
    }

    override fun onFailure(call: Call, e: IOException) {
    }
}
