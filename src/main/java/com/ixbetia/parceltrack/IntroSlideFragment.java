/*
 * Shows one intro slide, chosen by a number stored in the fragment's arguments. Instances should
 * come from newInstance, so the number survives when the framework recreates the fragment through
 * the empty constructor and restores its arguments. onCreate reads the number back, and
 * onCreateView maps 1 to 4 onto four intro layouts.
 */
package com.ixbetia.parceltrack;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class IntroSlideFragment extends android.support.v4.app.Fragment
{
    Activity activity;
    Context context;
    private int layoutResId;
    String slideTag = "IntroSampleSlide";

    /**
     * The public no-argument constructor that the framework needs to recreate the fragment.
     */
    public IntroSlideFragment()
    {

    }

    public static IntroSlideFragment newInstance(int layoutResId)
    {

        IntroSlideFragment sampleSlide = new IntroSlideFragment();
        Bundle args = new Bundle();
        args.putInt("layoutResId", layoutResId);
        sampleSlide.setArguments(args);

        return sampleSlide;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Initialize all members of fragment.
        activity = getActivity();
        context = getActivity();

        if (getArguments() != null)
        {
            // Stays 0 when there are no arguments.
            layoutResId = getArguments().getInt("layoutResId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Inflate the layout
        View view;
        // Any other number, including the default 0, matches no case, so the fragment returns a
        // null view and shows no UI.
        switch (layoutResId)
        {
            case 1:
                view = inflater.inflate(R.layout.fragment_intro1, container, false);
                if(view != null)
                {
                    return view;
                }
            case 2:
                view = inflater.inflate(R.layout.fragment_intro2, container, false);
                if(view != null)
                {
                    return view;
                }
            case 3:
                view = inflater.inflate(R.layout.fragment_intro3, container, false);
                if(view != null)
                {
                    return view;
                }
            case 4:
                view = inflater.inflate(R.layout.fragment_intro4, container, false);
                if(view != null)
                {
                    return view;
                }

        }

        return null;
    }
}
