/*
 * Exposes the premium screen's check icon, header, description and thank-you label for unlimited
 * tracking, plus the purchase button. SkuDetailsCallback reaches btnPurchase through the
 * fragment's binding, enabling it and setting its click listener once product details arrive.
 */
package com.ixbetia.parceltrack.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import com.ixbetia.parceltrack.R;

/** Binding of res/layout/fragment_premium.xml. */
public class FragmentPremiumBinding extends LayoutBinding {
    public final ImageView ivCheckUnlimitedTracking;
    public final TextView tvUnlimitedTrackingHeader;
    public final TextView tvUnlimitedTrackingDescription;
    public final TextView tvThankYou;
    public final Button btnPurchase;

    public FragmentPremiumBinding(DataBindingComponent component, View root) {
        super(component, root);
        ivCheckUnlimitedTracking = root.findViewById(R.id.ivCheckUnlimitedTracking);
        tvUnlimitedTrackingHeader = root.findViewById(R.id.tvUnlimitedTrackingHeader);
        tvUnlimitedTrackingDescription = root.findViewById(R.id.tvUnlimitedTrackingDescription);
        tvThankYou = root.findViewById(R.id.tvThankYou);
        btnPurchase = root.findViewById(R.id.btnPurchase);
    }
}
