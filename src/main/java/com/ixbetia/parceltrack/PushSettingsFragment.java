/*
 * Shows the push notification settings screen: a master switch, sound, vibrate and light switches,
 * per-status category switches and a premium-only notification tone picker. onCreateView wires up
 * the switches and, if online, starts FetchPushSettingsTask, whose result is applied to the
 * switches on the main thread after the listeners are attached. Each listener sends its change to
 * the server through updatePushSetting and PutPushSettingsTask, or, for vibrate and light, stores
 * it only in local preferences. Shared fields such as hostActivity, userId and deviceId are filled
 * in onCreateView and in the fetch task's constructor before the background work reads them.
 */
package com.ixbetia.parceltrack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

/**
 * The host activity's application context must be a ParcelTrackApplication, since it is cast to
 * that type in several places.
 */
public class PushSettingsFragment extends Fragment {

    public Activity hostActivity;
    /**
     * Set by FetchPushSettingsTask's constructor and read in its background method;
     * updatePushSetting looks up its own user id instead.
     */
    public String userId;
    /**
     * Refreshed from ParcelTrackApi.hasPremium on every tone click and once when the view is
     * built.
     */
    boolean isPremium = false;
    String trackingId;
    /**
     * Set in onCreateView before any request is built, and used in the GET URI and in every PUT
     * URI.
     */
    String deviceId;
    FirebaseAnalytics firebasePushsViewedAnalytics;
    final Activity fragmentActivity = getActivity();
    Activity contextActivity;
    /**
     * Also passed to the application as the current screen name.
     */
    String logTag = "PushsFragment";

    // MARK: onCreate
    // ==============

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The analytics instance is created here, before onCreateView, whose listeners log events
        // through it.
        contextActivity = getActivity();
        firebasePushsViewedAnalytics = FirebaseAnalytics.getInstance(contextActivity);
    }

    // MARK: onCreateView
    // ==================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final View view = inflater.inflate(R.layout.fragment_pushs, container, false);

        hostActivity = getActivity();
        contextActivity = getActivity();
        
        trackingId = ((ParcelTrackApplication)hostActivity.getApplicationContext()).getTrackingId();
        ((ParcelTrackApplication)hostActivity.getApplicationContext()).setCurrentScreen(logTag);

        // Must be set before FetchPushSettingsTask and updatePushSetting build URIs from it.
        deviceId = ParcelTrackApi.getDeviceId(hostActivity);

        // The default "null" string stands for a missing preference; only the exact value "true"
        // shows the illustration.
        String showIllustrations = ParcelTrackApi.loadPreference(hostActivity, "show_illustrations_inapp", "null");

        ImageView symbolHeaderImageView = (ImageView) view.findViewById(R.id.symbol_header);

        if (showIllustrations.equals("true")) {

            symbolHeaderImageView.setImageResource(R.drawable.illustration_pushs);
            symbolHeaderImageView.setAlpha(1f);
            // The height of 300 is in pixels, as all LayoutParams sizes are.
            symbolHeaderImageView.getLayoutParams().height = 300;
            symbolHeaderImageView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;

        }
        else {

            symbolHeaderImageView.setAlpha(1f);
        }

        // The night sound note is always hidden
        TextView soundNightNote = (TextView) view.findViewById(R.id.push_night_note);
        soundNightNote.setVisibility(View.GONE);

        TextView chooseSoundTextView = (TextView) view.findViewById(R.id.push_choose_sound);
        chooseSoundTextView.setTextColor(getResources().getColor(R.color.ptblue));
        chooseSoundTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Premium is checked at click time, so a change in premium status after the view
                // was built is seen here.
                isPremium = ParcelTrackApi.hasPremium(hostActivity);

                // if non-premium, send to premium info screen
                if (isPremium) {

                    Log.d("PushsFragment", "Preferences indicate that user has premium.");

                    // The null default leaves out the existing-tone extra below when no tone was
                    // ever stored.
                    String oldNotifySoundString= ParcelTrackApi.loadPreference(getActivity(), "notify_sound", null);


                    // Chooser intent
                    Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,"Select Tone");
                    if(oldNotifySoundString!=null){
                        Uri oldNotifySound = Uri.parse(oldNotifySoundString);
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, oldNotifySound);
                    }
                    // The result comes back under request code 5, which is the only code
                    // onActivityResult handles.
                    hostActivity.startActivityForResult(intent, 5);

                } else {

                    // Logged only for non-premium users, just before the upsell dialog is shown.
                    firebasePushsViewedAnalytics.logEvent("PushSoundNoPremiumClicked", new Bundle());
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                    alertDialogBuilder.setMessage(R.string.choosing_sound_is_premium_feature);

                    alertDialogBuilder.setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

                    alertDialogBuilder.setPositiveButton(R.string.get_to_know_more, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            trackingId = ((ParcelTrackApplication) hostActivity.getApplicationContext()).getTrackingId();
                            ((ParcelTrackApplication) hostActivity.getApplicationContext()).setCurrentScreen("PushsFragment_ChoseSound");

                            Intent premiumIntent = new Intent(contextActivity, PremiumSliderActivity.class);
                            String l_trackedLanguage = Locale.getDefault().getLanguage();

                            if (l_trackedLanguage.contains("de")) {

                            } else if (l_trackedLanguage.equals("de")) {

                            }

                            // Both premium entry points on this screen pass the same starting
                            // value to the slider.
                            premiumIntent.putExtra("feature_to_start_with_in_slider", 2);

                            startActivity(premiumIntent);

                            // Called right after startActivity so that the bottom swap animation
                            // applies to this transition.
                            contextActivity.overridePendingTransition(R.anim.swap_in_bottom, R.anim.swap_out_bottom);

                        }
                    });

                    // show() creates and displays the dialog; styleAlertDialog needs that created
                    // dialog, so styling comes after it.
                    AlertDialog alertDialog = alertDialogBuilder.show();
                    DeliveryDates deliveryDates = new DeliveryDates(); // helps to layout AlertDialog in the app's style
                    deliveryDates.styleAlertDialog(alertDialog);
                    alertDialog.show();
                }
            }
        });


        // MARK: Switch Box Factory
        // ========================

        // 0. General on/off
        final Switch generalOnOffSwitch, soundOnOffSwitch, 
                vibrateOnOffSwitch, lightOnOffSwitch,
                deliveredSwitch, notDeliveredSwitch, deliverySwitch, onTheWaySwitch,
                inboxSwitch;

        // The switches are declared final above so the anonymous listeners below can capture them.
        generalOnOffSwitch = (Switch) view.findViewById(R.id.push_general_onoff_switch);

        soundOnOffSwitch = (Switch) view.findViewById(R.id.push_sound_onoff_switch);

        vibrateOnOffSwitch = (Switch) view.findViewById(R.id.push_vibrate_onoff_switch);

        lightOnOffSwitch = (Switch) view.findViewById(R.id.push_light_onoff_switch);

        // 1. 'delivered' Switch Box
        deliveredSwitch = (Switch) view.findViewById(R.id.push_delivered_switch);

        // 2. 'not_delivered' Switch Box
        notDeliveredSwitch = (Switch) view.findViewById(R.id.push_not_delivered_switch);

        // 3. 'delivery' Switch Box
        deliverySwitch = (Switch) view.findViewById(R.id.push_delivery_switch);

        // 3. 'on_the_way' Switch Box
        onTheWaySwitch = (Switch) view.findViewById(R.id.push_on_the_way_switch);

        // 4. 'inbox' Switch Box
        inboxSwitch = (Switch) view.findViewById(R.id.push_inbox_switch);


        // MARK: Initial setup
        // ===================

        if (generalOnOffSwitch.isChecked()) {

            // A freshly inflated switch holds only the layout default, so the dependent switches
            // mirror that default until the server reply arrives.
            soundOnOffSwitch.setEnabled(true);
            vibrateOnOffSwitch.setEnabled(true);
            lightOnOffSwitch.setEnabled(true);
            deliveredSwitch.setEnabled(true);
            notDeliveredSwitch.setEnabled(true);
            deliverySwitch.setEnabled(true);
            onTheWaySwitch.setEnabled(true);
            inboxSwitch.setEnabled(true);

        } else {

            // When the master switch is off, all eight dependent switches are disabled, vibrate
            // and light included.
            soundOnOffSwitch.setEnabled(false);
            vibrateOnOffSwitch.setEnabled(false);
            lightOnOffSwitch.setEnabled(false);
            deliveredSwitch.setEnabled(false);
            notDeliveredSwitch.setEnabled(false);
            deliverySwitch.setEnabled(false);
            onTheWaySwitch.setEnabled(false);
            inboxSwitch.setEnabled(false);
        }

        // MARK: Load Push settings from web service
        // =========================================

        Activity activity = getActivity();
        // Shows a warning dialog when offline but does not stop building the view; the fetch below
        // is simply skipped.
        showWarningIfOffline(activity);

        // If connected, get push settings from webserver
        if (isOnline()) {

            // Started before the listeners are attached, but onPostExecute runs on the main thread
            // only after onCreateView returns, so the listeners are in place when the fetched
            // values are applied.
            FetchPushSettingsTask fetchSettings = new FetchPushSettingsTask();
            fetchSettings.execute();
        }

        // MARK: Switch Box Listeners
        // ==========================

        generalOnOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Sends the change first, then enables or disables all eight other switches
                // together.
                updatePushSetting(getActivity(), "send_push", isChecked);

                if (isChecked){
                    soundOnOffSwitch.setEnabled(true);
                    vibrateOnOffSwitch.setEnabled(true);
                    lightOnOffSwitch.setEnabled(true);
                    deliveredSwitch.setEnabled(true);
                    notDeliveredSwitch.setEnabled(true);
                    deliverySwitch.setEnabled(true);
                    onTheWaySwitch.setEnabled(true);
                    inboxSwitch.setEnabled(true);
                } else {

                    soundOnOffSwitch.setEnabled(false);
                    vibrateOnOffSwitch.setEnabled(false);
                    lightOnOffSwitch.setEnabled(false);
                    deliveredSwitch.setEnabled(false);
                    notDeliveredSwitch.setEnabled(false);
                    deliverySwitch.setEnabled(false);
                    onTheWaySwitch.setEnabled(false);
                    inboxSwitch.setEnabled(false);
                }
            }
        });

        soundOnOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Sound goes both to the server and to local preferences, unlike vibrate and
                // light.
                updatePushSetting(getActivity(), "send_sound", isChecked);

                if (isChecked) {

                    ParcelTrackApi.savePreference(getActivity(), "notification_sound_onoff", "ON");
                } else {

                    ParcelTrackApi.savePreference(getActivity(), "notification_sound_onoff", "OFF");
                }
            }
        });

        vibrateOnOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Vibrate setting is only saved in user preferences
                if (isChecked) {
                    // Stored as the string "ON" or "OFF"; applySettings reads these same values
                    // back.
                    ParcelTrackApi.savePreference(getActivity(), "notification_vibrate_onoff", "ON");
                } else {
                    ParcelTrackApi.savePreference(getActivity(), "notification_vibrate_onoff", "OFF");
                }
            }
        });

        lightOnOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Light setting is only saved in user preferences
                if (isChecked) {
                    ParcelTrackApi.savePreference(getActivity(), "notification_light_onoff", "ON");
                } else {
                    ParcelTrackApi.savePreference(getActivity(), "notification_light_onoff", "OFF");
                }

            }
        });

        deliveredSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Each category switch maps to one server setting name; turning this one on sends
                // a PUT whose path ends in send_status_delivered/1.
                updatePushSetting(getActivity(), "send_status_delivered", isChecked);

            }
        });

        notDeliveredSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The not-delivered switch uses the server name send_status_exception.
                updatePushSetting(getActivity(), "send_status_exception", isChecked);

            }
        });

        deliverySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                updatePushSetting(getActivity(), "send_status_delivery", isChecked);

            }
        });

        onTheWaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The on-the-way switch uses the server name send_status_transit.
                updatePushSetting(getActivity(), "send_status_transit", isChecked);

            }
        });

        inboxSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                updatePushSetting(getActivity(), "send_inbox_newparcel", isChecked);
            }
        });


        // Premium status controls only whether the five category switches are clickable; the
        // master, sound, vibrate and light switches are left as they are in both cases.
        isPremium = ParcelTrackApi.hasPremium(hostActivity);

        if (isPremium) {

            Log.d("PushsFragment", "Preferences indicate that user has premium.");

            final TextView premiumUpdateTextView = (TextView) view.findViewById(R.id.pushs_premium_update_textview);
            // For premium users the upsell text is blanked and its background made fully
            // transparent.
            premiumUpdateTextView.setText("");
            premiumUpdateTextView.setBackgroundColor(getResources().getColor(R.color.white));
            premiumUpdateTextView.getBackground().setAlpha(0);

            inboxSwitch.setClickable(true);
            deliveredSwitch.setClickable(true);
            notDeliveredSwitch.setClickable(true);
            deliverySwitch.setClickable(true);
            onTheWaySwitch.setClickable(true);
            inboxSwitch.setClickable(true);
        } else {
            firebasePushsViewedAnalytics.logEvent("ConfigurePushsNoPremiumViewed", new Bundle());
            Log.d("PushsFragment", "Preferences indicate that user does not have premium.");
            final TextView premiumUpdateTextView = (TextView) view.findViewById(R.id.pushs_premium_update_textview);

            premiumUpdateTextView.setTextColor(getResources().getColor(R.color.ptblue));
            premiumUpdateTextView.setAllCaps(true);
            premiumUpdateTextView.setTextSize(17);

            // An alpha of 120 out of 255 leaves the background about half opaque.
            premiumUpdateTextView.getBackground().setAlpha(120);

            premiumUpdateTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    trackingId = ((ParcelTrackApplication) hostActivity.getApplicationContext()).getTrackingId();
                    ((ParcelTrackApplication) hostActivity.getApplicationContext()).setCurrentScreen("PushsFragment_CustomizePushs");

                    Intent premiumIntent = new Intent(contextActivity, PremiumSliderActivity.class);
                    String l_trackedLanguage = Locale.getDefault().getLanguage();

                    if (l_trackedLanguage.contains("de")) {

                    } else if (l_trackedLanguage.equals("de")) {

                    }

                    premiumIntent.putExtra("feature_to_start_with_in_slider",2);

                    startActivity(premiumIntent);

                    contextActivity.overridePendingTransition(R.anim.swap_in_bottom, R.anim.swap_out_bottom);

                    // Log the press via Firebase
                    firebasePushsViewedAnalytics.logEvent("ConfigurePushsNoPremiumClicked", new Bundle());

                    }
            });

            // Non-premium users cannot click the category switches; their enabled state still
            // follows the master switch.
            inboxSwitch.setClickable(false);
            deliveredSwitch.setClickable(false);
            notDeliveredSwitch.setClickable(false);
            deliverySwitch.setClickable(false);
            onTheWaySwitch.setClickable(false);
            inboxSwitch.setClickable(false);
        }

        return view;

        }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data){

        // Only request code 5, sent by the tone picker, is handled; other results are ignored.
        if(requestCode==5){

            if(resultCode==Activity.RESULT_OK){
                // Uri Holen
                Uri notifySound = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                // A picked URI is stored as its string form so the next tone click can preselect
                // it.
                if(notifySound !=null){
                    String notifySoundString=notifySound.toString();
                    ParcelTrackApi.savePreference(getActivity(),"notify_sound",notifySoundString);
                }
                else{
                    // When the picker returns no URI, the literal string "null" is stored rather
                    // than the preference being removed.
                    ParcelTrackApi.savePreference(getActivity(),"notify_sound","null");
                }
            }
            else if(resultCode==Activity.RESULT_CANCELED){
                // cancel handling
                Log.i("ParcelTrack", "Notification Sound Cooser Cancelled");
            }

        }
    }

    /**
     * Builds the PUT URI for one setting and hands it to PutPushSettingsTask without waiting for
     * the request; it returns null.
     */
    private String updatePushSetting(Context context, String setting, boolean enabled) {

        String url = "";

        // The user id is looked up on every call rather than taken from the userId field.
        String userId = ParcelTrackApi.getUserId(getActivity());

        if(enabled==true){

            Uri uri = Uri.parse("https://tracking.example/api/v3");
            Uri.Builder builder = uri.buildUpon();
            // With device "d1", setting "send_sound" and enabled true, the path becomes
            // /devices/d1/push_settings/send_sound/1 plus the user_id query.
            builder.appendPath("devices").appendPath(deviceId).appendPath("push_settings").appendPath(setting).appendPath("1")
                    .appendQueryParameter("user_id", userId);
            url=builder.build().toString();

        }
        else{

            Uri uri = Uri.parse("https://tracking.example/api/v3");
            Uri.Builder builder = uri.buildUpon();
            // The disabled branch differs only in the last path segment, 0 instead of 1.
            builder.appendPath("devices").appendPath(deviceId).appendPath("push_settings").appendPath(setting).appendPath("0")
                    .appendQueryParameter("user_id", userId);
            url=builder.build().toString();

        }

        // Failures of the request are only logged by sendPutRequest; the switch keeps its new
        // state either way.
        new PutPushSettingsTask().execute(url);

        return null;
    }


    /**
     * Runs sendPutRequest off the main thread with the first URL given.
     */
    private class PutPushSettingsTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            return executeRequest(params);
        }

        protected String executeRequest(String... params){
            // Needs at least one parameter; updatePushSetting always passes exactly one.
            return sendPutRequest(params[0]);
        }
    }



    private class FetchPushSettingsTask extends AsyncTask<Void, Void, PushSettings> {


        // Constructor for FetchPushSettingsTask
        public FetchPushSettingsTask() {
            // Runs on the creating thread, so hostActivity and userId are filled before
            // doInBackground reads userId.
            hostActivity = getActivity();
            userId = ParcelTrackApi.getUserId(hostActivity);
        }

        @Override
        protected PushSettings doInBackground(Void... voids) {

            return fetchSettings(voids);
        }

        protected PushSettings fetchSettings(Void... voids) {

            try {
                PushSettingsFetcher pushSettingsFetcher = new PushSettingsFetcher();
                // Reads userId and deviceId from the fragment; both must be non-null.
                return pushSettingsFetcher.fetchPushSettings(userId.toString(), deviceId.toString());

            } catch (IOException io_settings) {

                // Either failure is logged and becomes a null result, which applySettings reports
                // with a warning dialog.
                Log.e("IOException in ParcelFetcher().fetchItems()", "" + io_settings.getMessage());
            } catch (JSONException json_settings) {

                Log.e("JSONException in ParcelFetcher().fetchItems()", json_settings.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(PushSettings pushSettings) {

            applySettings(pushSettings);
        }



        protected void applySettings(PushSettings pushSettings) {
            // The fragment may have been detached while the request ran; getResources and getView
            // need it attached, so nothing is done then.
            if (getActivity() == null) return;

            if (pushSettings != null) {

            } else {
                // A null result covers a network failure, a reply that is not JSON, and a reply
                // without a push_settings object.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(hostActivity);
                alertDialogBuilder.setMessage(getResources().getString(R.string.warning_something_is_null));
                alertDialogBuilder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.show();
                DeliveryDates deliveryDates = new DeliveryDates(); // helps to layout AlertDialog in the app's style
                deliveryDates.styleAlertDialog(alertDialog);
                alertDialog.show();
                return;
            }

            if(getActivity()!=null) {

                // Build switch list
                View thisView = getView();

                // The switches are looked up again through getView because the locals from
                // onCreateView are out of reach here.
                final Switch generalOnOffSwitch, soundOnOffSwitch, vibrateOnOffSwitch,
                        lightOnOffSwitch, deliveredSwitch, notDeliveredSwitch,
                        deliverySwitch, onTheWaySwitch, inboxSwitch;

                generalOnOffSwitch = (Switch) thisView.findViewById(R.id.push_general_onoff_switch);
                soundOnOffSwitch = (Switch) thisView.findViewById(R.id.push_sound_onoff_switch);
                vibrateOnOffSwitch = (Switch) thisView.findViewById(R.id.push_vibrate_onoff_switch);
                lightOnOffSwitch = (Switch) thisView.findViewById(R.id.push_light_onoff_switch);
                deliveredSwitch = (Switch) thisView.findViewById(R.id.push_delivered_switch);
                notDeliveredSwitch = (Switch) thisView.findViewById(R.id.push_not_delivered_switch);
                deliverySwitch = (Switch) thisView.findViewById(R.id.push_delivery_switch);
                onTheWaySwitch = (Switch) thisView.findViewById(R.id.push_on_the_way_switch);
                inboxSwitch = (Switch) thisView.findViewById(R.id.push_inbox_switch);

                if (pushSettings != null) {

                    // Values are compared as strings, so only "1" counts as on; any other value
                    // leaves a switch in the state the layout gave it.
                    String notificationConfig = pushSettings.getSendPush().toString();
                    if (notificationConfig.equals("1")) {

                        // The listeners are already attached, so each setChecked that changes a
                        // switch fires its listener, which sends a PUT back to the server and, for
                        // sound, saves the preference.
                        generalOnOffSwitch.setChecked(true);

                        // Vibrate and light are left out of both branches here, so they keep the
                        // enabled state set in onCreateView.
                        soundOnOffSwitch.setEnabled(true);
                        deliveredSwitch.setEnabled(true);
                        notDeliveredSwitch.setEnabled(true);
                        deliverySwitch.setEnabled(true);
                        onTheWaySwitch.setEnabled(true);
                        inboxSwitch.setEnabled(true);

                    } else {

                        // The master switch itself is not unchecked here; it keeps its layout
                        // state.
                        soundOnOffSwitch.setEnabled(false);
                        deliveredSwitch.setEnabled(false);
                        notDeliveredSwitch.setEnabled(false);
                        deliverySwitch.setEnabled(false);
                        onTheWaySwitch.setEnabled(false);
                        inboxSwitch.setEnabled(false);

                    }

                    String soundActivated = pushSettings.getSendSound().toString();

                    // A value other than "1" saves OFF locally but does not uncheck the sound
                    // switch.
                    if(soundActivated.equals("1")) {
                        soundOnOffSwitch.setChecked(true);
                        ParcelTrackApi.savePreference(getActivity(), "notification_sound_onoff", "ON");
                    } else {
                        ParcelTrackApi.savePreference(getActivity(), "notification_sound_onoff", "OFF");
                    }


                    // The category switches are only ever turned on here; a "0" from the server
                    // leaves them unchanged.
                    String deliveredActivated = pushSettings.getSendStatusDelivered().toString();
                    if (deliveredActivated.equals("1")) {
                        deliveredSwitch.setChecked(true);
                    }

                    String notDeliveredActivated = pushSettings.getSendStatusException().toString();
                    if (notDeliveredActivated.equals("1")) {
                        notDeliveredSwitch.setChecked(true);
                    }
                    String onDeliveryRouteActivated = pushSettings.getSendStatusDelivery().toString();
                    if (onDeliveryRouteActivated.equals("1")) {
                        deliverySwitch.setChecked(true);
                    }

                    String onTheWayActivated = pushSettings.getSendStatusTransit().toString();
                    if (onTheWayActivated.equals("1")) {
                        onTheWaySwitch.setChecked(true);
                    }


                    String pushInboxActivated = pushSettings.getSendInboxNewparcel().toString();
                    if (pushInboxActivated.equals("1")) {
                        inboxSwitch.setChecked(true);
                    }

                }

                ////// Now configure the vibrate and light settings  //////

                String newVibrateSetting = ParcelTrackApi.loadPreference(getActivity(), "notification_vibrate_onoff", "null");
                // Vibrate and light come only from local preferences, where "null" means the value
                // was never saved.
                String newLightSetting = ParcelTrackApi.loadPreference(getActivity(), "notification_light_onoff", "null");

                // If that preference doesn't exist yet, set it to ON
                if (newVibrateSetting.equals("null")) {

                    // On first run the default is ON, and it is saved so that later reads find a
                    // real value.
                    ParcelTrackApi.savePreference(getActivity(), "notification_vibrate_onoff", "ON");
                    vibrateOnOffSwitch.setChecked(true);
                }

                // An "OFF" value leaves the switch in its layout state.
                if (newVibrateSetting.equals("ON")) {
                    vibrateOnOffSwitch.setChecked(true);
                }

                if (newLightSetting.equals("null")) {

                    lightOnOffSwitch.setChecked(true);
                    ParcelTrackApi.savePreference(getActivity(), "notification_light_onoff", "ON");
                }

                if (newLightSetting.equals("ON")) {
                    lightOnOffSwitch.setChecked(true);
                }
            }
        }
    }


    // MARK: PUT push settgings
    // ========================

    // HttpPut method

    public static String sendPutRequest(String urlString) {

        // Blocks on the network, so it must be called off the main thread, as PutPushSettingsTask
        // does; the response is not read.
        try {

            HttpClient httpClient = new DefaultHttpClient();
            HttpPut httpPut = new HttpPut(urlString);


            httpClient.execute(httpPut);



        } catch (Exception e) {

            // Any failure is logged at debug level, and the method still returns an empty string.
            Log.d("Put PushSettings", "" + e.getLocalizedMessage());
        }

        return "";
    }

    public void showWarningIfOffline(Activity activity) {

        // Connectivity is read from the current host rather than from the parameter; with no host
        // the device counts as offline, and the dialog is built with the passed activity.
        Activity host = getActivity();

        // Check, if connected to data
        ConnectivityManager cm = (host != null)?(ConnectivityManager)host.getSystemService(Context.CONNECTIVITY_SERVICE):null;
        NetworkInfo activeNetwork = (host != null)?cm.getActiveNetworkInfo():null;
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        if (!isConnected) {
            showNoConnectionDialog(activity);
        }
    }


    /**
     * Returns false when the fragment has no activity or when there is no connected active
     * network.
     */
    public boolean isOnline() {

        Activity host = getActivity();
        ConnectivityManager cm = (host != null)?(ConnectivityManager)host.getSystemService(Context.CONNECTIVITY_SERVICE):null;
        NetworkInfo activeNetwork = (host != null)?cm.getActiveNetworkInfo():null;

        return activeNetwork != null && activeNetwork.isConnected();
    }


    /**
     * Builds and shows a one-button warning that uses the parcel list's offline message, styled
     * like the app's other dialogs.
     */
    public void showNoConnectionDialog(Activity activity) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        String noConnectionWarningResourceTitle = getString(R.string.no_connection_warning_title);
        String noConnectionWarningResourceMessage = getString(
                R.string.no_connection_warning_parcel_list
        );

        if(noConnectionWarningResourceTitle!=null) {

            alertDialogBuilder.setTitle(noConnectionWarningResourceTitle);
        }

        alertDialogBuilder.setMessage(noConnectionWarningResourceMessage);

        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok_button), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // styleAlertDialog needs the dialog instance that show() returns, so styling happens after
        // the first show.
        AlertDialog alertDialog = alertDialogBuilder.show();
        DeliveryDates deliveryDates = new DeliveryDates(); // helps to layout AlertDialog in the app's style
        deliveryDates.styleAlertDialog(alertDialog);
        alertDialog.show();
    }
}
