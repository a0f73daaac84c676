/*
 * Cancels the logout confirmation dialog; one stateless shared instance serves every use.
 */
package com.ixbetia.parceltrack.fragments;

import android.content.DialogInterface;

public final class LogoutCancelListener implements DialogInterface.OnClickListener {
    public static final LogoutCancelListener INSTANCE = new LogoutCancelListener();

    @Override
    public final void onClick(DialogInterface dialog, int it) {
        dialog.cancel();
    }
}
