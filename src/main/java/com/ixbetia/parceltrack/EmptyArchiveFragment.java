/*
 * Shows the empty-archive screen and asks its host to reload the "archive" list whenever it
 * resumes with a network connection. The host activity becomes the listener in onAttach, which
 * runs before onCreate. onCreate then reads the user id and records this fragment's tag on the
 * application object. onCreateView fills in the two text paragraphs and, if the stored preference
 * allows it, the illustration.
 */
package com.ixbetia.parceltrack;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

public class EmptyArchiveFragment extends android.support.v4.app.Fragment {

	private Context context;
	/**
	 * Stored on the application object as the current fragment tag during onCreate.
	 */
	String fragmentTag = "emptyParcelArchiveFragment";
	String userId;
	private Activity activity;

	/**
	 * Stays null until onAttach succeeds, which is why onResume checks it before calling.
	 */
	OnArchiveActionListener listener = null;

	/**
	 * Implemented by the host activity; listName names the list to reload, and this fragment
	 * always passes "archive".
	 */
	public interface OnArchiveActionListener {

		public void onRequestReload(String listName);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both fields hold the same object returned by getActivity().
		activity = getActivity();
		context = getActivity();
		userId = (
				(ParcelTrackApplication) context.getApplicationContext())
				.getUserId();
		((ParcelTrackApplication) context.getApplicationContext())
				.setCurrentFragmentTag(fragmentTag);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View view = inflater.inflate(R.layout.empty_archive_list_view, container, false);
		
	
	// The preference is compared with the exact string "true". The "null" default and any other
	// value leave the image's source and size as the layout defines them.
	String illustrations = ParcelTrackApi.getPreference(context,
			"show_illustrations_inapp", "null");
			ImageView symbolHeader = (ImageView) view.findViewById(R.id.symbol_header);
			if (illustrations.equals("true")) {
				symbolHeader.setImageResource(R.drawable.illustration_empty_archive);	
				symbolHeader.setAlpha(1f);
				symbolHeader.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
				symbolHeader.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
			} else {
				symbolHeader.setAlpha(1f);
			}
			((TextView) view.findViewById(R.id.welcome1)).setText(R.string.empty_archive_par1);
		((TextView) view.findViewById(R.id.welcome2)).setText(R.string.empty_archive_par2);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// With no network, no reload is requested and the empty screen simply stays.
		if (ParcelTrackApi.isNetworkAvailable(activity)) {
			if (listener != null) {
				listener.onRequestReload("archive");
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface fails here, at attach time, rather than
			// later in onResume.
			listener = (OnArchiveActionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnParcelFrontClickListener");
		}
	}
}
