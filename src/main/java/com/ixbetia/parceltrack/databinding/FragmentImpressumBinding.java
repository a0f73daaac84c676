/*
 * Adds no fields: callers use only its root view, so the constructor just delegates to the base
 * class.
 */
package com.ixbetia.parceltrack.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;

/** Binding of res/layout/fragment_impressum.xml. */
public class FragmentImpressumBinding extends LayoutBinding {
    public FragmentImpressumBinding(DataBindingComponent component, View root) {
        super(component, root);
    }
}
