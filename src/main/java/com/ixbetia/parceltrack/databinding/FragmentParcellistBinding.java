/*
 * Exposes the parcel list screen's RecyclerView, its swipe-to-refresh container, the new-parcel
 * button, the empty-state label and the view with id ratingBannerFragment, typed only as View.
 * Most field names turn the layout ids into camel case, so recyclerView_parcels becomes
 * recyclerViewParcels, while itemsswipetorefresh keeps its id unchanged.
 */
package com.ixbetia.parceltrack.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.ixbetia.parceltrack.R;

/** Binding of res/layout/fragment_parcellist.xml. */
public class FragmentParcellistBinding extends LayoutBinding {
    public final RecyclerView recyclerViewParcels;
    public final SwipeRefreshLayout itemsswipetorefresh;
    public final Button buttonNewParcel;
    public final TextView tvEmpty;
    public final View ratingBannerFragment;

    public FragmentParcellistBinding(DataBindingComponent component, View root) {
        super(component, root);
        recyclerViewParcels = root.findViewById(R.id.recyclerView_parcels);
        itemsswipetorefresh = root.findViewById(R.id.itemsswipetorefresh);
        buttonNewParcel = root.findViewById(R.id.button_new_parcel);
        tvEmpty = root.findViewById(R.id.tvEmpty);
        ratingBannerFragment = root.findViewById(R.id.ratingBannerFragment);
    }
}
