/*
 * Process-wide courier list, replaced wholesale when the courier request succeeds; lookups scan it
 * linearly.
 */
package com.ixbetia.parceltrack.api

import com.ixbetia.parceltrack.model.Courier

/** The couriers that the app loaded from the server, and their display names. */
object CourierNames {
    @JvmStatic
    var couriers: Array<Courier> = arrayOf()

    /** The courier's name, or its id while the list has not loaded. */
    @JvmStatic
    fun courierName(courierId: String): String {
        // An id absent from a loaded list also falls back to the id itself.
        return couriers.firstOrNull { it.id == courierId }?.name ?: courierId
    }
}
