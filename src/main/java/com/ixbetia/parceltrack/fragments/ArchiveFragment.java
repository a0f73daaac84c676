/*
 * Lists the user's archived parcels. onCreateView inflates the layout and gives the RecyclerView a
 * vertical LinearLayoutManager. Every onResume hides the two empty-archive texts and sends a GET
 * for parcels with archived=1, and ArchiveParcelsCallback receives the result together with this
 * fragment. findCachedViewById memoizes view lookups in viewCache, which onDestroyView clears.
 */
package com.ixbetia.parceltrack.fragments;

import com.ixbetia.parceltrack.app.ApiHost;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.ixbetia.parceltrack.R;
import com.ixbetia.parceltrack.model.User;

import com.ixbetia.parceltrack.databinding.FragmentArchiveBinding;
import core.parcel.tracker.ui.ArchiveParcelsCallback;

import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * A simple [Fragment] subclass.
 */
public final class ArchiveFragment extends Fragment {
    /**
     * Maps view ids to views; created lazily and cleared with the view hierarchy so no view from a
     * destroyed layout is returned.
     */
    public HashMap viewCache;
    public FragmentArchiveBinding binding;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        this.binding = DataBindingUtil.inflate(inflater, R.layout.fragment_archive, container, false);

        RecyclerView recyclerView = this.binding.recyclerViewArchive;
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        return this.binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HashMap viewCache = this.viewCache;
        if (viewCache != null) {
            viewCache.clear();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        TextView tvEmptyArchive = (TextView) this.findCachedViewById(R.id.tvArchiveEmptyHeader);
        // onResume runs after onCreateView, so getView() is non-null here and the lookup finds the
        // view when the layout has that id.
        tvEmptyArchive.setVisibility(View.GONE);
        tvEmptyArchive = (TextView) this.findCachedViewById(R.id.tvEmptyArchiveDescription);
        tvEmptyArchive.setVisibility(View.GONE);
        Activity activity = this.getActivity();
        if (activity == null) {
            throw new NullPointerException();
        }
        Context context = activity.getApplicationContext();
        context.getSharedPreferences("com.ixbetia.parceltrack_preferences", Context.MODE_PRIVATE);

        String userId = User.Companion.getStoredUserId();
        Request.Builder requestBuilder = new Request.Builder();
        // A Request.Builder given no method sends GET; the request repeats on every resume, so
        // returning to the screen requests the list again.
        requestBuilder.url(ApiHost.base() + "/api/v3/parcels?user_id=" + userId + "&archived=1");
        Request request = requestBuilder.build();
        FirebasePerfOkHttpClient.enqueue(new OkHttpClient().newCall(request), new ArchiveParcelsCallback(this));
    }

    /**
     * Returns the cached view for viewId, or looks it up under the root view and caches it. For
     * example, the first call for tvArchiveEmptyHeader searches the layout, and the second returns
     * the stored view.
     */
    public View findCachedViewById(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                // Without a root view nothing is cached, so a later call after the view exists
                // still finds it.
                return null;
            }

            view = root.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }
}
