/*
 * Cancels the second, final delete-account dialog; one stateless shared instance serves every use.
 */
package com.ixbetia.parceltrack.fragments;

import android.content.DialogInterface;

public final class DeleteConfirmCancelListener implements DialogInterface.OnClickListener {
    public static final DeleteConfirmCancelListener INSTANCE = new DeleteConfirmCancelListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
