/*
 * A single shared, stateless listener passed when acknowledging a purchase; it ignores the billing
 * result, so a failed acknowledgement goes unreported.
 */
package app.main.ui.callbacks

import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingResult

/** Play needs each purchase acknowledged; the answer is not used. */
object AcknowledgePurchaseCallback : AcknowledgePurchaseResponseListener {
    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
    }
}
