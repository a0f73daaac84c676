/*
 * Lists the user's parcels and offers to track a number found on the clipboard. onCreateView wires
 * up a pull-to-refresh, a button that opens NewParcelActivity and a swipe handler on the list,
 * then loads parcels and checks the clipboard; onStart repeats both and also requests a banner for
 * this screen. fetchParcels replaces the list adapter after each successful reply and posts its UI
 * work back with runOnUiThread. checkClipboard tests the clipboard text against every courier
 * regex and, on a match, asks the server which courier it is and shows a ClipboardFragment dialog.
 */
package com.ixbetia.parceltrack.fragments

import com.ixbetia.parceltrack.app.ApiHost
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.GsonBuilder
import com.tracker.app.adapters.ParcelAdapter
import com.tracker.app.callbacks.BannerCallback
import com.tracker.app.callbacks.ParcelSwipeCallback
import com.tracker.app.data.Constants
import com.ixbetia.parceltrack.databinding.FragmentParcellistBinding
import com.ixbetia.parceltrack.R
import com.ixbetia.parceltrack.activities.NewParcelActivity
import com.ixbetia.parceltrack.app.ParcelTrackApplication
import com.ixbetia.parceltrack.model.Courier
import com.ixbetia.parceltrack.model.Parcel
import com.ixbetia.parceltrack.model.Tracking
import com.ixbetia.parceltrack.model.User

import java.io.IOException
import java.util.regex.Pattern

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class ParcelListFragment : Fragment() {
    lateinit var binding: FragmentParcellistBinding

    companion object{
        val ZERO = 0

        /**
         * Opens the ClipboardFragment dialog with the courier id and the tracking's id, status and
         * status message as string arguments; the !! throws if the parent no longer has a fragment
         * manager.
         */
        fun showClipboardFragment(parentFragment: ParcelListFragment, courierId: String, tracking: Tracking){
            val manager: FragmentManager = parentFragment.fragmentManager!!
            val clipboardDialog = ClipboardFragment()
            val bundle = Bundle(2)
            bundle.putString("courierId", courierId)
            bundle.putString("trackingNumber", tracking!!.tracking_id)
            bundle.putString("status", tracking!!.status)
            bundle.putString("statusMessage", tracking!!.status_message)

            clipboardDialog.arguments = bundle
            clipboardDialog.show(manager, "fragment_clipboard")
        }
    }


    /**
     * Reads only the first clipboard item, and only as text; a clip with no items or with no text
     * leaves the string empty, and nothing further happens.
     */
    fun checkClipboard() {
        val context = ParcelTrackApplication.appContext
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = clipboard.primaryClip
        var clipboardString = ""

        // Get clipboard content as a String
        if (clip != null && clip.itemCount >= 1) {
            val clipboardItem = clip.getItemAt(0)
            if (clipboardItem.text != null) {
                clipboardString = clipboardItem.text.toString()
            }
        }

        // Credit card number check
        val isCcn = clipboardString.length == 16 && clipboardString.startsWith("3") ||
                clipboardString.length == 16 && clipboardString.startsWith("4") ||
                clipboardString.length == 16 && clipboardString.startsWith("5")

        // If the clipboard is empty, or strongly resembles a credit card number, there is no processing necessary
        if (clipboardString != "" && !isCcn) {
            // Reached only for non-empty text that is not a 16-character string starting with 3, 4
            // or 5: for example, a 16-digit string starting with 4 stops here, while a
            // 15-character one starting with 4 or a 16-character one starting with 1 goes on.
            val sharedPref = activity!!.applicationContext.getSharedPreferences(
                "com.ixbetia.parceltrack_preferences",
                Context.MODE_PRIVATE
            )
            val user_id = User.Companion.getStoredUserId()

            // Check through all courier regexes to see if the string matches
            var matches_courier = false
            val couriers = Constants.couriers

            // Every regex of every courier is tried with no early exit, and one match is enough to
            // set the flag.
            for (courier in couriers) {
                for (regex in courier.regex) {
                    val pattern = Pattern.compile(regex)
                    val matcher = pattern.matcher(clipboardString)

                    // matches() needs the whole string to fit the pattern, so extra surrounding
                    // text or spaces prevent a match.
                    if (matcher.matches()) {
                        matches_courier = true
                    }
                }
            }

            if (matches_courier) {
                val requestBuilder = Request.Builder()
                val url = ApiHost.base() + "/api/v3/couriers/async?q=$clipboardString&source=clipboard"
                requestBuilder.url(url)

                val request = requestBuilder.build()
                val client = OkHttpClient()
                client.newCall(request).enqueue(object : Callback {
                    // Runs on an OkHttp worker thread; the reply is parsed as a single Courier,
                    // and the dialog is shown for its first tracking.
                    override fun onResponse(call: Call, response: Response) {
                        val jsonString = response.body?.string()
                        var courier : Courier

                        // Any exception is swallowed, whether from a null or empty body, a null id
                        // or trackings hitting the !! checks, an empty trackings list, or JSON
                        // that Gson rejects; in that case no dialog appears and the clipboard is
                        // left as it was.
                        try {
                            val gson = GsonBuilder().create()
                            courier = gson.fromJson(jsonString, Courier::class.java)
                            showClipboardFragment(
                                this@ParcelListFragment,
                                courier.id!!,
                                courier.trackings!!.get(0)
                            )

                            // Clearing the clip only after the dialog is shown keeps the next
                            // onStart from offering the same text again. clearPrimaryClip exists
                            // from API 28; older versions get empty text instead, which the
                            // emptiness check also skips.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                clipboard.clearPrimaryClip()
                            } else {
                                clipboard.text = ""
                            }
                        } catch (e: Exception) {

                        }

                    }

                    // A network failure does nothing, so the clipboard text stays and is checked
                    // again on the next onStart.
                    override fun onFailure(call: Call, e: IOException) {

                    }
                })
            }
        }
    }

    /**
     * Hides the empty-state text while loading, then requests the stored user's parcels.
     */
    fun fetchParcels() {
        println("fetching parcels")
        binding.tvEmpty?.visibility = View.GONE
        val sharedPref = activity!!.applicationContext.getSharedPreferences(
            "com.ixbetia.parceltrack_preferences", Context.MODE_PRIVATE
        )
        val user_id = User.Companion.getStoredUserId()
        val requestBuilder = Request.Builder()
        val url = ApiHost.base() + "/api/v3/parcels?user_id=$user_id"
        requestBuilder.url(url)
        val request = requestBuilder.build()
        val client = OkHttpClient()
        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                val jsonString = response.body?.string()
                val gson = GsonBuilder().create()
                // Only a successful status is parsed. For example, a 500 reply becomes onFailure
                // with IOException("HTTP 500"), and a body that Gson turns into null takes the
                // same path; both only stop the refresh spinner.
                val parcels = if (response.isSuccessful) gson.fromJson(jsonString, Array<Parcel>::class.java) else null
                if (parcels == null) return onFailure(call, IOException("HTTP " + response.code))

                // activity?. drops the update if the fragment is no longer attached; otherwise a
                // new ParcelAdapter replaces the old one on every fetch.
                activity?.runOnUiThread {
                    binding.recyclerViewParcels.adapter = ParcelAdapter(parcels)
                    if (binding.itemsswipetorefresh != null) {
                        binding.itemsswipetorefresh.isRefreshing = false
                    }
                    // An empty array shows the empty-state text again, since it was hidden when
                    // the fetch started.
                    if (parcels.size == 0) {
                        binding.tvEmpty.visibility = View.VISIBLE
                    } else {
                        binding.tvEmpty.visibility = View.GONE
                    }
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                activity?.runOnUiThread {
                    if (binding.itemsswipetorefresh != null) {
                        binding.itemsswipetorefresh.isRefreshing = false
                    }
                }
            }
        })
    }



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_parcellist, container, false)

        setHasOptionsMenu(true)
        binding.recyclerViewParcels.layoutManager = LinearLayoutManager(context)

        // Setup refresh listener which triggers new data loading
        binding.itemsswipetorefresh.setOnRefreshListener {
            // Each pull starts a fetch; the spinner is turned off in whichever callback
            // fetchParcels reaches.
            fetchParcels()
        }

        binding.buttonNewParcel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(v.context, NewParcelActivity::class.java)
                startActivityForResult(intent, 1)
            }
        })

        val swipeCallback = ParcelSwipeCallback(this, binding.recyclerViewParcels)

        ItemTouchHelper(swipeCallback).run {
            attachToRecyclerView(binding.recyclerViewParcels)
        }

        // Parcels are fetched only when a user id is stored, but the clipboard is checked either
        // way.
        if (User.Companion.getStoredUserId() != null) {
            fetchParcels()
        }
        checkClipboard()

        binding.ratingBannerFragment.visibility = View.GONE

        return binding.root
    }

    /**
     * Request and result codes are ignored, so any return from NewParcelActivity reloads the list,
     * 1500 ms after the result arrives, if the fragment is still attached then.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Handler() with no looper argument uses the calling thread's looper, which here is the
        // main thread, so the delayed fetch runs there.
        val mainHandler = Handler()
        mainHandler.postDelayed(
            Runnable { if (isAdded) fetchParcels() },
            1500
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // On first display onStart follows onCreateView, so at that point the parcel fetch and the
        // clipboard check each run a second time.
        if (binding.recyclerViewParcels != null) {
            if (User.Companion.getStoredUserId() != null) {
                fetchParcels()
            }
            checkClipboard()

            val sharedPref = activity!!.applicationContext.getSharedPreferences(
                "com.ixbetia.parceltrack_preferences", Context.MODE_PRIVATE
            )

            val user_id = User.Companion.getStoredUserId()
            val requestBuilder = Request.Builder()
            // Asks for banners for the parcels screen; the reply goes to BannerCallback, which is
            // passed this fragment.
            val url = ApiHost.base() + "/api/v3/banners?screen=parcels&user_id=$user_id"
            requestBuilder.url(url)
            val request = requestBuilder.build()
            val client = OkHttpClient()
            client.newCall(request).enqueue(
                BannerCallback(this)
            )
        }
    }
}
