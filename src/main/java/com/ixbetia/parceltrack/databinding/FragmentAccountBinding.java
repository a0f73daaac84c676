/*
 * Holds the account screen's login and sign-up buttons, found by id in the inflated root after the
 * base constructor has tagged it and scheduled a rebind.
 */
package com.ixbetia.parceltrack.databinding;

import android.view.View;
import android.widget.Button;
import androidx.databinding.DataBindingComponent;
import com.ixbetia.parceltrack.R;

/** Binding of res/layout/fragment_account.xml. */
public class FragmentAccountBinding extends LayoutBinding {
    public final Button btnLogin;
    public final Button btnSignup;

    public FragmentAccountBinding(DataBindingComponent component, View root) {
        super(component, root);
        btnLogin = root.findViewById(R.id.btnLogin);
        btnSignup = root.findViewById(R.id.btnSignup);
    }
}
