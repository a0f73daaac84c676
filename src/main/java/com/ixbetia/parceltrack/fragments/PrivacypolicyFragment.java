/*
 * Shows the privacy policy in a WebView. onCreateView inflates the data-binding layout, keeps the
 * binding in a public field and points its web view at the privacy policy page under
 * ApiHost.base(), so the page follows whatever host that returns. The other lifecycle methods only
 * call up to Fragment.
 */
package com.ixbetia.parceltrack.fragments;

import com.ixbetia.parceltrack.app.ApiHost;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.ixbetia.parceltrack.databinding.FragmentPrivacypolicyBinding;

import kotlin.jvm.internal.Intrinsics;

public final class PrivacypolicyFragment extends Fragment {
    public FragmentPrivacypolicyBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentPrivacypolicyBinding privacyBinding = DataBindingUtil.inflate(inflater,
                com.ixbetia.parceltrack.R.layout.fragment_privacypolicy, container, false);
        binding = privacyBinding;
        // A null binding throws here, before any URL is loaded.
        if (privacyBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // The URL is rebuilt each time the view is created, so a recreated view reloads the page.
        privacyBinding.webView.loadUrl(ApiHost.base() + "/privacypolicy.html");
        return privacyBinding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
}
