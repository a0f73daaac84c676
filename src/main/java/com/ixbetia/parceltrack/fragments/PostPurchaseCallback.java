/*
 * Handles the reply to the purchase-record POST: it reads the whole response body to its end,
 * which also closes it, and does nothing on failure.
 */
package com.ixbetia.parceltrack.fragments;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class PostPurchaseCallback implements Callback {
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        ResponseBody body = response.body();
        if (body != null) {
            body.string();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
    }
}
