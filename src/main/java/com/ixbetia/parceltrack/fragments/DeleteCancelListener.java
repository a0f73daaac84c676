/*
 * Cancels the first delete-account dialog; one stateless shared instance serves every such dialog.
 */
package com.ixbetia.parceltrack.fragments;

import android.content.DialogInterface;

public final class DeleteCancelListener implements DialogInterface.OnClickListener {
    public static final DeleteCancelListener INSTANCE = new DeleteCancelListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
