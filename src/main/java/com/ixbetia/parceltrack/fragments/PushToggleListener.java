/*
 * Turns a switch change into a push setting update. Each instance holds its switch index, the
 * owning PushFragment, and the device and user IDs, which are cast back to their types on each
 * call. While the fragment's pending flag is set, the change is dropped. Otherwise the index picks
 * a setting name and sends the new checked state as 1 or 0.
 */
package com.ixbetia.parceltrack.fragments;

import android.widget.CompoundButton;

import com.ixbetia.parceltrack.R;
import com.ixbetia.parceltrack.model.User;

import androidx.navigation.fragment.NavHostFragment;

public final class PushToggleListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public final void onCheckedChanged(CompoundButton v, boolean checked) {
        PushFragment fragment;
        switch(this.index) {
            case 0:
                fragment = (PushFragment)this.owner;
                if (!fragment.pending) {
                    // A checked switch sends option 1 and an unchecked one sends 0, so turning the
                    // delivered switch off sends send_status_delivered with 0.
                    fragment.updatePushSetting((String) this.deviceId, (String) this.userId, "send_status_delivered", checked ? 1 : 0);
                    return;
                }
                break;
            case 1:
                fragment = (PushFragment)this.owner;
                if (!fragment.pending) {
                    fragment.updatePushSetting((String) this.deviceId, (String) this.userId, "send_status_delivery", checked ? 1 : 0);
                    return;
                }
                break;
            case 2:
                fragment = (PushFragment)this.owner;
                if (!fragment.pending) {
                    fragment.updatePushSetting((String) this.deviceId, (String) this.userId, "send_status_exception", checked ? 1 : 0);
                    return;
                }
                break;
            case 3:
                fragment = (PushFragment)this.owner;
                if (!fragment.pending) {
                    // The premium check runs only after the pending check, so a change made while
                    // pending neither sends a request nor navigates.
                    fragment = (PushFragment)this.owner;
                    // Transit notifications need premium; otherwise open the premium screen.
                    if (User.Companion.isPremiumUser())
                        fragment.updatePushSetting((String) this.deviceId, (String) this.userId, "send_status_transit", checked ? 1 : 0);
                    else
                        NavHostFragment.findNavController((PushFragment)this.owner).navigate(R.id.action_pushFragment_to_premiumFragment, null, null);
                    return;
                }
                break;
            case 4:
                fragment = (PushFragment)this.owner;
                if (!fragment.pending) {
                    fragment.updatePushSetting((String) this.deviceId, (String) this.userId, "send_inbox_newparcel", checked ? 1 : 0);
                    return;
                }
                break;
            case 5:
                fragment = (PushFragment)this.owner;
                if (!fragment.pending) {
                    fragment.updatePushSetting((String) this.deviceId, (String) this.userId, "send_push", checked ? 1 : 0);
                    return;
                }
                break;
            case 6:
                fragment = (PushFragment)this.owner;
                if (!fragment.pending) {
                    fragment.updatePushSetting((String) this.deviceId, (String) this.userId, "send_sound", checked ? 1 : 0);
                    return;
                }

                return;
            // Any index outside 0 to 6 throws a NullPointerException, since throw null throws
            // that.
            default:
                throw null;
        }

    }

    /**
     * owner must be a PushFragment and deviceId and userId must be Strings, or onCheckedChanged
     * fails with a ClassCastException.
     */
    public PushToggleListener(int index, Object owner, Object deviceId, Object userId) {
        this.index = index;
        this.owner = owner;
        this.deviceId = deviceId;
        this.userId = userId;
    }

    public final int index;
    public final Object owner;
    public final Object deviceId;
    public final Object userId;
}
