/*
 * Holds one tracked shipment as an immutable record: both addresses, status text and times, event
 * history, child parcel ids and refresh flags. Timestamps and dates stay as raw strings, so any
 * parsing happens elsewhere.
 */
package com.ixbetia.parceltrack.model

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Keep stops shrinking tools from stripping or renaming the class. Generated equals and hashCode
 * compare the two array fields by reference, not contents, and serializing succeeds only if
 * Address and ParcelEvent are serializable too.
 */
@Keep
data class Parcel (

    val identifier: String,
    val tracking_number: String,
    val courier_id: String,
    val user_id: String,
    val content: String,
    val sender: Address,
    val recipient: Address,
    val status: String,
    val status_message: String,
    val status_timestamp: String,
    val expected_date: String,
    val expected_time: String,
    val created_timestamp: String,
    val updated_timestamp: String,
    val image_url: String,
    val category: String,
    val events: Array<ParcelEvent>,
    val should_refresh: Boolean,
    val is_client_scrape: Boolean,
    val has_update: Boolean,
    val last_update_id: Int,
    val last_update_timestamp: String,
    val last_statusupdate_timestamp: String,
    val additional_info: String,
    val child_parcel_ids: Array<String>


): Serializable
