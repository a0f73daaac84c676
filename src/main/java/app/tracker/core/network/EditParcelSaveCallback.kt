/*
 * Handles the reply to saving an edited parcel: a success body is parsed as a parcel, its content
 * and sender name become the activity result and the edit screen closes; an error status or
 * network failure shows a short toast and keeps the screen open.
 */
package app.tracker.core.network

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import com.google.gson.GsonBuilder
import com.ixbetia.parceltrack.R
import com.ixbetia.parceltrack.activities.EditParcelActivity
import com.ixbetia.parceltrack.model.Parcel
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/** Answer to PUT parcels/{id}: hands the saved content and sender back to the details screen and closes. */
class EditParcelSaveCallback(private val activity: EditParcelActivity) : Callback {
    override fun onResponse(call: Call, response: Response) {
        // The body is read before the status check so the error text can travel in the exception.
        val json = response.body?.string()
        if (!response.isSuccessful) {
            // Error statuses join the network-failure path, so both end in the same toast.
            onFailure(call, IOException(json))
            return
        }
        val parcel = GsonBuilder().create().fromJson(json, Parcel::class.java)
        // Result and finish run on the UI thread rather than OkHttp's callback thread.
        activity.runOnUiThread {
            val result = Intent()
            result.putExtra("new_content", parcel.content)
            result.putExtra("new_sender", parcel.sender.name)
            activity.setResult(Activity.RESULT_OK, result)
            activity.finish()
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        activity.runOnUiThread { Toast.makeText(activity, R.string.parcel_not_saved, Toast.LENGTH_SHORT).show() }
    }
}
