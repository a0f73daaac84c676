/*
 * Holds the edit screen's tracking number label and its content and sender fields, each found once
 * by id in the inflated root when the binding is built; an id missing from the layout leaves its
 * field null.
 */
package com.ixbetia.parceltrack.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import com.ixbetia.parceltrack.R;

/** Binding of res/layout/activity_edit_parcel.xml. */
public class ActivityEditParcelBinding extends LayoutBinding {
    public final TextView tvTrackingNumber;
    public final EditText etContent;
    public final EditText etSender;

    public ActivityEditParcelBinding(DataBindingComponent component, View root) {
        super(component, root);
        tvTrackingNumber = root.findViewById(R.id.tvTrackingNumber);
        etContent = root.findViewById(R.id.etContent);
        etSender = root.findViewById(R.id.etSender);
    }
}
