/*
 * Gives the new-parcel screen its courier picker, typed only as a View so any widget kind fits,
 * and the tracking number, sender and content fields, all resolved by id once when the binding is
 * constructed.
 */
package com.ixbetia.parceltrack.databinding;

import android.view.View;
import android.widget.EditText;
import androidx.databinding.DataBindingComponent;
import com.ixbetia.parceltrack.R;

/** Binding of res/layout/activity_newparcel.xml. */
public class ActivityNewparcelBinding extends LayoutBinding {
    public final View courierPicker;
    public final EditText etTrackingNumber;
    public final EditText etSender;
    public final EditText etContent;

    public ActivityNewparcelBinding(DataBindingComponent component, View root) {
        super(component, root);
        courierPicker = root.findViewById(R.id.courierPicker);
        etTrackingNumber = root.findViewById(R.id.etTrackingNumber);
        etSender = root.findViewById(R.id.etSender);
        etContent = root.findViewById(R.id.etContent);
    }
}
