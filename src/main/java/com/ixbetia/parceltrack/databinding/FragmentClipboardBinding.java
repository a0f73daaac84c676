/*
 * Exposes the clipboard dialog's three labels, for the tracking number, the courier and the
 * status, and its add and cancel buttons. ClipboardFragment fills the labels and attaches both
 * click listeners right after inflating through DataBindingUtil, so the fields must be set once
 * the constructor returns.
 */
package com.ixbetia.parceltrack.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import com.ixbetia.parceltrack.R;

/** Binding of res/layout/fragment_clipboard.xml. */
public class FragmentClipboardBinding extends LayoutBinding {
    public final TextView tvClipboardTrackingNumber;
    public final TextView tvClipboardCourier;
    public final TextView tvClipboardStatus;
    public final Button btnClipboardAdd;
    public final Button btnClipboardCancel;

    public FragmentClipboardBinding(DataBindingComponent component, View root) {
        super(component, root);
        tvClipboardTrackingNumber = root.findViewById(R.id.tvClipboardTrackingNumber);
        tvClipboardCourier = root.findViewById(R.id.tvClipboardCourier);
        tvClipboardStatus = root.findViewById(R.id.tvClipboardStatus);
        btnClipboardAdd = root.findViewById(R.id.btnClipboardAdd);
        btnClipboardCancel = root.findViewById(R.id.btnClipboardCancel);
    }
}
