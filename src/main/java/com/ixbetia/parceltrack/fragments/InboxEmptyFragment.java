/*
 * Reached through the navigation graph. onCreateView reads the stored user id, builds the
 * forwarding address from it and a domain string resource, and puts that address on a button that
 * copies it to the clipboard. Two shared-preference values choose the header illustration and the
 * premium button's style, and the user's premium status decides the paragraph text and whether the
 * buy button is wired up.
 */
package com.ixbetia.parceltrack.fragments;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.navigation.fragment.NavHostFragment;

import com.ixbetia.parceltrack.R;
import com.ixbetia.parceltrack.app.ParcelTrackApplication;
import com.ixbetia.parceltrack.model.User;

/**
 * Empty-inbox screen. It shows the address to forward mail to, an optional illustration and, for
 * non-premium users, a premium offer.
 */
public class InboxEmptyFragment
	extends androidx.fragment.app.Fragment {
 
	String userId;
	android.app.Activity activity;
	Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = getActivity();
		// Only the activity is cached here; context and the user id are read in onCreateView.
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedState) {
		super.onCreate(savedState);

		setHasOptionsMenu(true);

		View rootView = inflater.inflate(R.layout.fragment_inbox_promo, group, false);

        //get context
        context = getActivity();

        //get user id
        userId = User.Companion.getStoredUserId();

        //set header based on settings


        String showIllustrations = String.valueOf(ParcelTrackApplication.Companion.getSharedPrefs().getString("show_illustrations_inapp"));
        ImageView symbolHeader = (ImageView) rootView.findViewById(R.id.symbol_header);

        // A missing preference becomes the string "null", so equals is never called on a null
        // reference. Any value other than "true" takes the plain branch.
        if(showIllustrations.equals("true") ) {
            symbolHeader.setImageResource(R.drawable.illustration_inbox_abgeschnitten);
            symbolHeader.setAlpha(1f);
            // Layout-param sizes are in pixels, so the illustration is 300 px tall at any screen
            // density, and its width follows the image.
            symbolHeader.getLayoutParams().height = 300;
            symbolHeader.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            // Otherwise the layout's own image is kept and only made fully opaque.
            symbolHeader.setAlpha(1f);
        }

        Button inbox_empty_par4 = (Button) rootView.findViewById(R.id.inbox_empty_par4);
        // Shown and copied text both take their domain from R.string.domain_parceltrack.
        String parceltrackid = userId + "@" + context.getResources().getString(R.string.domain_parceltrack);
        inbox_empty_par4.setText(parceltrackid);

        inbox_empty_par4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Built again at click time from the same user id and domain resource.
                String parceltrackid = userId + "@" + getResources().getString(R.string.domain_parceltrack);
                // Below Honeycomb the deprecated setText is used; newer releases get a ClipData
                // with a plain-text label.
                if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                    clipboard.setText(parceltrackid);
                }
                else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                    android.content.ClipData clip = android.content.ClipData.newPlainText("text label",parceltrackid);
                    clipboard.setPrimaryClip(clip);
                }
                Toast.makeText(getActivity(),getString(R.string.parceltrack_id_copy_success),Toast.LENGTH_SHORT).show();
            }
        });

        TextView inbox_empty_par5 = (TextView) rootView.findViewById(R.id.inbox_empty_par5);

        final Button inbox_buy_premium_button = (Button) rootView.findViewById(R.id.inbox_buy_premium);

        // Non-premium users get the premium paragraph and a visible buy button. Premium users get
        // the paragraph in grey, and the button's visibility is left as the layout sets it.
        if ( User.Companion.isPremiumUser() == false) {
            //show that it's premium
            inbox_empty_par5.setText( getResources().getString(R.string.inbox_is_premium_par) );
            inbox_buy_premium_button.setVisibility(View.VISIBLE);
            inbox_buy_premium_button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Moves to the premium screen through the navigation action, with no arguments
                    // and no navigation options.
                    NavHostFragment.findNavController(InboxEmptyFragment.this).navigate(R.id.action_inboxPromoFragment_to_premiumFragment, null, null);

                }
            });

            String premium_button_light = String.valueOf(ParcelTrackApplication.Companion.getSharedPrefs().getString("premium_button_light"));

            // Only the exact value "false" switches to the filled style; a missing preference
            // becomes "null" through String.valueOf and keeps the layout's style.
            if(  premium_button_light.equals("false") ) {
                //set style of premium button

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    inbox_buy_premium_button.setBackground(getResources().getDrawable(R.drawable.buttonshape_general));
                    inbox_buy_premium_button.setTextColor(getResources().getColor(R.color.white));
                } else {
                    inbox_buy_premium_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.buttonshape_general));
                    inbox_buy_premium_button.setTextColor(getResources().getColor(R.color.white));
                }
            }


        } else {

            inbox_empty_par5.setTextColor( getResources().getColor(R.color.grey) );

        }

		return rootView;
	}
    
	
	/**
	 * With setHasOptionsMenu(true) and this empty body, the fragment adds no menu items of its
	 * own.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

}
