/*
 * Holds the rating popup's rate and dismiss buttons, each resolved by id once from the root so
 * listeners can be attached right after inflation.
 */
package com.ixbetia.parceltrack.databinding;

import android.view.View;
import android.widget.Button;
import androidx.databinding.DataBindingComponent;
import com.ixbetia.parceltrack.R;

/** Binding of res/layout/fragment_rating_popup.xml. */
public class FragmentRatingPopupBinding extends LayoutBinding {
    public final Button btnRate;
    public final Button btnDismiss;

    public FragmentRatingPopupBinding(DataBindingComponent component, View root) {
        super(component, root);
        btnRate = root.findViewById(R.id.btnRate);
        btnDismiss = root.findViewById(R.id.btnDismiss);
    }
}
