package com.ixbetia.parceltrack.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;

/** Binding of res/layout/fragment_courierselection.xml. */
public class FragmentCourierselectionBinding extends LayoutBinding {
    public FragmentCourierselectionBinding(DataBindingComponent component, View root) {
        super(component, root);
    }
}
