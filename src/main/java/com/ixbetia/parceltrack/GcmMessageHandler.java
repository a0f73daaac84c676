/*
 * Handles each incoming push intent on the service's worker thread. It reads the "title" and
 * "message" extras and logs analytics events. It then either rebroadcasts a silent payload or
 * posts a notification and broadcasts "noisy_push". Sound, vibration and lights for that
 * notification come from stored preferences, and the intent is released with
 * GcmBroadcastReceiver.completeWakefulIntent as the final step.
 */
package com.ixbetia.parceltrack;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.Random;

public class GcmMessageHandler extends IntentService {

    /**
     * Set per intent in onHandleIntent and read by showNotification, so showNotification depends
     * on them being filled first.
     */
    String message;
    String title;
    com.google.firebase.analytics.FirebaseAnalytics analytics;
    private Handler handler;

    public GcmMessageHandler() {
        super("GcmMessageHandler");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent without extras gets an empty Bundle, so the getString calls below return their
        // defaults instead of failing.
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        analytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(this);
        com.google.android.gms.gcm.GoogleCloudMessaging gcm = com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);
        title = extras.getString("title");
        // The "" default keeps the contains checks from failing when the extra is absent; title
        // has no default and may be null.
        message = extras.getString("message", "");
        Bundle log = new Bundle();
        analytics.logEvent("PushReceived", log);

        // Matches either the English or the German wording of a new-parcel message.
        if(message.contains("New parcel from") || message.contains("Neues Paket von")){
            Bundle parcelPush = new Bundle();
            parcelPush.putString("item_id", "InboxPush");
            parcelPush.putString("item_name", "InboxPush");
            analytics.logEvent("InboxPushReceived",parcelPush);
        }

        // A message containing "silent_push" is forwarded whole with no notification; any other
        // message shows a notification and the broadcast carries only "noisy_push".
        boolean isDataMessage = message.contains("silent_push");
        if(isDataMessage){
            sendBroadcastMessage(this, message);
        }else {
            showNotification();
            sendBroadcastMessage(this, "noisy_push");
        }
        Log.i("GCM", "Received : (" + messageType + ")  " + extras.getString("title"));

        // Called last, after every step of handling this intent has run.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    public void showNotification() {
        AppSetup.init(this);

       NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
       PendingIntent contentIntent;
       Intent i = new Intent(this, MainActivity.class);
       contentIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

       Uri notifySound;
       // Sound is off only when the stored value is exactly "OFF"; a null sound makes the
       // notification silent, and a saved "notify_sound" URI replaces the default tone.
       boolean isSilent = PreferenceHelper.getString(this, "notification_sound_onoff", "null").equals("OFF");
        if(!isSilent) {
            notifySound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            String uri = PreferenceHelper.getString(this, "notify_sound", "null");
            if (!uri.equals("null"))
                notifySound = Uri.parse(uri);
        }else{
            notifySound = null;
        }

        String notificationVibrate = PreferenceHelper.getString(this, "notification_vibrate_onoff", "null");
        // Vibration is on for "ON" or an unset preference (default "null"); any other stored value
        // turns it off.
        boolean vibrate = notificationVibrate.equals("ON") || notificationVibrate.equals("null");

        long[] pattern = {0};
        // Delay 0 ms, vibrate 500 ms, pause 1000 ms, vibrate 500 ms, pause 1000 ms.
        if(vibrate)
            pattern = new long[] {0, 500, 1000, 500, 1000};

        String notificationLight = PreferenceHelper.getString(this, "notification_light_onoff", "null");
        boolean light = notificationLight.equals("ON") || notificationLight.equals("null");
        int lightOn = 0;
        int lightOff = 0;

        // Blue light on 900 ms, off 300 ms; the 0/0 values left when the preference disables it
        // mean no blinking.
        if(light){
            lightOn = 900;
            lightOff = 300;
        }

        // icon, colour, title, vibration, text, auto-cancel, tap intent, big text style, sound, lights, ticker
        android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.push_icon)
                .setColor(getResources().getColor(R.color.ptblue))
                .setContentTitle(title)
                .setVibrate(pattern)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setStyle(new android.support.v4.app.NotificationCompat.BigTextStyle().bigText(title + ": " + message))
                .setSound(notifySound)
                .setLights(Color.BLUE, lightOn, lightOff)
                .setTicker(title + ": " + message);
        Random random = new Random();
        // nextInt(9999998) yields 0 to 9999997, so ids run 1 to 9999998 and a new notification
        // rarely replaces an earlier one, though repeats are possible.
        int notifyId = random.nextInt(9999998) + 1;

        notificationManager.notify(notifyId, builder.build());

    }

    /**
     * Receivers registered for the "unique_name" action get the text in the "message" extra.
     */
    static void sendBroadcastMessage(Context context, String message) {
        Intent intent = new Intent("unique_name");
        intent.putExtra("message", message);
        context.sendBroadcast(intent);
    }
}
