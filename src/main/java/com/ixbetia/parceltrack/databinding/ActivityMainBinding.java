/*
 * Exposes the main screen's drawer layout and navigation view, looked up by id from the root once
 * in the constructor, after the base class has tagged the root.
 */
package com.ixbetia.parceltrack.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.material.navigation.NavigationView;
import com.ixbetia.parceltrack.R;

/** Binding of res/layout/activity_main.xml. */
public class ActivityMainBinding extends LayoutBinding {
    public final DrawerLayout drawerLayout;
    public final NavigationView navView;

    public ActivityMainBinding(DataBindingComponent component, View root) {
        super(component, root);
        drawerLayout = root.findViewById(R.id.drawer_layout);
        navView = root.findViewById(R.id.nav_view);
    }
}
