/*
 * Sets up the app's main screen. On creation it starts two background requests for courier data,
 * then inflates the data-bound layout and connects the drawer, navigation view and action bar to
 * one NavController. On each resume and each up navigation, the drawer's account and inbox entries
 * are switched to match the login state. Each resume also broadcasts an update to the
 * ParcelTrackWidget instances on the home screen. Purchase updates are received but ignored.
 */
package com.ixbetia.parceltrack.activities

import com.ixbetia.parceltrack.app.ApiHost
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.google.android.material.navigation.NavigationView
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.ixbetia.parceltrack.R
import com.ixbetia.parceltrack.app.ParcelTrackApplication
import com.ixbetia.parceltrack.databinding.ActivityMainBinding
import com.ixbetia.parceltrack.model.User
import com.ixbetia.parceltrack.api.CouriersCallback
import com.ixbetia.parceltrack.network.CouriersRegexCallback
import com.ixbetia.parceltrack.widgets.ParcelTrackWidget

import okhttp3.CertificatePinner
import okhttp3.OkHttpClient
import okhttp3.Request

class MainActivity : AppCompatActivity(), PurchasesUpdatedListener {

    lateinit var drawerLayout: DrawerLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // The stored user id is concatenated straight into the query string, with no encoding step
        // here.
        val getTrackersRequest = Request.Builder()
                .url(ApiHost.base() + "/api/v3/couriers?user_id=" + User.Companion.getStoredUserId())
                .build()

        // The call is queued and runs off the main thread, so onCreate continues without waiting.
        // CouriersCallback receives the response. This client has no certificate pinner.
        FirebasePerfOkHttpClient.enqueue(OkHttpClient().newCall(getTrackersRequest), CouriersCallback())


        val regexUrl = ApiHost.base() + "/api/v3/couriers/regex"

        // certificate pinner for the API host, built from the application's pins
        val host = "parcels.example"

        // Each application pin is added for the same host, so a connection to that host passes if
        // any one pin matches the server's chain. An empty pin list builds a pinner that checks
        // nothing.
        val pinnerBuilder = CertificatePinner.Builder()
        for (pin in ParcelTrackApplication.certificatePins) {
            pinnerBuilder.add(host, pin)
        }

        val certificatePinner = pinnerBuilder.build()


        val regexRequest = Request.Builder()
                .url(regexUrl)
                .build()
        // A new client is built for this one call and carries the pinner, so only this request is
        // subject to pin checks.
        FirebasePerfOkHttpClient.enqueue(OkHttpClient.Builder().certificatePinner(certificatePinner).build().newCall(regexRequest), CouriersRegexCallback())

        // The layout must be set before findNavController, because the nav host fragment lives in
        // this layout.
        val binding: ActivityMainBinding = DataBindingUtil.setContentView(this, R.layout.activity_main)
        drawerLayout = binding.drawerLayout
        val navController: NavController = findNavController(R.id.myNavHostFragment)

        // Destinations at the graph's start are top-level. With the drawer set as the openable
        // layout, the up button opens the drawer there instead of going back.
        val config: AppBarConfiguration =
            AppBarConfiguration.Builder(navController.graph)
                .setOpenableLayout(drawerLayout)
                .build()

        NavigationUI.setupActionBarWithNavController(this, navController, config)

        val navigationView: NavigationView = binding.navView
        NavigationUI.setupWithNavController(navigationView, navController)

        // If the theme supplies no action bar, onCreate fails here.
        val actionBar = supportActionBar ?: throw NullPointerException()
        val color = Color.parseColor("#3D95D2")
        actionBar.setBackgroundDrawable(ColorDrawable(color))

    }

    override fun onSupportNavigateUp(): Boolean {

        val navController = findNavController(R.id.myNavHostFragment)
        // The menu is refreshed before navigating up, so the drawer shows the current login state.
        updateNavigationMenu()

        return NavigationUI.navigateUp(navController, drawerLayout)
    }

    override fun onResume() {
        super.onResume()
        // Login state can change on other screens, so the menu is rebuilt each time the activity
        // returns to the foreground.
        updateNavigationMenu()

        val intent = Intent(this, ParcelTrackWidget::class.java)
        intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
        // These are the ids of every instance of this widget provider. The array is empty when
        // none are placed.
        val ids = AppWidgetManager.getInstance(application).getAppWidgetIds(ComponentName(applicationContext, ParcelTrackWidget::class.java))
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
        sendBroadcast(intent)
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // purchase updates are not handled in this activity
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * When logged in, a null email shows the account entry in place of account details, and
     * hasInbox chooses between the inbox and the inbox promo. When logged out, the account entry
     * and the promo show. Each menu id must exist, because findItem returns null for an unknown
     * id.
     */
    fun updateNavigationMenu() {
        val navView = findViewById<NavigationView>(R.id.nav_view)
        val menu = navView.menu
        if (ParcelTrackApplication.isLoggedIn()) {
            if (ParcelTrackApplication.activeUser.email == null) {
                menu.findItem(R.id.accountFragment).isVisible = true
                menu.findItem(R.id.accountDetailsFragment).isVisible = false
            } else {
                menu.findItem(R.id.accountFragment).isVisible = false
                menu.findItem(R.id.accountDetailsFragment).isVisible = true
            }

            if (User.Companion.hasInbox()) {
                menu.findItem(R.id.inboxFragment).setVisible(true)
                menu.findItem(R.id.inboxPromoFragment).setVisible(false)
            } else {
                menu.findItem(R.id.inboxFragment).setVisible(false)
                menu.findItem(R.id.inboxPromoFragment).setVisible(true)
            }
        } else {
            menu.findItem(R.id.accountFragment).isVisible = true
            menu.findItem(R.id.accountDetailsFragment).isVisible = false
            menu.findItem(R.id.inboxFragment).isVisible = false
            menu.findItem(R.id.inboxPromoFragment).isVisible = true
        }

    }

}
