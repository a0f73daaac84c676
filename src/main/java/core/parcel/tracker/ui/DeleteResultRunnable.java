/*
 * A distinct type that runs exactly LogoutResultRunnable's steps: it updates the drawer and
 * returns to the parcel list.
 */
package core.parcel.tracker.ui;

import androidx.fragment.app.Fragment;

/** After the account was deleted and the device logged out: the same as after a logout. */
public final class DeleteResultRunnable extends LogoutResultRunnable {
    public DeleteResultRunnable(Fragment fragment) {
        super(fragment);
    }
}
