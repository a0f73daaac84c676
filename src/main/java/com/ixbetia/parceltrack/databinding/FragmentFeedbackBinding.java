/*
 * Exposes no views of its own; only the inflated root and the base class's binding behaviour are
 * available.
 */
package com.ixbetia.parceltrack.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;

/** Binding of res/layout/fragment_feedback.xml. */
public class FragmentFeedbackBinding extends LayoutBinding {
    public FragmentFeedbackBinding(DataBindingComponent component, View root) {
        super(component, root);
    }
}
