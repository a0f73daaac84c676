/*
 * Binds parcels into TwoLineAdapter rows for both the active list and the archive. The parcels
 * array is public so that a swipe handler can map a row position back to its parcel.
 */
package com.tracker.app.adapters

import android.content.Intent
import com.ixbetia.parceltrack.activities.ParcelDetailsActivity
import com.ixbetia.parceltrack.adapters.TwoLineAdapter
import com.ixbetia.parceltrack.model.Parcel

/** The parcel list; a row opens the parcel's details. */
class ParcelAdapter(val parcels: Array<Parcel>) : TwoLineAdapter<Parcel>(parcels) {
    override fun bind(holder: RowHolder, item: Parcel) {
        // A parcel whose content is null or empty is labelled by its tracking number instead.
        holder.line1.text = if (item.content.isNullOrEmpty()) item.tracking_number else item.content
        holder.line2.text = item.status_message
        holder.itemView.setOnClickListener { v ->
            val intent = Intent(v.context, ParcelDetailsActivity::class.java)
            // The whole parcel travels as the extra, which requires Parcel to be Parcelable or
            // Serializable for putExtra to accept it.
            intent.putExtra("parcel", item)
            v.context.startActivity(intent)
        }
    }
}
