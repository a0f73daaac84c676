/*
 * Run on the UI thread once the account state has changed. It first rebuilds the drawer menu for
 * the current user, then pops the back stack to the parcel list.
 */
package core.parcel.tracker.ui;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.ixbetia.parceltrack.R;
import com.ixbetia.parceltrack.activities.MainActivity;

/** After a logout or login (on the UI thread): the drawer follows the new user and the parcel list shows its parcels. */
public class LogoutResultRunnable implements Runnable {
    private final Fragment fragment;

    public LogoutResultRunnable(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * requireActivity throws if the fragment has already left its activity, and the cast requires
     * that activity to be MainActivity.
     */
    @Override
    public void run() {
        ((MainActivity) fragment.requireActivity()).updateNavigationMenu();
        // With inclusive set to false, the parcel list stays on the stack and everything above it
        // is removed.
        NavHostFragment.findNavController(fragment).popBackStack(R.id.parcelListFragment, false);
    }
}
