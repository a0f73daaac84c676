/*
 * Declares no fields, so everything the code reaches in this layout goes through the root view the
 * base class keeps.
 */
package com.ixbetia.parceltrack.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;

/** Binding of res/layout/fragment_login.xml. */
public class FragmentLoginBinding extends LayoutBinding {
    public FragmentLoginBinding(DataBindingComponent component, View root) {
        super(component, root);
    }
}
