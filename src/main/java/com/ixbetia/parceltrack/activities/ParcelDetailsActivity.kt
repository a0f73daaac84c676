/*
 * Shows one tracked parcel: it either fetches the parcel by id from the API or takes a serialized
 * Parcel from the intent, then fills the detail views, the event list and the courier logo. The
 * options menu offers edit, copy, delete, archive and mark delivered. The last three go through a
 * confirmation dialog whose positive button is a ParcelActionListener; that listener sends a PUT,
 * broadcasts a widget refresh and closes the screen. Views are found once and reused through
 * getCachedView. The parcel field must be set before bindParcel or any menu action runs, and in
 * the id path nothing in onCreate sets it; ParcelLoadCallback is handed this activity instead.
 */
package com.ixbetia.parceltrack.activities

import com.ixbetia.parceltrack.app.ApiHost
import android.appwidget.AppWidgetManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.ixbetia.parceltrack.R
import com.ixbetia.parceltrack.adapters.ParcelEventsAdapter
import com.ixbetia.parceltrack.api.ArchivedCallback
import com.ixbetia.parceltrack.api.CourierNames
import com.ixbetia.parceltrack.api.CouriersCallback
import com.ixbetia.parceltrack.api.DeletedCallback
import com.ixbetia.parceltrack.api.DeliveredCallback
import com.ixbetia.parceltrack.callbacks.ParcelLoadCallback
import com.ixbetia.parceltrack.fragments.LoginFragment
import com.ixbetia.parceltrack.model.Parcel
import com.ixbetia.parceltrack.model.User
import com.ixbetia.parceltrack.widgets.ParcelTrackWidget

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.squareup.picasso.Picasso

import java.util.HashMap

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

class ParcelDetailsActivity : AppCompatActivity() {

    /**
     * Reading this before assignment throws UninitializedPropertyAccessException, which is why
     * onOptionsItemSelected checks isInitialized first.
     */
    lateinit var parcel: Parcel


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.parcel_details)
        // There are two entry paths: a "parcelId" extra means the parcel is fetched
        // asynchronously, and otherwise a serialized "parcel" extra is required.
        if (intent.getStringExtra("parcelId") != null) {
            val parcelId = intent.getStringExtra("parcelId")
            val userId = User.Companion.getStoredUserId()
            // The id and user id are concatenated without encoding, giving base +
            // "/api/v3/parcels/<id>?user_id=<user>".
            val request = Request.Builder().url(ApiHost.base() + "/api/v3/parcels/" + parcelId + "?user_id=" + userId).build()
            // enqueue returns at once and the callback runs later, so this branch does not call
            // bindParcel and the parcel field stays unset here.
            FirebasePerfOkHttpClient.enqueue(OkHttpClient().newCall(request), ParcelLoadCallback(this@ParcelDetailsActivity))
        } else{
            val parcelEntry= intent.getSerializableExtra("parcel") as? Parcel
            // as? yields null for an absent extra or one of the wrong type, and the !! then throws
            // NullPointerException.
            parcel = parcelEntry!!

            val userId = User.Companion.getStoredUserId()
            val request = Request.Builder().url(ApiHost.base() + "/api/v3/couriers?user_id=" + userId).build()
            // The couriers request is queued and not awaited; bindParcel below runs straight away.
            FirebasePerfOkHttpClient.enqueue(OkHttpClient().newCall(request), CouriersCallback())

            // This must come after the parcel assignment, because bindParcel reads the parcel
            // field throughout.
            bindParcel()
        }

        // set action bar color to blue
        supportActionBar!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#3D95D2")))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The actions need the parcel, which a parcel id has still to load.
        if (!this::parcel.isInitialized) return super.onOptionsItemSelected(item)

        if (id == R.id.action_editparcel) {
            // The current parcel goes to the editor as a serializable extra under "parcel".
            val editParcelIntent = Intent(this@ParcelDetailsActivity, EditParcelActivity::class.java)
            editParcelIntent.putExtra("parcel", parcel)
            // Use startActivityForResult since we need to get notified if parcel edit was successful to update the widget
            startActivityForResult(editParcelIntent, 0)
        } else if(id == R.id.action_deleteparcel) {
            var dialogBuilder = AlertDialog.Builder(this)
            dialogBuilder.setMessage("Do you want to delete this parcel?")
            dialogBuilder.setCancelable(false)
            // Action codes 0, 1 and 2 select the delete, archive and delivered branches of
            // ParcelActionListener's when.
            var dialogListener = ParcelActionListener(0,this)
            dialogBuilder.setPositiveButton("Delete", dialogListener)
            // The Cancel button uses a shared listener that only cancels the dialog.
            dialogBuilder.setNegativeButton("Cancel", ParcelDetailsActivity.DialogCancelListener.DELETE_ACTION)
            val dialog = dialogBuilder.create()
            dialog.show()
        }else if(id == R.id.action_archiveparcel) {
            var dialogBuilder = AlertDialog.Builder(this)
            dialogBuilder.setMessage("Do you want to archive this parcel?")
            dialogBuilder.setCancelable(false)
            // Code 1 selects the archive PUT in ParcelActionListener.
            var dialogListener = ParcelActionListener(1,this)
            dialogBuilder.setPositiveButton("Archive", dialogListener)
            dialogBuilder.setNegativeButton("Cancel", ParcelDetailsActivity.DialogCancelListener.ARCHIVE_ACTION)
            val dialog = dialogBuilder.create()
            dialog.show()
        } else if(id == R.id.action_copytrackingnumber) {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // This does the same copy as the click listener that bindParcel puts on
            // tvTrackingNumber.
            val clip = ClipData.newPlainText("tracking number", parcel.tracking_number)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(this, "Tracking number copied", Toast.LENGTH_SHORT).show()
        } else if(id == R.id.action_markdelivered) {
            var dialogBuilder = AlertDialog.Builder(this)
            dialogBuilder.setMessage("Do you want to mark this parcel delivered?")
            dialogBuilder.setCancelable(false)
            // Code 2 selects the delivered PUT in ParcelActionListener.
            var dialogListener = ParcelActionListener(2,this)
            dialogBuilder.setPositiveButton("Mark delivered", dialogListener)
            dialogBuilder.setNegativeButton("Cancel", ParcelDetailsActivity.DialogCancelListener.DELIVERED_ACTION)
            val dialog = dialogBuilder.create()
            dialog.show()

        }

        // The superclass result is returned even for items handled above.
        return super.onOptionsItemSelected(item)
    }

    fun bindParcel() {
        // getCachedView returns a nullable View, so this cast throws if the layout lacks the id.
        val recyclerView = getCachedView(R.id.recyclerView_events) as RecyclerView
        recyclerView.layoutManager = (LinearLayoutManager(this, RecyclerView.VERTICAL, false))
        // This second lookup hits viewCache and returns the same RecyclerView instance as the one
        // above.
        val recyclerView_events = getCachedView(R.id.recyclerView_events) as RecyclerView
        // The !! adds nothing on a non-null lateinit type; an unset parcel throws on access
        // anyway.
        val events = parcel!!.events
        recyclerView_events.adapter=(ParcelEventsAdapter(events))

        val tvTrackingNumber = getCachedView(R.id.tvTrackingNumber) as TextView
        tvTrackingNumber.text=(parcel.tracking_number)
        val tvContent = getCachedView(R.id.tvContent) as TextView
        tvContent.text=(parcel.content)
        val tvSender = getCachedView(R.id.tvSender) as TextView
        // The text is the courier name for courier_id, a space, then the sender's name.
        tvSender.text=(CourierNames.courierName(parcel.courier_id) + " " + parcel.sender.name)
        // A courier id X gives base + "/img/couriers/mobile/X.png".
        val courierLogoUrl = ApiHost.base() + "/img/couriers/mobile/" + parcel.courier_id + ".png"
        val imageLoader = Picasso.get()
        // Picasso loads the logo asynchronously into the view, with no completion callback.
        imageLoader.load(courierLogoUrl).into(getCachedView(R.id.ivCourier) as ImageView, null)


        val tvTrackingNumber2 = getCachedView(R.id.tvTrackingNumber) as TextView
        // Tapping the tracking number copies it, just like the menu's copy action.
        tvTrackingNumber2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("tracking number", parcel.tracking_number)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(this@ParcelDetailsActivity, "Tracking number copied", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * The map is created lazily by getCachedView and keyed by view id.
     */
    var viewCache: HashMap<Int, View?>? = null

    /**
     * Sends an update broadcast to ParcelTrackWidget that carries every widget id of that
     * provider.
     */
    fun updateWidget() {
        val updateWidgetIntent = Intent(this, com.ixbetia.parceltrack.widgets.ParcelTrackWidget::class.java)
        updateWidgetIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE

        val widgetManager = AppWidgetManager.getInstance(getApplication())
        // With no widgets placed, ids is an empty array and the broadcast is still sent.
        val ids = widgetManager.getAppWidgetIds(ComponentName(getApplicationContext(), ParcelTrackWidget::class.java))

        // send intent that gets handled by the widget onUpdate method
        updateWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
        sendBroadcast(updateWidgetIntent)
    }

    /**
     * requestCode and resultCode are not checked; only the presence of data decides whether the
     * texts are updated.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (data != null) {
            // getting result intent means that parcel was edit and content and sender name were updated
            val newContent = data.getSerializableExtra("new_content") as String
            val editContent = getCachedView(R.id.tvContent) as TextView
            editContent.text = newContent

            val newSender = data.getSerializableExtra("new_sender") as String
            val editSender = getCachedView(R.id.tvSender) as TextView
            editSender.text = newSender
        }

        // This runs even when the editor returned no data.
        updateWidget()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.parceldetails_actions, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The first call creates the map, and later hits skip findViewById. A null result is stored,
     * but because get then returns null, that id is searched again on every call.
     */
    fun getCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var curCachedView = viewCache!!.get(viewId)
        if (curCachedView == null) {
            curCachedView = findViewById(viewId)
            viewCache!!.put(viewId, curCachedView)
        }
        return curCachedView
    }

    /**
     * action picks the endpoint: 0 sets deleted, 1 archived, 2 delivered. Any other value sends
     * nothing and leaves the activity open.
     */
    class ParcelActionListener(private val action: Int,private val activity: ParcelDetailsActivity) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            when (action) {
                0 -> {
                    // Reading parcel here is safe to the extent that onOptionsItemSelected only
                    // builds these dialogs once the parcel is initialized.
                    val parcelId = activity.parcel.identifier
                    println("deleting parcel $parcelId")
                    val client = OkHttpClient()
                    // OkHttp requires a body for PUT, so an empty JSON-typed body is sent.
                    val body = RequestBody.create(LoginFragment.JSON_MEDIA_TYPE, "")
                    val userId = User.Companion.getStoredUserId()
                    // The URL is base + "/api/v3/parcels/<id>/deleted?user_id=<user>".
                    val request = Request.Builder().url(ApiHost.base() + "/api/v3/parcels/" + parcelId + "/deleted?user_id=" + userId)
                            .put(body).build()
                    // The request is queued with DeletedCallback, and the code below runs without
                    // waiting for the response.
                    FirebasePerfOkHttpClient.enqueue(client.newCall(request), DeletedCallback())
                    dialog.dismiss()
                    // update all widgets as well
                    activity.updateWidget()
                    // The details screen closes at once, whatever the outcome of the request.
                    activity.finish()
                }
                1 -> {
                    // Same flow as delete, but it targets the "/archived" path with
                    // ArchivedCallback.
                    val parcelId = activity.parcel.identifier
                    println("archiving parcel $parcelId")
                    val client = OkHttpClient()
                    val body = RequestBody.create(LoginFragment.JSON_MEDIA_TYPE, "")
                    val userId = User.Companion.getStoredUserId()
                    val request = Request.Builder().url(ApiHost.base() + "/api/v3/parcels/" + parcelId + "/archived?user_id=" + userId)
                            .put(body).build()
                    FirebasePerfOkHttpClient.enqueue(client.newCall(request), ArchivedCallback())
                    dialog.dismiss()
                    // update all widgets as well
                    activity.updateWidget()
                    activity.finish()
                }
                2 -> {
                    // Same flow as delete, but it targets the "/delivered" path with
                    // DeliveredCallback.
                    val parcelId = activity.parcel.identifier
                    println("marking delivered parcel $parcelId")
                    val client = OkHttpClient()
                    val body = RequestBody.create(LoginFragment.JSON_MEDIA_TYPE, "")
                    val userId = User.Companion.getStoredUserId()
                    val request = Request.Builder().url(ApiHost.base() + "/api/v3/parcels/" + parcelId + "/delivered?user_id=" + userId)
                            .put(body).build()
                    FirebasePerfOkHttpClient.enqueue(client.newCall(request), DeliveredCallback())
                    dialog.dismiss()
                    // update all widgets as well
                    activity.updateWidget()
                    activity.finish()
                }
            }
        }
    }

    /**
     * onClick cancels the dialog whatever action value the instance holds.
     */
    class DialogCancelListener(private val action: Int) : DialogInterface.OnClickListener{
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.cancel()
        }

        companion object {

            /**
             * These are shared instances, one per action code, reused by every confirmation
             * dialog.
             */
            val DELETE_ACTION = DialogCancelListener(0)
            val ARCHIVE_ACTION = DialogCancelListener(1)
            val DELIVERED_ACTION = DialogCancelListener(2)

        }
    }

}
