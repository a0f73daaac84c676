/*
 * Provides the home-screen widget for parcel tracking. Each update redraws every listed widget
 * through WidgetUpdater. Deleting a widget removes its saved entry from the widget's private
 * preferences. A broadcast carrying the parcel-details action opens ParcelDetailsActivity for the
 * parcelId it holds. Every broadcast also passes to the AppWidgetProvider base, which dispatches
 * the standard ones to the matching callback methods.
 */
package com.ixbetia.parceltrack.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ixbetia.parceltrack.activities.ParcelDetailsActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ParcelTrackWidget extends AppWidgetProvider {
    
    /**
     * Each id is updated on its own; an empty array does nothing.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for(int appWidgetId : appWidgetIds) {
            WidgetUpdater.updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Only the parameter check runs, so nothing is set up when the first widget is added.
     */
    @Override
    public void onEnabled(Context context) {
        if (context == null) {
            Intrinsics.checkNotNullParameter(context, "context");
            throw null;
        }
    }

    @Override
    public void onDisabled(Context context) {
        if (context == null) {
            Intrinsics.checkNotNullParameter(context, "context");
            throw null;
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        if (context == null) {
            Intrinsics.checkNotNullParameter(context, "context");
            throw null;
        } else if (appWidgetIds == null) {
            Intrinsics.checkNotNullParameter(appWidgetIds, "appWidgetIds");
            throw null;
        } else {
            for (int appWidgetId : appWidgetIds) {
                // The preferences file is named after this class, and each widget has its own key,
                // so id 42 maps to "appwidget_42".
                SharedPreferences sharedPref = context.getSharedPreferences("com.ixbetia.parceltrack.widgets.ParcelTrackWidget", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
            
                editor.remove("appwidget_" + appWidgetId);
                // apply writes asynchronously, with one write per deleted id.
                editor.apply();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        Intrinsics.checkNotNullExpressionValue(appWidgetManager, "AppWidgetManager.getInstance(context)");
        
        // A null intent, or any other action, goes straight to the base handler.
        if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, "com.ixbetia.parceltrack.PARCEL_DETAILS_ACTION")) {
            int appWidgetId = intent.getIntExtra("appWidgetId", 0);
            int viewIndex = intent.getIntExtra("com.example.android.stackwidget.EXTRA_ITEM", 0);
            // A missing parcelId extra yields null, which is passed on to the activity unchanged.
            String parcelId = intent.getStringExtra("parcelId");

            Intent detailsIntent = new Intent(context, ParcelDetailsActivity.class).putExtra("parcelId", parcelId);
            // FLAG_IMMUTABLE fixes the intent's contents. FLAG_UPDATE_CURRENT replaces the extras
            // of any existing PendingIntent with request code 0, so the latest parcelId is the one
            // sent.
            PendingIntent detailsPendingIntent = PendingIntent.getActivity(context, 0, detailsIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            Intrinsics.checkNotNullExpressionValue(detailsPendingIntent, "PendingIntent.getActivity(context, 0, intent, 0)");
            try {
                detailsPendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                // send throws the checked CanceledException if the PendingIntent was cancelled. It
                // is rethrown unchecked rather than handled.
                throw sneakyRethrow(e);
            }

        }

        // The base class turns the standard widget broadcasts into onUpdate, onDeleted, onEnabled
        // and onDisabled calls, so this call must run for them to fire. The custom action also
        // reaches it and matches none of them.
        super.onReceive(context, intent);
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
