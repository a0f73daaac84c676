/*
 * Callback for push setting PUT requests that ignores whether the request succeeded.
 */
package com.ixbetia.parceltrack.fragments;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class SettingsCallback implements Callback {
    @Override
    public void onFailure(Call call, IOException e) {
        // Failures are ignored.
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        ResponseBody body = response.body();
        if (body != null) {
            // string() reads the whole body and closes it, which releases the connection; the text
            // itself is discarded.
            body.string();
        }
    }
}
