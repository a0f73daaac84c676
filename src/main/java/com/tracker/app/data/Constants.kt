/*
 * A mutable singleton shared across the app. couriers starts as an empty array, so code that reads
 * it earlier sees no patterns.
 */
package com.tracker.app.data

import com.ixbetia.parceltrack.model.CourierRegexes

object Constants {
    /** The couriers' tracking-number patterns, filled by CouriersRegexCallback. */
    @JvmStatic
    var couriers: Array<CourierRegexes> = arrayOf()
}
