package com.ixbetia.parceltrack.widgets

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText

import com.ixbetia.parceltrack.R

/**
 * The configuration screen for the [ParcelTrackWidget] AppWidget.
 */
class ParcelTrackWidgetConfigureActivity : Activity() {

    /**
     * This stays INVALID unless the launching intent supplies an id.
     */
    var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID
    private lateinit var appWidgetText: EditText
    private var onClickListener = View.OnClickListener {
        val context = this@ParcelTrackWidgetConfigureActivity

        // When the button is clicked, store the string locally
        val widgetText = appWidgetText.text.toString()
        // The title is stored first, then the widget is redrawn, and only then is the result
        // returned.
        saveTitlePref(context, appWidgetId, widgetText)

        // It is the responsibility of the configuration activity to update
        // the app widget
        val appWidgetManager = AppWidgetManager.getInstance(context)
        updateAppWidget(context, appWidgetManager, appWidgetId)


        val resultValue = Intent()
        // The host needs the widget id back with RESULT_OK to keep the widget.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        setResult(RESULT_OK, resultValue)
        finish()
    }

    public override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)

        // Set the result to CANCELED. This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED)

        setContentView(R.layout.widget_configure)
        appWidgetText = findViewById(R.id.appwidget_text)
        findViewById<View>(R.id.add_button).setOnClickListener(onClickListener)

        // Find the widget id from the intent.
        val extras = intent.extras
        if (extras != null) {
            // A missing extra keeps the INVALID default, which leads to the early finish below.
            appWidgetId = extras.getInt(
                AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        }

        // If this activity was started with an intent without an app widget ID, finish with an error.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // RESULT_CANCELED is already set, so the host drops the widget placement.
            finish()
            return
        }

        // Pre-fills the field with the title stored for this widget id.
        appWidgetText.setText(loadTitlePref(this, appWidgetId))
    }
}
