/*
 * Shows the user's inbox as a swipeable list with pull-to-refresh, and loads its items from the
 * server on a background task each time the fragment resumes or the user pulls down. LoadInboxTask
 * fetches through InboxLoader and then, on the UI thread, stores the result in messages. It turns
 * the result into rows with buildRows (one header followed by one MessageEntry per item) and
 * pushes those rows into the shared adapter. A null result means the load failed, and a dialog
 * appears instead. The adapter reports removals through onItemRemoved, which edits messages and
 * rebuilds the list with refreshList; the host activity must implement InboxFragmentListener,
 * which onAttach checks.
 */
package com.ixbetia.parceltrack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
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

import org.json.JSONException;

public class InboxFragment2 extends android.support.v4.app.Fragment implements InboxAdapter.InboxAdapterListener
{
    String sessionToken;
    private Context context;
    private Activity activity;
    private SwipeRefreshLayout refreshLayout;
    String screenName = "InboxFragment_old";
    public String userEmail;
    /**
     * Time of the latest pauseRefresh call, in elapsedRealtime milliseconds; each delayed
     * re-enable check compares against it, so only the newest one can succeed.
     */
    private long lastRefreshTime = 0;
    /**
     * Rows currently shown, rebuilt from messages by buildRows; it starts as the empty list that
     * the adapter is created with.
     */
    ArrayList<ListEntry> rows = null;

    SwipeListView listView;
    InboxAdapter adapter;
    /**
     * Last successfully loaded inbox; it stays null until the first load succeeds, and refreshList
     * and onItemRemoved both need it to be set.
     */
    ArrayList<InboxItem> messages;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Initialize all members of fragment.
        activity = getActivity();
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = getActivity();
        activity  = getActivity();
        // The session token and screen tracking go through the application object, so the app's
        // application class must be ParcelTrackApplication or these casts fail.
        sessionToken = ((ParcelTrackApplication)context.getApplicationContext()).getSessionToken();
        ((ParcelTrackApplication)context.getApplicationContext()).trackScreen(screenName);

        View view = inflater.inflate(R.layout.fragment_inbox_list, container, false);
        ViewGroup listLayout = (ViewGroup) view;

        listView = (SwipeListView) view.findViewById(R.id.example_swipe_lv_list);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setDrawSelectorOnTop(false);

        FloatingActionButton btn = (FloatingActionButton)view.findViewById(R.id.fab);
        // The floating action button in the inflated layout is hidden on this screen.
        btn.setVisibility(View.GONE);

        // Set up pull-to-refresh listener.
        refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.parcel_list_fragment);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Check if network is available.
                ParcelTrackApi.checkNetworkConnection(activity);
                // Without a network no task is started, so that pull loads nothing.
                if (ParcelTrackApi.isNetworkAvailable(activity))
                {
                    // Kick off refresh.
                    new InboxFragment2.LoadInboxTask().execute();
                }
            }
        });
        refreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // These are the swipe listview settings you can change
        listView.setSwipeMode(3);
        listView.setSwipeActionLeft(0);
        listView.setSwipeActionRight(3);


        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        // Example at 480 dpi on a display 1080 px wide: dpToPx(80) is 240, so the left offset is
        // 1080 − 240 = 840 px and the right offset is 0.
        listView.setOffsetLeft(width - dpToPx(80f));
        listView.setOffsetRight(dpToPx(0f));

        listView.setAnimationTime(0);
        listView.setSwipeOpenOnLongPress(false);

        BaseSwipeListViewListener swipeListener = new BaseSwipeListViewListener()
        {
            // Fires repeatedly during a swipe, and each call pushes the re-enable another 700 ms
            // out.
            @Override
            public void onMove(int position, float v)
            {
                // Keep the refresh layout from taking over while a list item is being swiped.
                pauseRefresh(700);
            }

            @Override
            public void onClickFrontView(int position)
            {
            }

            @Override
            public int onChangeSwipeMode(int position)
            {
                return -1;
            }
        };

        listView.setSwipeListViewListener(swipeListener);

        // The adapter starts empty and is filled when LoadInboxTask finishes.
        rows = new ArrayList<ListEntry>();
        adapter = new InboxAdapter(context, rows);
        // Registers this fragment so the adapter can call back into onItemRemoved.
        adapter.setListener(this);
        listView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Check if network is available.
        ParcelTrackApi.checkNetworkConnection(activity);
        // A load starts on every resume, so returning to the screen always fetches again; without
        // a network the list keeps its previous rows.
        if (ParcelTrackApi.isNetworkAvailable(activity))
        {
            // Kick off refresh.
            refreshLayout.setProgressViewOffset(
                    false,
                    0,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
            new InboxFragment2.LoadInboxTask().execute();
        }
    }

    // Builds the rows that will appear in the inbox screen list.  We distinguish between header rows and message rows.
    public ArrayList<ListEntry> buildRows(ArrayList<InboxItem> inbox){
        ArrayList<ListEntry> builtRows = new ArrayList<ListEntry>();

        // If the inbox is empty we can stop now.
        if(inbox.size() == 0){
            return builtRows;
        }

        // When the fragment is detached, getResources cannot be used, so no rows are produced even
        // for a non-empty inbox.
        if(isAdded())
        {
            String parcelTrackUserId = ParcelTrackApi.getUserId(activity);
            // The header row always comes first; an inbox of three items gives four entries, the
            // header and then three MessageEntry rows. The header text joins the your_inbox string
            // with the user id.
            builtRows.add(new PublicKeyHolder(getResources().getString(R.string.your_inbox)+ " " + parcelTrackUserId +  "@tracking-app.example"));
            for(InboxItem item: inbox)
            {
                builtRows.add(toRow(item));
            }
        }
        return builtRows;
    }

    // Refreshes the contents of the inbox listview using the contents of rows.
    public void refreshList()
    {

        context = getActivity();

        // Expects messages to be non-null, which holds only after a successful load.
        rows = buildRows(messages);

        adapter.clear();
        adapter.addAll(rows);
        adapter.notifyDataSetChanged();

        if(this.listView != null)
        {
            listView.g();
        }

        // Show the empty-inbox screen when there is nothing to list.
        if(isAdded() && rows.size() == 0)
        {
            // rows can be empty here only when messages is empty, because buildRows adds a header
            // whenever there is at least one message.
            InboxEmptyFragment newFragment = new InboxEmptyFragment();
            o().a().b(R.id.frame_container1, newFragment, "FragmentInboxEmpty_V2").d();
        }
        // Stops the spinner even when the rebuild came from a removal rather than a load.
        refreshLayout.setRefreshing(false);
    }

    /**
     * Maps one InboxItem to a message row by copying its id, subject, date, sender and tracking
     * id.
     */
    public MessageEntry toRow(InboxItem inboxItem){
        return new MessageEntry(inboxItem.getId(),inboxItem.getSubject(),inboxItem.getDate(),inboxItem.getSender(),inboxItem.getTrackingId());
    }

    /**
     * Scales by densityDpi / 160 and truncates the result; for example, 80 dp at 420 dpi is 80 ×
     * 2.625 = 210 px, and 0 dp is always 0.
     */
    public int dpToPx(float dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int) (dp * (displayMetrics.densityDpi / 160f));
    }

    // Class that handles loading the inbox from server on background thread.  If a problem occurs it will pop up a dialog with notification.
    private class LoadInboxTask extends AsyncTask<Void, Void, ArrayList<InboxItem>>
    {
        /**
         * Runs on the UI thread that creates the task, so userEmail is captured before fetchInbox
         * reads it in the background.
         */
        public LoadInboxTask(){
            InboxFragment2.this.userEmail = ParcelTrackApi.getUserId(activity);
        }

        @Override
        protected void onPreExecute()
        {
            // The spinner is switched off later by showInbox or by the error dialog's button; it
            // stays on while inbox_refreshing is "1".
            refreshLayout.setRefreshing(true);
        }

        @Override
        protected ArrayList<InboxItem> doInBackground(Void... arg0)
        {
            return fetchInbox(arg0);
        }

        @Override
        protected void onPostExecute(ArrayList<InboxItem> result)
        {
            // Runs on the UI thread with whatever fetchInbox returned, null included.
            showInbox(result);
        }

        /**
         * Runs on the background thread; an IOException or JSONException is logged and turned into
         * null, which showInbox treats as a failed load.
         */
        protected ArrayList<InboxItem> fetchInbox(Void... params)
        {
            ArrayList<InboxItem> inbox;
            try
            {
                inbox = new InboxLoader().fetchInbox(userEmail);
            }
            catch (IOException e)
            {
                Log.e("IOException Inbox", "" + e.getMessage());
                inbox = null;
            }
            catch (JSONException e)
            {
                Log.e("JSONException Inbox", e.getMessage());
                inbox = null;
            }
            return inbox;
        }

        protected void showInbox(ArrayList<InboxItem> inbox)
        {
            // The task can outlive the fragment; once the fragment is detached, nothing is shown
            // or stored.
            if (getActivity() == null) return;
            Activity activity = InboxFragment2.this.activity;

            // Pop up alert if there was some kind of error (inbox is null).
            if (inbox == null)
            {
                // The spinner keeps running while the dialog is open, until the user presses OK.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                dialogBuilder.setMessage(getResources().getString(R.string.warning_something_is_null));

                // Dismiss dialog if 'ok' button is pushed.
                dialogBuilder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Dismiss the dialog and stop the refresh indicator.
                        dialog.cancel();
                        refreshLayout.setRefreshing(false);
                    }
                });
                AlertDialog alertDialog = dialogBuilder.show();
                DeliveryDates d = new DeliveryDates();

                DeliveryDates.styleAlertDialog(alertDialog);
                alertDialog.show();
            }
            else
            {
                // List of entries in listview to be a mix of message rows and email header rows needs to be built.
                InboxFragment2.this.messages = inbox;

                // messages has already been replaced at this point, so even when the fragment is
                // detached, a later refreshList works from this result.
                if(isAdded())
                {
                    InboxFragment2.this.rows = buildRows(inbox);
                    if (activity != null)
                    {
                        // The preference defaults to "0". While it is "1", the list is still
                        // filled, but the title changes, the spinner stays on and the empty-inbox
                        // callback is held back.
                        String refreshing = ParcelTrackApi.getPreference(context, "inbox_refreshing", "0");
                        if (refreshing.equals("1"))
                        {
                            // If inbox is refreshing then get ActionBar, set title, and switch back graphic.
                            activity.setTitle(getResources().getString(R.string.inbox_syncing_with_gmail));
                            ((MainActivity)activity).getSupportActionBar().a(R.drawable.menu_drawer_white);
                        }
                        adapter.clear();
                        adapter.addAll(rows);
                        adapter.notifyDataSetChanged();

                        // An empty result with no refresh in progress is reported to the host
                        // through InboxFragmentListener; rows is empty only when the loaded inbox
                        // has no items.
                        if (rows.size() == 0 && !refreshing.equals("1"))
                        {
                            if (InboxFragment2.this.listener != null && !refreshing.equals("1"))
                            {
                                InboxFragment2.this.listener.onEmptyInbox();
                            }
                        }
                        if (!refreshing.equals("1"))
                        {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Make sure that the container Activity has implemented the callback interface.  If not, it throws an exception
        try
        {
            this.listener = (InboxFragmentListener) activity;
        } catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement InboxFragmentListener");
        }
    }

    /**
     * Host callback set in onAttach; it is null before attach.
     */
    InboxFragmentListener listener = null;

    public interface InboxFragmentListener
    {
        public void onEmptyInbox();
    }

    /**
     * Disables pull-to-refresh and re-enables it only after a quiet period. Every call restamps
     * lastRefreshTime and posts its own check, and a check passes only if more than delayMs − 10
     * ms have passed since the latest stamp. Example with 700: calls come at 0 and 300 ms; the
     * check at 700 sees 400 ms and does nothing, and the check at 1000 sees 700 > 690 and
     * re-enables.
     */
    public void pauseRefresh(final int delayMs){
        lastRefreshTime = SystemClock.elapsedRealtime();
        // Disable SwipeRefreshLayout to prevent it from taking over during item swipes
        refreshLayout.setEnabled(false);
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, here the UI thread.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (SystemClock.elapsedRealtime() - lastRefreshTime > (delayMs - 10))
                {
                    refreshLayout.setEnabled(true);
                }
            }
        }, delayMs);
    }

    /**
     * Called through the adapter listener; removes the first item whose id equals parcelTrackId
     * and rebuilds the list, or does nothing when no id matches.
     */
    @Override
    public void onItemRemoved(String parcelTrackId)
    {
        // Remove an item from the in-memory list held only by this view.
        InboxItem itemToRemove = null;
        for(int i=0; i < messages.size(); i++)
        {
            if(messages.get(i).getId().equals(parcelTrackId))
            {
                itemToRemove = messages.get(i);
                break;
            }
        }
        if(itemToRemove != null)
        {
            messages.remove(itemToRemove);
            refreshList();
        }
    }
}
