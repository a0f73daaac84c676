/*
 * Handles the archived-parcels answer on an OkHttp thread by parsing a JSON array of parcels. On
 * the UI thread it installs a ParcelAdapter in the archive list, so archived rows open details
 * just as active ones do. When the array is empty it also shows the empty-archive header and
 * description.
 */
package core.parcel.tracker.ui;

import android.app.Activity;
import android.view.View;

import com.google.gson.GsonBuilder;
import com.ixbetia.parceltrack.R;
import com.ixbetia.parceltrack.fragments.ArchiveFragment;
import com.ixbetia.parceltrack.model.Parcel;
import com.tracker.app.adapters.ParcelAdapter;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/** Lists the archived parcels (GET parcels?archived=1); with none, shows the empty archive texts. */
public final class ArchiveParcelsCallback implements Callback {
    private final ArchiveFragment fragment;

    public ArchiveParcelsCallback(ArchiveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // On an error status nothing on screen changes.
        if (!response.isSuccessful()) {
            return;
        }
        // The body is read and parsed here on the background thread, so the UI thread only has to
        // bind.
        final Parcel[] parcels = new GsonBuilder().create().fromJson(response.body().string(), Parcel[].class);
        Activity activity = fragment.getActivity();
        // A fragment that is no longer attached has no activity, and the result is discarded.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            fragment.binding.recyclerViewArchive.setAdapter(new ParcelAdapter(parcels));
            // An empty array still installs an empty adapter, which clears any old rows, before
            // both empty texts are shown.
            if (parcels.length == 0) {
                fragment.findCachedViewById(R.id.tvArchiveEmptyHeader).setVisibility(View.VISIBLE);
                fragment.findCachedViewById(R.id.tvEmptyArchiveDescription).setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onFailure(Call call, IOException e) {
    }
}
