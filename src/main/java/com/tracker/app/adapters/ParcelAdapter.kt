package com.tracker.app.adapters

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixbetia.parceltrack.activities.ParcelDetailsActivity
import com.ixbetia.parceltrack.model.Parcel

/** The parcel list; a row opens the parcel's details. */
class ParcelAdapter(val parcels: Array<Parcel>) : RecyclerView.Adapter<ParcelAdapter.ParcelHolder>() {

    class ParcelHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvParcelContent: TextView = view.findViewById(android.R.id.text1)
        val tvParcelStatus: TextView = view.findViewById(android.R.id.text2)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParcelHolder {
        return ParcelHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false))
    }

    override fun onBindViewHolder(holder: ParcelHolder, position: Int) {
        val parcel = parcels[position]
        holder.tvParcelContent.text = if (parcel.content.isNullOrEmpty()) parcel.tracking_number else parcel.content
        holder.tvParcelStatus.text = parcel.status_message
        holder.itemView.setOnClickListener { v ->
            val intent = Intent(v.context, ParcelDetailsActivity::class.java)
            intent.putExtra("parcel", parcel)
            v.context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int = parcels.size
}
