/*
 * A dialog built from its arguments: it shows the tracking number, the courier's display name and
 * the status message, and on add opens the new-parcel screen prefilled with the tracking number
 * before dismissing itself; cancel only dismisses.
 */
package com.ixbetia.parceltrack.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import com.ixbetia.parceltrack.R
import com.ixbetia.parceltrack.activities.NewParcelActivity
import com.ixbetia.parceltrack.api.CourierNames
import com.ixbetia.parceltrack.databinding.FragmentClipboardBinding

/** Offers the tracking number found on the clipboard as a new parcel. */
class ClipboardFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding: FragmentClipboardBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_clipboard, container, false)
        // requireArguments throws when the dialog was created without arguments, and courierId
        // must be present because of the non-null assertion; the other two may be missing and then
        // leave their labels empty.
        val args = requireArguments()
        val trackingNumber = args.getString("trackingNumber")
        binding.tvClipboardTrackingNumber.text = trackingNumber
        // An id not among the loaded couriers shows the id itself.
        binding.tvClipboardCourier.text = CourierNames.courierName(args.getString("courierId")!!)
        binding.tvClipboardStatus.text = args.getString("statusMessage")
        binding.btnClipboardAdd.setOnClickListener { v ->
            val intent = Intent(v.context, NewParcelActivity::class.java)
            intent.putExtra("tracking_number", trackingNumber)
            startActivity(intent)
            dismiss()
        }
        binding.btnClipboardCancel.setOnClickListener { dismiss() }
        return binding.root
    }
}
