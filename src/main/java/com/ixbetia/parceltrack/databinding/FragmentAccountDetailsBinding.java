/*
 * Exposes the account details screen's email and device id labels plus its logout and
 * delete-account buttons; each field is resolved once by id from the root, so callers read the
 * fields instead of searching the view tree again.
 */
package com.ixbetia.parceltrack.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import com.ixbetia.parceltrack.R;

/** Binding of res/layout/fragment_account_details.xml. */
public class FragmentAccountDetailsBinding extends LayoutBinding {
    public final TextView tvAccountEmail;
    public final Button btnLogout;
    public final Button btnDeleteAccount;
    public final TextView tvDeviceId;

    public FragmentAccountDetailsBinding(DataBindingComponent component, View root) {
        super(component, root);
        tvAccountEmail = root.findViewById(R.id.tvAccountEmail);
        btnLogout = root.findViewById(R.id.btnLogout);
        btnDeleteAccount = root.findViewById(R.id.btnDeleteAccount);
        tvDeviceId = root.findViewById(R.id.tvDeviceId);
    }
}
