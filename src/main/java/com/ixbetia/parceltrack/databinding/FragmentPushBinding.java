/*
 * Exposes the push settings screen's seven switches: four for parcel status kinds, one for new
 * inbox parcels, and the general push and sound toggles. DeviceSettingsCallback sets all seven
 * from the server's settings, and each field matches one setting by name, such as
 * switchStatusTransit for send_status_transit.
 */
package com.ixbetia.parceltrack.databinding;

import android.view.View;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;
import com.ixbetia.parceltrack.R;

/** Binding of res/layout/fragment_push.xml. */
public class FragmentPushBinding extends LayoutBinding {
    public final SwitchCompat switchStatusDelivered;
    public final SwitchCompat switchStatusDelivery;
    public final SwitchCompat switchStatusException;
    public final SwitchCompat switchStatusTransit;
    public final SwitchCompat switchInboxNewParcel;
    public final SwitchCompat switchPush;
    public final SwitchCompat switchSound;

    public FragmentPushBinding(DataBindingComponent component, View root) {
        super(component, root);
        switchStatusDelivered = root.findViewById(R.id.switchStatusDelivered);
        switchStatusDelivery = root.findViewById(R.id.switchStatusDelivery);
        switchStatusException = root.findViewById(R.id.switchStatusException);
        switchStatusTransit = root.findViewById(R.id.switchStatusTransit);
        switchInboxNewParcel = root.findViewById(R.id.switchInboxNewParcel);
        switchPush = root.findViewById(R.id.switchPush);
        switchSound = root.findViewById(R.id.switchSound);
    }
}
