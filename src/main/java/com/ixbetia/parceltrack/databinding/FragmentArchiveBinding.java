/*
 * Holds only the archive list's RecyclerView, resolved by id once when the binding is created; the
 * layout's other views stay unexposed.
 */
package com.ixbetia.parceltrack.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;
import com.ixbetia.parceltrack.R;

/** Binding of res/layout/fragment_archive.xml. */
public class FragmentArchiveBinding extends LayoutBinding {
    public final RecyclerView recyclerViewArchive;

    public FragmentArchiveBinding(DataBindingComponent component, View root) {
        super(component, root);
        recyclerViewArchive = root.findViewById(R.id.recyclerViewArchive);
    }
}
