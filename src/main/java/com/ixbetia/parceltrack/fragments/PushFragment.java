/*
 * Screen of push notification switches for the stored user and device. Creating the view binds
 * seven switches to PushToggleListener instances and starts a Firebase instance ID request, which
 * InstanceIdListener handles. Each index given to a listener picks a server setting. Each resume
 * fetches the device's current settings with a GET, and DeviceSettingsCallback receives this
 * fragment. Each toggle sends a PUT through updatePushSetting unless the pending flag is set.
 */
package com.ixbetia.parceltrack.fragments;

import com.ixbetia.parceltrack.app.ApiHost;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.ixbetia.parceltrack.R;
import com.ixbetia.parceltrack.callbacks.DeviceSettingsCallback;
import com.ixbetia.parceltrack.databinding.FragmentPushBinding;
import com.ixbetia.parceltrack.model.Device;
import com.ixbetia.parceltrack.model.User;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class PushFragment extends Fragment {
    public FragmentPushBinding binding;
    // While set, switch changes are not sent to the server.
    public boolean pending;

    /**
     * Returns true only for 1, so 0, 2 or any other value gives false; the fragment argument is
     * not read.
     */
    public static final boolean toBoolean(PushFragment fragment, int value) {
        return value == 1;
    }

    /**
     * Builds a PUT with an empty JSON body and enqueues it asynchronously, so the method returns
     * before the server answers. SettingsCallback only drains the response, so the screen gets no
     * report back. For example, deviceId "d1", setting "send_push", option 1 and userId "u1" give
     * base/api/v3/devices/d1/push_settings/send_push/1?user_id=u1.
     */
    public final void updatePushSetting(String deviceId, String userId,
                                        String setting, int option) {
        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.Companion.create(LoginFragment.JSON_MEDIA_TYPE,
                "");

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url((ApiHost.base() + "/api/v3/devices/" + deviceId +
                "/push_settings/" + setting) + "/" + option +
                "?user_id=" + userId);

        requestBuilder.put(body);
        FirebasePerfOkHttpClient.enqueue(client.newCall(requestBuilder.build()),
                new SettingsCallback());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.binding =
                DataBindingUtil.inflate(inflater,
                        R.layout.fragment_push,
                        container, false);
        String userID = User.Companion.getStoredUserId();
        // The listeners below capture both IDs, so the view is not built without them; a missing
        // ID ends here with a NullPointerException.
        if (userID == null) {
            throw new NullPointerException();
        }
        String deviceID = Device.Companion.getDeviceId();
        if (deviceID == null) {
            throw new NullPointerException();
        }

        // The index picks the setting name in PushToggleListener: 0 delivered, 1 delivery, 2
        // exception, 3 transit, 4 inbox new parcel, 5 push, 6 sound.
        this.binding.switchStatusDelivered.setOnCheckedChangeListener(
                new PushToggleListener(0, this, deviceID, userID)
        );
        this.binding.switchStatusDelivery.setOnCheckedChangeListener(
                new PushToggleListener(1, this, deviceID, userID)
        );
        this.binding.switchStatusException.setOnCheckedChangeListener(
                new PushToggleListener(2, this, deviceID, userID)
        );
        this.binding.switchStatusTransit.setOnCheckedChangeListener(
                new PushToggleListener(3, this, deviceID, userID)
        );
        this.binding.switchInboxNewParcel.setOnCheckedChangeListener(
                new PushToggleListener(4, this, deviceID, userID)
        );
        this.binding.switchPush.setOnCheckedChangeListener(
                new PushToggleListener(5, this, deviceID, userID)
        );
        this.binding.switchSound.setOnCheckedChangeListener(
                new PushToggleListener(6, this, deviceID, userID)
        );

        FirebaseInstanceId instanceID = FirebaseInstanceId.getInstance();

        Task<InstanceIdResult> task = instanceID.getInstanceId();
        // The listener runs on the main thread once the ID task completes.
        task.addOnCompleteListener(TaskExecutors.MAIN_THREAD, InstanceIdListener.instance);

        return this.binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads settings on every resume, so the switch states come from the server each time
        // the screen returns to the foreground.
        String userID = User.Companion.getStoredUserId();
        String deviceID = Device.Companion.getDeviceId();
        Request.Builder requestBuilder = new Request.Builder();
        String deviceUrl = ApiHost.base() + "/api/v3" +
                "/devices/" + deviceID;

        deviceUrl += "?user_id=" + userID;
        requestBuilder.url(deviceUrl);

        Request request = requestBuilder.build();

        FirebasePerfOkHttpClient.enqueue(
                new OkHttpClient().newCall(request),
                new DeviceSettingsCallback(this)
        );
    }

    public final FragmentPushBinding getBinding() {
        return this.binding;
    }
}
