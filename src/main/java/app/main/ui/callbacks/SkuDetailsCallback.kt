/*
 * Receives the product details query result, stores the first product on the premium fragment and
 * only then enables the purchase button, whose click launches the billing flow from the fragment's
 * activity.
 */
package app.main.ui.callbacks

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import com.ixbetia.parceltrack.fragments.PremiumFragment

/** Keeps the premium product's details and lets the purchase button start its billing flow. */
class SkuDetailsCallback(private val billingClient: BillingClient, private val fragment: PremiumFragment) :
    SkuDetailsResponseListener {
    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?) {
        // A failed query or an empty list leaves the button as it was, so no purchase can start
        // without details.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK || skuDetailsList.isNullOrEmpty()) {
            return
        }
        fragment.skuDetails = skuDetailsList[0]
        // The fragment's view may already be gone; the details stay stored anyway.
        val button = fragment.binding?.btnPurchase ?: return
        button.isEnabled = true
        button.setOnClickListener {
            // Reads the details at click time, so a later response that replaced them is the one
            // offered.
            val params = BillingFlowParams.newBuilder().setSkuDetails(fragment.skuDetails).build()
            billingClient.launchBillingFlow(fragment.requireActivity(), params)
        }
    }
}
