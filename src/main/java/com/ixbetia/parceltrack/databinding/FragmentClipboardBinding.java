package com.ixbetia.parceltrack.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;

/** Binding of res/layout/fragment_clipboard.xml. */
public class FragmentClipboardBinding extends LayoutBinding {
    public FragmentClipboardBinding(DataBindingComponent component, View root) {
        super(component, root);
    }
}
