/*
 * Shows the user's inbox address and loads the inbox contents. onCreateView builds the layout with
 * a vertical list and an address label made from the stored user id plus a fixed domain; tapping
 * the label copies that address to the clipboard. Each onStart sends an asynchronous GET for that
 * user's inbox and hands the reply to InboxCallback, which is given the fragment itself.
 */
package com.ixbetia.parceltrack.fragments

import com.ixbetia.parceltrack.app.ApiHost
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.tracker.app.callbacks.InboxCallback
import com.ixbetia.parceltrack.databinding.FragmentInboxBinding
import com.ixbetia.parceltrack.R
import com.ixbetia.parceltrack.model.User

import okhttp3.OkHttpClient
import okhttp3.Request

class InboxFragment : Fragment() {
    lateinit var binding: FragmentInboxBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_inbox, container, false)
        binding.recyclerViewInbox.layoutManager = LinearLayoutManager(context)
        binding.tvInboxAddress.setText(User.Companion.getStoredUserId() + "@shipments.example")
        binding.tvInboxAddress.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // context!! throws if the fragment has been detached by the time the click
                // arrives.
                val clipboard = context!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The address is rebuilt from the stored id when the label is clicked, not read
                // back from the label, so it matches whatever id is stored at that moment.
                val clip = ClipData.newPlainText(
                    "inbox address",
                    User.Companion.getStoredUserId() + "@shipments.example"
                )
                clipboard.setPrimaryClip(clip)
                Toast.makeText(context, "Inbox address copied", Toast.LENGTH_SHORT).show()
            }
        })
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()

        val user_id = User.Companion.getStoredUserId()

        val requestBuilder = Request.Builder()

        val url = ApiHost.base() + "/api/v3/inbox?user_id=" + user_id
        requestBuilder.url(url)
        val request = requestBuilder.build()
        val client = OkHttpClient()
        // enqueue runs the request on an OkHttp worker thread, so InboxCallback is invoked off the
        // main thread; a new client is built on every onStart.
        client.newCall(request).enqueue(
            InboxCallback(this)
        )

    }
}
