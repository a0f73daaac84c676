/*
 * Offers login and signup buttons that move to those screens through this fragment's
 * navigation-graph actions.
 */
package com.ixbetia.parceltrack.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.ixbetia.parceltrack.R;

import com.ixbetia.parceltrack.databinding.FragmentAccountBinding;

/**
 * A simple [Fragment] subclass.
 */
public final class AccountFragment extends Fragment {

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // The binding is inflated without attaching; the fragment manager attaches the returned
        // root.
        final FragmentAccountBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_account, container, false);
        // createNavigateOnClickListener finds the NavController from the clicked view and
        // navigates the given action, so no click handling lives in this class.
        binding.btnLogin.setOnClickListener(Navigation.createNavigateOnClickListener(R.id.action_accountFragment_to_loginFragment));
        binding.btnSignup.setOnClickListener(Navigation.createNavigateOnClickListener(R.id.action_accountFragment_to_signupFragment));

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
