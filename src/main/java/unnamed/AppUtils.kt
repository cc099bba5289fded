/*
 * Gathers small calls: screen set-up and the service check pass straight through to ActivitySetup
 * and ServiceUtils, while acknowledgePurchase sends the acknowledgement to Play Billing.
 */
package unnamed

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase

/** Screen set-up, the dimmer-service check and purchase acknowledgement for MainActivity. */
object AppUtils {
    @JvmStatic
    fun prepareActivity(activity: Activity) = ActivitySetup.apply(activity)

    @JvmStatic
    fun isServiceRunning(context: Context): Boolean = ServiceUtils.isServiceRunning(context)

    /** Acknowledges a purchase not yet acknowledged; Play refunds purchases left unacknowledged. */
    @JvmStatic
    fun acknowledgePurchase(client: BillingClient?, purchase: Purchase, type: String) {
        // Returns without sending anything when there is no client or Play already reports the
        // purchase as acknowledged.
        if (client == null || purchase.isAcknowledged) return
        val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        // The answer arrives later on this listener. A code other than OK is only logged with the
        // purchase type and code; nothing here retries.
        client.acknowledgePurchase(params) { result ->
            if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                logAnalyticsEvent("purchase_ack_failed", "type" to type, "code" to result.responseCode.toString())
            }
        }
    }
}
