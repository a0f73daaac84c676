package com.tracker.app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixbetia.parceltrack.model.InboxMessage

/** The inbox: subject and sender of each mail that reached the user's inbox address. */
class InboxMessageAdapter(private val messages: Array<InboxMessage>) : RecyclerView.Adapter<InboxMessageAdapter.MessageHolder>() {

    class MessageHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvSubject: TextView = view.findViewById(android.R.id.text1)
        val tvSender: TextView = view.findViewById(android.R.id.text2)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageHolder {
        return MessageHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false))
    }

    override fun onBindViewHolder(holder: MessageHolder, position: Int) {
        holder.tvSubject.text = messages[position].subject
        holder.tvSender.text = messages[position].sender
    }

    override fun getItemCount(): Int = messages.size
}
