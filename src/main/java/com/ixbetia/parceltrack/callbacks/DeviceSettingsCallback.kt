/*
 * Parses the device returned by the server, takes its push settings and, on the UI thread, sets
 * the seven switches from them, converting each setting's value through PushFragment.toBoolean.
 */
package com.ixbetia.parceltrack.callbacks

import com.google.gson.GsonBuilder
import com.ixbetia.parceltrack.fragments.PushFragment
import com.ixbetia.parceltrack.model.Device
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * Sets the push screen's switches from the device's settings (GET devices/{id}). While they are
 * set, pending keeps the switch listeners from sending them back. A locked setting stays
 * tappable: the switch listener decides (transit opens the premium screen without premium).
 */
class DeviceSettingsCallback(private val fragment: PushFragment) : Callback {
    override fun onResponse(call: Call, response: Response) {
        val json = response.body?.string()
        // An error status or a network failure leaves the switches as they were.
        if (!response.isSuccessful) {
            return
        }
        val settings = GsonBuilder().create().fromJson(json, Device::class.java).push_settings
        // A detached fragment has no activity, so the update is dropped; a destroyed view gives a
        // null binding and the block returns early.
        fragment.activity?.runOnUiThread {
            val binding = fragment.binding ?: return@runOnUiThread
            // Setting isChecked fires the change listeners, so pending must bracket all seven
            // assignments; clearing it before the last one would let the remaining changes reach
            // the listeners.
            fragment.pending = true
            binding.switchStatusDelivered.isChecked = PushFragment.toBoolean(fragment, settings.send_status_delivered.value)
            binding.switchStatusDelivery.isChecked = PushFragment.toBoolean(fragment, settings.send_status_delivery.value)
            binding.switchStatusException.isChecked = PushFragment.toBoolean(fragment, settings.send_status_exception.value)
            binding.switchStatusTransit.isChecked = PushFragment.toBoolean(fragment, settings.send_status_transit.value)
            binding.switchInboxNewParcel.isChecked = PushFragment.toBoolean(fragment, settings.send_inbox_newparcel.value)
            binding.switchPush.isChecked = PushFragment.toBoolean(fragment, settings.send_push.value)
            binding.switchSound.isChecked = PushFragment.toBoolean(fragment, settings.send_sound.value)
            // Cleared afterwards so that later taps by the user are handled again.
            fragment.pending = false
        }
    }

    override fun onFailure(call: Call, e: IOException) {
    }
}
