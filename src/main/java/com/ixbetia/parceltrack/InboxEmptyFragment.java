package com.ixbetia.parceltrack;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Empty-inbox screen. It shows the address to forward mail to, an optional illustration and, for
 * non-premium users, a premium offer. It also handles the sign-in result for request code 8002.
 */
public class InboxEmptyFragment
	extends android.support.v4.app.Fragment
	implements
		com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener {
 
	String userId;
	android.app.Activity activity;
	Context context;

    /**
     * This tag is recorded by trackScreen in onCreateView.
     */
    String tag = "InboxEmptyFragment_old";

	@Override
	public void a(Bundle savedInstanceState) {
		activity = getActivity();
		super.a(savedInstanceState);
	}
	private com.google.android.gms.common.ConnectionResult connectionResult;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedState) {
		super.a(savedState);

		d(true);

		View rootView = inflater.inflate(R.layout.fragment_inbox_empty_list_view, group, false);

        //get context
        context = getActivity();

        //get user id
        userId = ((ParcelTrackApplication) context.getApplicationContext()).getUserId();

        ((ParcelTrackApplication)context.getApplicationContext()).trackScreen(tag);
        
        //set header based on settings


        String showIllustrations = ParcelTrackApi.getPreference(context, "show_illustrations_inapp", "null");
        ImageView symbolHeader = (ImageView) rootView.findViewById(R.id.symbol_header);

        // The preference default is the literal string "null", so equals is never called on a null
        // reference. Any value other than "true" takes the plain branch.
        if(showIllustrations.equals("true") ) {
            symbolHeader.setImageResource(R.drawable.illustration_inbox_abgeschnitten);
            symbolHeader.setAlpha(1f);
            // Layout params are in pixels, so this height of 300 is not scaled by screen density.
            symbolHeader.getLayoutParams().height = 300;
            symbolHeader.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            // Both branches set alpha to 1, so the header is fully opaque either way.
            symbolHeader.setAlpha(1f);
        }

        Button inbox_empty_par4 = (Button) rootView.findViewById(R.id.inbox_empty_par4);
        // The shown text takes its domain from R.string.domain_parceltrack, while the click
        // handler appends a literal domain. Displayed and copied text match only while that
        // resource holds the same domain.
        String parceltrackid = ParcelTrackApi.getParcelTrackId(getActivity()) + "@" + context.getResources().getString(R.string.domain_parceltrack);
        inbox_empty_par4.setText(parceltrackid);

        inbox_empty_par4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String parceltrackid = ParcelTrackApi.getParcelTrackId(getActivity()).toString() + "@tracking.example";
                if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                    clipboard.setText(parceltrackid);
                }
                else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                    android.content.ClipData clip = android.content.ClipData.newPlainText("text label",parceltrackid);
                    clipboard.setPrimaryClip(clip);
                }
                Toast.makeText(getActivity(),a(R.string.parceltrack_id_copy_success),Toast.LENGTH_SHORT).show();
            }
        });

        TextView inbox_empty_par5 = (TextView) rootView.findViewById(R.id.inbox_empty_par5);

        final Button inbox_buy_premium_button = (Button) rootView.findViewById(R.id.inbox_buy_premium);

        // Non-premium users get the premium paragraph and a visible buy button. Premium users only
        // get the paragraph in grey.
        if ( ParcelTrackApi.isPremium(context) == false) {
            //show that it's premium
            inbox_empty_par5.setText( getResources().getString(R.string.inbox_is_premium_par) );
            inbox_buy_premium_button.setVisibility(0); //View.VISIBLE
            inbox_buy_premium_button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    Intent i = new Intent(context, PremiumSliderActivity.class);
                    startActivity( i );
                    // This runs right after startActivity so the slider uses the bottom swap
                    // animations.
                    activity.overridePendingTransition(R.anim.swap_in_bottom, R.anim.swap_out_bottom);

                }
            });

            // The default is "true", so the button keeps its layout style unless the preference is
            // exactly "false".
            String premium_button_light = ParcelTrackApi.getPreference(context, "premium_button_light", "true");

            if(  premium_button_light.equals("false") ) {
                //set style of premium button

                if (android.os.Build.VERSION.SDK_INT >= 16) {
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
    
	
	@Override
	public void onConnectionFailed(
		com.google.android.gms.common.ConnectionResult result) {
		if (result.a()) {
			try {
				result.startResolutionForResult(getActivity(), 8000);
			}
			catch (IntentSender.SendIntentException e) {}
		}
		
		connectionResult = result;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// result of the Google sign-in request
		if (requestCode == 8002) {
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			
			if (result.isSuccess()) {
				String authCode = result.a().i();
				Toast.makeText(activity, "SignIn successful --- Server AuthCode: " + authCode, Toast.LENGTH_LONG).show();
				Log.d("Server AuthCode", "Server auth code received");
				
				HttpPost httppost = new HttpPost("https://backend.example/api/v2/authcode");
				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
					// The code is sent as the form field "authCode" in a URL-encoded POST body.
					nameValuePairs.add(new BasicNameValuePair("authCode", authCode));
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse response = new DefaultHttpClient().execute(httppost);
					int statusCode = response.getStatusLine().getStatusCode();
					String backendResponse = EntityUtils.toString(response.getEntity());
					
				}
				catch (ClientProtocolException e) {
					Log.e("InboxEmptyFragment_old", "Error sending auth code to backend.", e);
				}
				catch (IOException e) {
					Log.e("InboxEmptyFragment_old", "Error sending auth code to backend.", e);
				}
			}
			else {
				Toast.makeText(activity, "SignIn failed", Toast.LENGTH_LONG).show();
			}
			
		}
	}
	
	/**
	 * Left empty, so this fragment adds no menu items.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

}
