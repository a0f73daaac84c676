package com.ixbetia.parceltrack.services

import com.ixbetia.parceltrack.app.ApiHost
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RemoteViews
import android.widget.RemoteViewsService

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.gson.GsonBuilder
import com.ixbetia.parceltrack.R
import com.ixbetia.parceltrack.model.Parcel
import com.ixbetia.parceltrack.model.User

import okhttp3.OkHttpClient

import java.io.IOException

/**
 * Provides the views for the parcel list widget.
 */
class WidgetService: RemoteViewsService() {

    /**
     * This throws if the host passes a null intent.
     */
    override fun onGetViewFactory(intent: Intent?): RemoteViewsFactory  {
        return ParcelViewsFactory(this.applicationContext, intent!!)
    }

    /**
     * Fetches the current user's parcels and builds one widget row per parcel.
     */
    class ParcelViewsFactory(private val context: Context, intent: Intent): RemoteViewsFactory {

        override fun onCreate() {}

        /**
         * Called when notifyDataSetChanged() is triggered on the remote adapter. This allows a RemoteViewsFactory to
         * respond to data changes by updating any internal references.
         */
        override fun onDataSetChanged() {
            // Heavy lifting. Synchronously.
            val userId = User.Companion.getStoredUserId()

            // The host runs onDataSetChanged off the main thread, so a blocking request is
            // acceptable here.
            val request = okhttp3.Request.Builder()
                .url(ApiHost.base() + "/api/v3/parcels?user_id=${userId}&source=widget")
                .build()

            val okHttpClient = OkHttpClient()
            val response = try {
                FirebasePerfOkHttpClient.execute(okHttpClient.newCall(request))
            } catch (e: IOException) {
                parcels = arrayOf()
                return
            }

            // use closes the response in both branches. A failed request or response leaves an
            // empty list, so the widget shows no rows.
            parcels = response.use {
                if (response.isSuccessful) {
                    val jsonData = response.body?.string()
                    val gson = GsonBuilder().create()
                    val result = gson.fromJson(jsonData, Array<Parcel>::class.java)
                    // Sorted by identifier, in reverse order.
                    result.sortedBy { it.identifier }.toTypedArray().reversedArray()
                }
                else {
                    arrayOf()
                }
            }
        }

        /**
         * Called when the last RemoteViewsFactory is unbound from the AppWidgetManager.
         */
        override fun onDestroy() {}

        /**
         * This reads the lateinit list, so it requires onDataSetChanged to have run first.
         */
        override fun getCount(): Int {
            return parcels.size
        }

        /**
         * @param position The position of the item within the Factory's data set of the item whose view we want.
         * @return A RemoteViews object corresponding to the data at the specified position.
         */
        override fun getViewAt(position: Int): RemoteViews {
            // Position will always range from 0 to getCount() - 1.

            // We construct a remote views item based on our widget item xml file, and set the text based on the
            // position.
            val rv = RemoteViews(context.packageName, R.layout.widget_parcel)

            // Null or empty content falls back to the tracking number.
            val widgetItemContent = if (parcels[position].content != null && parcels[position].content != "")
                parcels[position].content else parcels[position].tracking_number

            rv.setTextViewText(R.id.tvWidgetItemContent, widgetItemContent)
            rv.setTextViewText(R.id.tvWidgetItemStatus, parcels[position].status_message)

            // Any status not listed here, including null, gets the unknown icon.
            val widgetItemIcon = when(parcels[position].status) {
                "data" -> R.drawable.status_barcode_128
                "transit" -> R.drawable.status_transit_128
                "outlet" -> R.drawable.status_outlet_128
                "packstation" -> R.drawable.status_packstation_128
                "exception" -> R.drawable.status_exception_128
                "delivery" -> R.drawable.status_delivery_128
                "delivered" -> R.drawable.status_delivered_128
                else -> R.drawable.status_unknown_128
            }

            rv.setImageViewResource(R.id.ivWidgetStatusIcon, widgetItemIcon)

            val fillInIntent = Intent()
            val extras = Bundle()
            extras.putInt("com.example.android.stackwidget.EXTRA_ITEM", position)
            // These extras are merged into the widget's click template, so the tap handler learns
            // which parcel was chosen.
            extras.putString("parcelId", parcels[position].identifier)
            fillInIntent.putExtras(extras)
            // Make it possible to distinguish the individual on-click
            // action of a given item
            rv.setOnClickFillInIntent(R.id.widgetItem, fillInIntent)

            return rv
        }

        /**
         * @return The loading view, or null to use default loading view.
         */
        override fun getLoadingView(): RemoteViews? {
            return null
        }

        /**
         * @return The number of view types.
         */
        override fun getViewTypeCount(): Int {
            // Every row uses the same layout.
            return 1
        }

        /**
         * @param position The position of the item.
         * @return The id of the item.
         */
        override fun getItemId(position: Int): Long {
            // An item id is simply its position in the current list.
            return position.toLong()
        }

        /**
         * @return true if the same id always refers to the same object in the underlying data set.
         */
        override fun hasStableIds(): Boolean {
            // Ids are positions, which point at another parcel once the list changes.
            return false
        }

        /**
         * Parcel Data
         */
        private lateinit var parcels: Array<Parcel>
    }
}
