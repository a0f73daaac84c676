/*
 * Carries no view fields; the password reset layout is reached only through the root view that the
 * base class keeps.
 */
package com.ixbetia.parceltrack.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;

/** Binding of res/layout/fragment_password_reset.xml. */
public class FragmentPasswordResetBinding extends LayoutBinding {
    public FragmentPasswordResetBinding(DataBindingComponent component, View root) {
        super(component, root);
    }
}
