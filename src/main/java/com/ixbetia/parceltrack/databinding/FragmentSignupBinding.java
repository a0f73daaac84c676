/*
 * Exposes the sign-up form's email, username and password fields and its submit button, found by
 * id once when the binding is built; an id missing from the layout would leave the matching field
 * null.
 */
package com.ixbetia.parceltrack.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import androidx.databinding.DataBindingComponent;
import com.ixbetia.parceltrack.R;

/** Binding of res/layout/fragment_signup.xml. */
public class FragmentSignupBinding extends LayoutBinding {
    public final Button btnSignup;
    public final EditText etEmail;
    public final EditText etUsername;
    public final EditText etPassword;

    public FragmentSignupBinding(DataBindingComponent component, View root) {
        super(component, root);
        btnSignup = root.findViewById(R.id.btnSignup);
        etEmail = root.findViewById(R.id.etEmail);
        etUsername = root.findViewById(R.id.etUsername);
        etPassword = root.findViewById(R.id.etPassword);
    }
}
