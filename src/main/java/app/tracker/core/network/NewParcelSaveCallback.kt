/*
 * Handles the reply to creating a parcel: on a success status the new-parcel screen finishes,
 * otherwise, or on a network failure, a toast reports that nothing was saved and the form stays
 * filled.
 */
package app.tracker.core.network

import android.widget.Toast
import com.ixbetia.parceltrack.R
import com.ixbetia.parceltrack.activities.NewParcelActivity
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/** Answer to POST parcels: saved, back to the list (which reloads); else the form stays. */
class NewParcelSaveCallback(private val activity: NewParcelActivity) : Callback {
    override fun onResponse(call: Call, response: Response) {
        // The body is never needed, only closed to release the connection; the status is still
        // readable afterwards.
        response.body?.close()
        activity.runOnUiThread {
            if (response.isSuccessful) {
                activity.finish()
            } else {
                Toast.makeText(activity, R.string.parcel_not_saved, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        activity.runOnUiThread { Toast.makeText(activity, R.string.parcel_not_saved, Toast.LENGTH_SHORT).show() }
    }
}
