package com.ixbetia.parceltrack.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.ixbetia.parceltrack.R;

import okhttp3.MediaType;

public class LoginFragment extends Fragment
{
    public static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");
    public static final MediaType MEDIA_TYPE_JSON = JSON_MEDIA_TYPE;
    public static final LoginFragment NONE = null;

    EditText emailField;
    EditText passwordField;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        return view;
    }
}
