/*
 * Inbox list screen. It loads the user's forwarded-mail items in a background task, turns them
 * into a header row plus one row per message, and shows them in a swipeable list inside a
 * pull-to-refresh layout. A load starts from onResume or from a pull gesture, in each case only
 * when ParcelTrackApi.canRefresh allows it after prepareRefresh. The task's result controls the
 * refresh spinner, the activity title while a Gmail sync is flagged in preferences, and the host
 * callbacks for an empty inbox. Moving a row by swipe briefly disables pull-to-refresh so the two
 * gestures do not compete.
 */
package com.ixbetia.parceltrack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.melnykov.fab.FloatingActionButton;

import java.io.IOException;
import java.util.ArrayList;

public class InboxFragment
    extends android.support.v4.app.Fragment
{
	String userId;
	/**
	 * Last non-null list returned by a load; a failed load leaves the previous value in place.
	 */
	ArrayList<InboxItem> inboxItems;
	SwipeListView listView;
	/**
	 * Tracking id for the next request. Each RefreshInboxTask constructor writes it on the
	 * creating thread before the background step reads it.
	 */
	public String accountEmail;
	
	private Activity activity;
	private Context context;
	
	private SwipeRefreshLayout refreshLayout;
	String tag = "InboxFragment";
	
	//fetch events on one of these actions
	public interface OnEventClickListener {
		public void onEmptyInboxPrompt();
		public void onEmptyInbox();
	}


	
	/**
	 * Host activity bound in onAttach; the empty-inbox callbacks are skipped while this is null.
	 */
	InboxFragment.OnEventClickListener listener = null;
	
	

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

		activity = getActivity();
		context = getActivity();

        //get user id
        userId = ((ParcelTrackApplication) context.getApplicationContext()).getUserId();

        ((ParcelTrackApplication)context.getApplicationContext()).trackScreen(tag);
    }


    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup group, Bundle savedState)
    {
        super.onCreate(savedState);

        // Refreshes the cached activity and context so the handlers created below use the current
        // host.
        context = getActivity();
        activity = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_inbox_list, group, false);
        ViewGroup rootViewGroup = (ViewGroup) rootView;

        this.listView = (SwipeListView) rootView.findViewById(R.id.example_swipe_lv_list);

        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setDrawSelectorOnTop(false);

        FloatingActionButton fab  = (FloatingActionButton) rootView.findViewById(R.id.fab);
        // The floating action button in this layout is hidden on this screen.
        fab.setVisibility(View.GONE);

        // Set up our SwipeRefreshLayout
        this.refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.parcel_list_fragment);

        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ParcelTrackApi.prepareRefresh(activity);
            	// A pull only fetches when canRefresh allows it after prepareRefresh; otherwise no
            	// task is started.
            	if (ParcelTrackApi.canRefresh(activity)) {
                    new RefreshInboxTask().execute();
            	}
            }
        });

        refreshLayout.setColorScheme(android.R.color.holo_blue_bright, 
        	android.R.color.holo_green_light, 
        	android.R.color.holo_orange_light, 
        	android.R.color.holo_red_light);

        listView.setSwipeMode(3);
        listView.setSwipeActionLeft(0);
        listView.setSwipeActionRight(3);
        Display display = activity.getWindowManager().getDefaultDisplay();
        android.graphics.Point size = new android.graphics.Point();
        display.getSize(size);
        int width = size.x;
        // Offset is the screen width minus 160 dp. For example, a 1080 px wide screen at 480 dpi
        // gives dpToPx(160) = 480, so the offset is 600 px.
        listView.setOffsetLeft(width - dpToPx(160f));
        listView.setOffsetRight(dpToPx(0f));
        listView.setAnimationTime(0);
        listView.setSwipeOpenOnLongPress(false);
        listView.setSwipeListViewListener(new BaseSwipeListViewListener() {
        	
			@Override
			public void onStartOpen(int position, int action, boolean right) {
			}

			@Override
			public void onMove(int position, float x) {
                // keep the swipe from triggering a pull-to-refresh
                final int time_to_pause_refresh = 700;
                // Each move event restarts a 700 ms window during which pull-to-refresh is
                // disabled.
                temporarilyDisableRefresh(time_to_pause_refresh);
			}

			@Override
			public int onChangeSwipeMode(int position) {
				return -1;
			}

			@Override
			public void onClickFrontView(int position) {
			}

			@Override
			public void a(int position, boolean flag) {
			}

			@Override
			public void b(int position, boolean flag) {
			}

			@Override
			public void c(int position, boolean flag) {
			}
			
		});

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
		ParcelTrackApi.prepareRefresh(activity);
		
    	if (ParcelTrackApi.canRefresh(activity)) {
            // Moves the spinner 24 dp down before the automatic load; at 480 dpi that is 72 px.
            refreshLayout.setProgressViewOffset(false, 0,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

            new RefreshInboxTask().execute();
    	}
    }


    /**
     * One load cycle. onPreExecute shows the spinner on the UI thread, doInBackground runs the
     * network request off the main thread, and onPostExecute passes the list, or null on failure,
     * to showInbox on the UI thread.
     */
    private class RefreshInboxTask extends AsyncTask<Void, Void, ArrayList<InboxItem>> {
	    
		@Override
	    protected void onPreExecute() {
	        refreshLayout.setRefreshing(true);
	    }
	    public RefreshInboxTask () {
            // Read in the constructor, so the background step uses the id as it was when the task
            // was created.
            accountEmail = ParcelTrackApi.getParcelTrackId(activity);
	    }
	
	    /**
	     * Logs the error and returns null on IOException or JSONException, so showInbox can tell a
	     * failed load from an empty inbox; InboxLoader also returns null when no response stream
	     * was opened.
	     */
	    protected ArrayList<InboxItem> loadInbox(Void... params) {
	        ArrayList<InboxItem> listings = null;
	        try {
	        	listings = (new InboxLoader()).fetchInbox(accountEmail);
	        	
	        }
	        catch (IOException e) {
	        	// Concatenating with an empty string turns a null message into the text "null".
	        	Log.e("IOException Inbox", "" + e.getMessage());
	        }
	        catch (org.json.JSONException e) {
	        	Log.e("JSONException Inbox", e.getMessage());
	        }
	
	        return listings;
	    }
	
	    @Override
	    protected ArrayList<InboxItem> doInBackground(Void... params) {
	        return loadInbox(params);
	    }

	    @Override
	    protected void onPostExecute(ArrayList<InboxItem> items) {
	        showInbox(items);
	    }
	    
		protected void showInbox(ArrayList<InboxItem> items) {
			// The result can arrive after the fragment has left its activity; in that case nothing
			// is shown.
			if (getActivity() == null) return;
			Activity activity = InboxFragment.this.activity;
			// On failure an alert is shown, and the spinner stays on until the user presses OK.
			if (items == null) {
		        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		        alertDialogBuilder.setMessage(getResources().getString(R.string.warning_something_is_null));
		
		        alertDialogBuilder.setPositiveButton(R.string.ok_button,
		                new DialogInterface.OnClickListener() {
		
		                    public void onClick(DialogInterface arg0, int arg1) {
		                        arg0.cancel();
		                        refreshLayout.setRefreshing(false);
		                    }
		                });
		        AlertDialog dialog = alertDialogBuilder.show();
		        DateUtils dateUtils = new DateUtils();
		        dateUtils.styleAlertDialog(dialog);
		
		        dialog.show();
		
		        return;
			}
			else {
				inboxItems = items;
			}
	
	     	if (isAdded() ) {
	        	ArrayList<ListEntry> listItems;
	        	listItems = toListItems(items);
	
	        	if(activity == null) {
	        		return;
	        	}
				
				// The preference inbox_refreshing defaults to "0" when unset. While it is "1", the
				// title changes, the empty-inbox callbacks are skipped and the spinner keeps
				// running.
				final String inboxRefreshStatus = ParcelTrackApi.getPreference(context, "inbox_refreshing", "0");
				if(inboxRefreshStatus.equals("1")) {
					//change activity title
					final String newTitle = getResources().getString(R.string.inbox_syncing_with_gmail);
					activity.setTitle(newTitle);
					((MainActivity) activity).getSupportActionBar().a(R.drawable.menu_drawer_white);
				}
	
	        	InboxAdapter inboxAdapter = new InboxAdapter(activity, listItems);
	        	// A new adapter is built on every load, replacing all earlier rows.
	        	listView.setAdapter(inboxAdapter);
	        
	        	// The list is empty only when the load returned no items. Example: an empty result
	        	// with status "0" calls onEmptyInbox, then also onEmptyInboxPrompt if
	        	// shouldShowInboxPrompt returns true.
	        	if (listItems.size() == 0) {

					if(!inboxRefreshStatus.equals("1")) {
						if(listener != null) {
							if(!inboxRefreshStatus.equals("1")) {
								listener.onEmptyInbox();
							}

                            if( ParcelTrackApi.shouldShowInboxPrompt( context ) == true ) {
                                listener.onEmptyInboxPrompt();
                            }
						}
					}

	        	}
	        	if (!inboxRefreshStatus.equals("1")) {
	        		refreshLayout.setRefreshing(false);
	        	}
	     	}
		}
	}

	/**
	 * Builds a header row holding the inbox address, followed by one row per item in the same
	 * order. Empty input gives an empty list, and so does a failed isAdded() check.
	 */
	public ArrayList<ListEntry> toListItems (ArrayList<InboxItem> listings) {
		InboxItem item;
		
		final ArrayList<ListEntry> listItems = new ArrayList<ListEntry>();

		
		if(listings.size() == 0) {
			
			return listItems;

		}
		if (isAdded()) {
			String email = ParcelTrackApi.getParcelTrackId(activity);
			// The header takes position 0, so listing i appears at list position i + 1.
			ListEntry header = new PublicKeyHolder(getResources().getString(R.string.your_inbox)+" "+email+"@tracking.example");
			listItems.add(header);
			
			for (int i=0; i < listings.size() ; i++) {

				item = listings.get(i);
				ListEntry listItem = toRow(item);
				listItems.add(listItem);

			}
		}
	
		return listItems;

	
	}

	public MessageEntry toRow(InboxItem item) {
		
		// Each row copies the message id, sender, subject, date and snippet from the item.
		return new MessageEntry(item.getMessageId(), item.getSender(), item.getSubject(), item.getDate(), item.getSnippet());
	}

	public int dpToPx(float dp) {
        // Scale is densityDpi / 160. At 320 dpi, 160 dp gives 320 px; the int cast drops any
        // fraction.
        return (int)(dp * (getResources().getDisplayMetrics().densityDpi / 160f));
	}
	
	
    @Override
    public void onAttach(android.app.Activity activity) {
    	super.onAttach(activity);
    	try { 
	           // A host that does not implement OnEventClickListener fails here with a descriptive
	           // ClassCastException.
	           listener = (OnEventClickListener) activity;
	    } catch (ClassCastException e) {
	           throw new ClassCastException(activity.toString() + " must implement OnEventClickListener");
	    }
    }

    public void setRefreshing(boolean refreshing) {
        // Shows or hides the spinner from outside; refreshLayout exists only after onCreateView
        // has run.
        refreshLayout.setRefreshing(refreshing);
    }
    
    private long refreshStartTime;
    
    public void temporarilyDisableRefresh(final int time_to_pause_refresh) {
        // Every call overwrites the stamp, so only the latest call's runnable can turn refresh
        // back on.
        refreshStartTime = SystemClock.elapsedRealtime();
        refreshLayout.setEnabled(false);

        new android.os.Handler().postDelayed(new Runnable() {
            public void run() {
            	//if no newer pause started meanwhile
                if(SystemClock.elapsedRealtime() - refreshStartTime > (time_to_pause_refresh-10)) {
                	//reset the swipe display
    	        	refreshLayout.setEnabled(true);
    	        	
                }
            }
        }, time_to_pause_refresh);
    }

}
