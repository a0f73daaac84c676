/*
 * Supplies TwoLineAdapter's bind step for InboxMessage rows. The rows get no click listener, so
 * tapping a message opens nothing.
 */
package com.tracker.app.adapters

import com.ixbetia.parceltrack.adapters.TwoLineAdapter
import com.ixbetia.parceltrack.model.InboxMessage

/** The inbox: subject and sender of each mail that reached the user's inbox address. */
class InboxMessageAdapter(messages: Array<InboxMessage>) : TwoLineAdapter<InboxMessage>(messages) {
    override fun bind(holder: RowHolder, item: InboxMessage) {
        holder.line1.text = item.subject
        holder.line2.text = item.sender
    }
}
