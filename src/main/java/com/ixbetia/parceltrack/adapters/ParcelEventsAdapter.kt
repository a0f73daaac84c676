/*
 * Fills each two-line row with an event's status message on the first line and its timestamp text,
 * shown as received, on the second.
 */
package com.ixbetia.parceltrack.adapters

import com.ixbetia.parceltrack.model.ParcelEvent

/** The tracking events of a parcel, in the order the server sends them. */
class ParcelEventsAdapter(events: Array<ParcelEvent>) : TwoLineAdapter<ParcelEvent>(events) {
    override fun bind(holder: RowHolder, item: ParcelEvent) {
        holder.line1.text = item.status_message
        holder.line2.text = item.status_timestamp
    }
}
