/*
 * A RecyclerView adapter over a fixed array: it inflates the platform two-line row, caches its two
 * text views in a holder and asks the subclass's bind to fill them for the item at each position.
 */
package com.ixbetia.parceltrack.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A list of two-line rows (Android's simple_list_item_2); subclasses fill a row from its item. */
abstract class TwoLineAdapter<T>(val items: Array<T>) : RecyclerView.Adapter<TwoLineAdapter.RowHolder>() {

    /**
     * Looks up both text views once per inflated row, so rebinding a recycled row needs no view
     * search.
     */
    class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val line1: TextView = view.findViewById(android.R.id.text1)
        val line2: TextView = view.findViewById(android.R.id.text2)
    }

    abstract fun bind(holder: RowHolder, item: T)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        // attachToRoot is false because RecyclerView adds the row itself.
        return RowHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false))
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) = bind(holder, items[position])

    override fun getItemCount(): Int = items.size
}
