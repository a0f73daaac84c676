/*
 * Nothing is asserted. The test fails only if registration or the parcel list's empty text does
 * not appear within waitFor's limit. The dump walks the nav host's view tree for shown, non-empty
 * texts and then lists the drawer's visible entries.
 */
package com.ixbetia.parceltrack;

import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.ixbetia.parceltrack.activities.MainActivity;

import org.junit.Test;

/**
 * The start command (README): the app as its manifest starts it, against the stub server; prints
 * what the screen shows once the start's requests have answered.
 */
public class AppStart extends AppTestCase {

    @Test
    public void start() {
        awaitRegistration();
        MainActivity activity = startMain().get();
        View emptyText = activity.findViewById(R.id.tvEmpty);
        // For a new user the empty text becoming visible marks that the parcel list's request has
        // answered.
        waitFor("the parcel list", () -> emptyText.getVisibility() == View.VISIBLE);
        // Rebuilds the drawer so that its entries match the registered user before they are read.
        activity.updateNavigationMenu();

        StringBuilder screen = new StringBuilder("Action bar: " + activity.getSupportActionBar().getTitle() + "\nScreen:\n");
        texts(activity.findViewById(R.id.myNavHostFragment), screen);
        screen.append("Drawer:\n");
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        for (int i = 0; i < drawer.getMenu().size(); i++) {
            MenuItem item = drawer.getMenu().getItem(i);
            if (item.isVisible()) {
                screen.append("  ").append(item.getTitle()).append('\n');
            }
        }
        System.out.print(screen);
    }

    private static void texts(View view, StringBuilder screen) {
        // isShown is false when this view or any of its ancestors is hidden, so whole hidden
        // subtrees are skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            screen.append("  ").append(((TextView) view).getText()).append('\n');
        }
        // The walk is depth-first in child order, so texts print in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}
