/*
 * A dialog listing courier names from a snapshot of CourierNames.couriers taken at creation; a tap
 * maps the row position back into that same snapshot and passes the courier's id to the hosting
 * activity through CourierselectionListener.
 */
package com.ixbetia.parceltrack.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import com.ixbetia.parceltrack.R
import com.ixbetia.parceltrack.api.CourierNames
import com.ixbetia.parceltrack.databinding.FragmentCourierselectionBinding

/** Lists the couriers the app loaded; a tap hands the courier's id to the activity. */
class CourierselectionFragment : DialogFragment() {

    interface CourierselectionListener {
        fun onCourierSelected(dialog: DialogFragment, courierId: String)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding: FragmentCourierselectionBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_courierselection, container, false)
        // Captured once so positions stay aligned with the adapter even if the shared list is
        // replaced later; an empty list shows no rows.
        val couriers = CourierNames.couriers
        binding.lvCouriers.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, couriers.map { it.name })
        // The hosting activity must implement CourierselectionListener, or the cast in the click
        // handler throws.
        binding.lvCouriers.setOnItemClickListener { _, _, position, _ ->
            (activity as CourierselectionListener).onCourierSelected(this, couriers[position].id)
        }
        return binding.root
    }
}
