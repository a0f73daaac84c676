package com.ixbetia.parceltrack.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixbetia.parceltrack.model.ParcelEvent

/** The tracking events of a parcel, newest as the server sends them. */
class ParcelEventsAdapter(private val events: Array<ParcelEvent>) : RecyclerView.Adapter<ParcelEventsAdapter.EventHolder>() {

    class EventHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvEventMessage: TextView = view.findViewById(android.R.id.text1)
        val tvEventTimestamp: TextView = view.findViewById(android.R.id.text2)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventHolder {
        return EventHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false))
    }

    override fun onBindViewHolder(holder: EventHolder, position: Int) {
        holder.tvEventMessage.text = events[position].status_message
        holder.tvEventTimestamp.text = events[position].status_timestamp
    }

    override fun getItemCount(): Int = events.size
}
