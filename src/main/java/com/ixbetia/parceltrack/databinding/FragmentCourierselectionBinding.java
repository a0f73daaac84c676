/*
 * Holds the courier dialog's ListView, found by id once; CourierselectionFragment gives it an
 * adapter of courier names and an item click listener.
 */
package com.ixbetia.parceltrack.databinding;

import android.view.View;
import android.widget.ListView;
import androidx.databinding.DataBindingComponent;
import com.ixbetia.parceltrack.R;

/** Binding of res/layout/fragment_courierselection.xml. */
public class FragmentCourierselectionBinding extends LayoutBinding {
    public final ListView lvCouriers;

    public FragmentCourierselectionBinding(DataBindingComponent component, View root) {
        super(component, root);
        lvCouriers = root.findViewById(R.id.lvCouriers);
    }
}
