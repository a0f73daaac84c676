/*
 * Exposes the inbox screen's RecyclerView and the label for the inbox address, both looked up by
 * id once in the constructor after the base class has tagged the root.
 */
package com.ixbetia.parceltrack.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;
import com.ixbetia.parceltrack.R;

/** Binding of res/layout/fragment_inbox.xml. */
public class FragmentInboxBinding extends LayoutBinding {
    public final RecyclerView recyclerViewInbox;
    public final TextView tvInboxAddress;

    public FragmentInboxBinding(DataBindingComponent component, View root) {
        super(component, root);
        recyclerViewInbox = root.findViewById(R.id.recyclerViewInbox);
        tvInboxAddress = root.findViewById(R.id.tvInboxAddress);
    }
}
