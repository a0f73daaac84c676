package com.ixbetia.parceltrack.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.ixbetia.parceltrack.R
import com.ixbetia.parceltrack.app.ParcelTrackApplication
import com.ixbetia.parceltrack.model.Device

import java.util.Random

/**
 * Handles incoming push messages by posting a local notification, and keeps the push token up to
 * date when it changes.
 */
class FcmService : FirebaseMessagingService() {

    private val channelId = "com.example.parceltrack.android.updates"
    private val logTag = "FcmService"

    /**
     * Called when message is received.
     *
     * @param message Object representing the message received from Firebase Cloud Messaging.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        Log.d(logTag, "From: ${message.from}")

        // Check if message contains a data payload.
        if (message.data.isNotEmpty()) {
            Log.d(logTag, "Message data payload: ${message.data}")

            // Notification channels exist only from API 26. Registering the same channel id again
            // on each message does not add a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create the channel.
                val channel = NotificationChannel(channelId, "ParcelTrack", NotificationManager.IMPORTANCE_DEFAULT)
                channel.description = "ParcelTrack Status Updates"
                val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                manager.createNotificationChannel(channel)
            }

            // Notification.
            val builder = NotificationCompat.Builder(this, channelId)
            builder.setSmallIcon(R.drawable.push_icon)
            // A missing "title" or "message" key yields null, which leaves that line of the
            // notification blank.
            builder.setContentTitle(message.data["title"])
            builder.setContentText(message.data["message"])
            builder.setChannelId(channelId)

            val notificationManager = NotificationManagerCompat.from(this)
            // A random id in 0..59999 makes each message post a separate notification instead of
            // replacing the last one. If two ids happen to match, the later notification replaces
            // the earlier.
            val notificationId : Int = Random().nextInt(60000)
            notificationManager.notify(null, notificationId, builder.build())
        }

        // Check if message contains a notification payload.
        message.notification?.let {
            Log.d(logTag, "Message Notification Body: ${it.body}")
        }
    }

    /**
     * Called when the FCM token is updated.
     */
    override fun onNewToken(token: String) {
        Log.d(logTag, "Refreshed token")

        // Update the device's push token.
        if (Device.Companion.getDeviceId() != null) {
            Device.Companion.updatePushToken(token)
        }

        // Save token in preferences.
        ParcelTrackApplication.sharedPrefs.putString("push_token", token)
    }
}
