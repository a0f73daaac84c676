/*
 * Renders one page of the premium feature pager from three arguments stored by newInstance: a
 * feature key, the feature's number and the feature total. onCreateView inflates the page layout
 * and fills the small headline with the number. It then picks the headline, image and description
 * for the key; the support key blanks the small headline instead.
 */
package com.ixbetia.parceltrack;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class PremiumFeatureFragment extends Fragment {


    /**
     * Fragments need a public no-argument constructor so the framework can re-create them; the
     * page content comes from the argument bundle, not from constructor parameters.
     */
    public PremiumFeatureFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_premium_feature, container, false);

        TextView featureSmallHeadline = (TextView) rootView.findViewById(R.id.premium_feature_small_header);
        TextView featureHeadline = (TextView) rootView.findViewById(R.id.premium_feature_header);
        ImageView featureImageView = (ImageView) rootView.findViewById(R.id.premium_feature_image);
        TextView featureDetails = (TextView) rootView.findViewById(R.id.premium_feature_description);




        // Arguments are only filled by newInstance, so pages must be created through it, and the
        // keys read here must match the ones written there.
        Bundle bundle = getArguments();
        String specificFeature = bundle.getString("premium_feature");
        int counter = bundle.getInt("ith_feature");
        int len = bundle.getInt("numbers_of_features");

        // For counter 2 and len 4 this shows "Feature #2 " followed by the localized of string and
        // " 4".
        featureSmallHeadline.setText("Feature #" + String.valueOf(counter) + " " + getResources().getString(R.string.of) + " " + String.valueOf(len));

        // Each key is tested in its own if, not an else chain; a key that matches none leaves the
        // headline, image and description as the layout defines them.
        if (specificFeature.equals("sync")) {
            featureHeadline.setText(getResources().getString(R.string.premium_feature_header_sync));
            featureImageView.setImageResource(R.drawable.premium_feature_sync);
            featureDetails.setText(getResources().getString(R.string.premium_feature_details_sync));
        }

        if (specificFeature.equals("inbox")) {
            featureHeadline.setText(getResources().getString(R.string.premium_feature_header_inbox));
            featureImageView.setImageResource(R.drawable.premium_feature_inbox);
            featureDetails.setText(getResources().getString(R.string.premium_feature_details_inbox));
        }

        if (specificFeature.equals("pushs")) {
            featureHeadline.setText(getResources().getString(R.string.premium_feature_header_pushs));
            featureImageView.setImageResource(R.drawable.premium_feature_push);
            featureDetails.setText(getResources().getString(R.string.premium_feature_details_pushs));
        }

        if (specificFeature.equals("widget")) {
            featureHeadline.setText(getResources().getString(R.string.premium_feature_header_widget));
            featureImageView.setImageResource(R.drawable.premium_feature_widget3_300_blue);
            featureDetails.setText(getResources().getString(R.string.premium_feature_details_widget));
        }

        if (specificFeature.equals("gps")) {
            featureHeadline.setText(getResources().getString(R.string.premium_feature_header_gps));
            featureImageView.setImageResource(R.drawable.premium_feature_gps);
            featureDetails.setText(getResources().getString(R.string.premium_feature_details_gps));
        }

        // The adapter passes counter 0 for this page; clearing the small headline hides the
        // "Feature #0" text set above.
        if (specificFeature.equals("support")) {
            featureSmallHeadline.setText("");
            featureHeadline.setText(getResources().getString(R.string.premium_feature_header_support));
            featureImageView.setImageResource(R.drawable.premium_feature_support2);
            featureDetails.setText(getResources().getString(R.string.premium_feature_details_support));
        }



        return rootView;
    }


    /**
     * Stores the key, number and total in the argument bundle, which survives the fragment being
     * re-created, under the same keys onCreateView reads back.
     */
    public static PremiumFeatureFragment newInstance(String specificFeature, int counter, int len) {
        PremiumFeatureFragment premiumFeatureFragment = new PremiumFeatureFragment();
        Bundle args = new Bundle();
        args.putString("premium_feature", specificFeature);
        args.putInt("numbers_of_features", len);
        args.putInt("ith_feature", counter);
        premiumFeatureFragment.setArguments(args);
        return premiumFeatureFragment;
    }


}
