/*
 * Holds the privacy policy layout's WebView, found by id once in the constructor; the remaining
 * views are not exposed.
 */
package com.ixbetia.parceltrack.databinding;

import android.view.View;
import android.webkit.WebView;
import androidx.databinding.DataBindingComponent;
import com.ixbetia.parceltrack.R;

/** Binding of res/layout/fragment_privacypolicy.xml. */
public class FragmentPrivacypolicyBinding extends LayoutBinding {
    public final WebView webView;

    public FragmentPrivacypolicyBinding(DataBindingComponent component, View root) {
        super(component, root);
        webView = root.findViewById(R.id.webView);
    }
}
