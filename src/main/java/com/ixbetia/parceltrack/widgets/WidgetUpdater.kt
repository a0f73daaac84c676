/*
 * Keeps each home-screen widget's title in a private preferences file, one key per widget id, and
 * draws a widget from it. updateAppWidget reads the title through loadTitlePref, binds the list to
 * WidgetService through a remote adapter, and sets one broadcast template that each row's fill-in
 * intent completes. It then pushes the views and asks the list to reload its data. Until
 * saveTitlePref has run for a widget id, that widget shows the default text.
 */
@file:JvmName("WidgetUpdater")

package com.ixbetia.parceltrack.widgets

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RemoteViews
import com.ixbetia.parceltrack.R
import com.ixbetia.parceltrack.services.WidgetService

private const val PREFS_NAME = "com.ixbetia.parceltrack.widgets.ParcelTrackWidget"
/**
 * The key is this prefix plus the widget id, so widget 42 uses appwidget_42 and no two widgets
 * share a title.
 */
private const val PREF_PREFIX_KEY = "appwidget_"

fun saveTitlePref(context: Context, appWidgetId: Int, text: String) {
    context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(PREF_PREFIX_KEY + appWidgetId, text).apply()
}

fun loadTitlePref(context: Context, appWidgetId: Int): String {
    // A missing key makes getString return null, and the elvis operator then falls back to the
    // app's default widget text.
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(PREF_PREFIX_KEY + appWidgetId, null)
        ?: context.getString(R.string.appwidget_text)
}

/** Draws one widget: its title and the parcel list that WidgetService fills; a row opens the parcel's details. */
fun updateAppWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
    val views = RemoteViews(context.packageName, R.layout.parcel_track_widget)
    views.setTextViewText(R.id.appwidget_title, loadTitlePref(context, appWidgetId))

    val serviceIntent = Intent(context, WidgetService::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
    // Writing the intent into its own data URI makes the intents for different widget ids compare
    // unequal, because extras take no part in intent equality; without it the system could reuse
    // one adapter for every widget.
    serviceIntent.data = Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME))
    views.setRemoteAdapter(R.id.widgetList, serviceIntent)
    // The empty view shows whenever the adapter reports no rows.
    views.setEmptyView(R.id.widgetList, R.id.widgetEmpty)

    val detailsIntent = Intent(context, ParcelTrackWidget::class.java).setAction("com.ixbetia.parceltrack.PARCEL_DETAILS_ACTION")
    // Request code 0 with FLAG_UPDATE_CURRENT gives all widgets one shared PendingIntent.
    // FLAG_MUTABLE lets each row's fill-in intent add its extras to the template.
    views.setPendingIntentTemplate(R.id.widgetList,
        PendingIntent.getBroadcast(context, 0, detailsIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE))

    appWidgetManager.updateAppWidget(appWidgetId, views)
    // Without this call a list that is already bound keeps its old rows, because it is this call
    // that makes the service's factory load its data again.
    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widgetList)
}
