/*
 * No view fields: the layout is used only through its root, and the constructor merely hands that
 * root to the base class.
 */
package com.ixbetia.parceltrack.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;

/** Binding of res/layout/fragment_inbox_promo.xml. */
public class FragmentInboxPromoBinding extends LayoutBinding {
    public FragmentInboxPromoBinding(DataBindingComponent component, View root) {
        super(component, root);
    }
}
