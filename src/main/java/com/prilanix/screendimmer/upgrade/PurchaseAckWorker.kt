package com.prilanix.screendimmer.upgrade

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import java.io.IOException
import kotlinx.coroutines.suspendCancellableCoroutine
import unnamed.AckResponseCallback
import unnamed.AcknowledgeRequest
import unnamed.Analytics
import unnamed.BillingClientBuilder
import unnamed.BillingOptions
import unnamed.BillingQueries
import unnamed.BillingSupport
import unnamed.ConnectionStateListener
import unnamed.ErrorReporter
import unnamed.PurchaseQueryBuilder
import unnamed.PurchaseVerifier
import unnamed.PurchasesListener
import unnamed.UpgradeProduct

/**
 * Background acknowledgement of purchases.
 *
 * Opens a short-lived billing connection, acknowledges every purchased and server-verified
 * purchase that is not yet acknowledged, marks the matching product as purchased, and closes
 * the connection again.
 *
 * - Only purchases confirmed by [PurchaseVerifier.verify] are acknowledged.
 * - If the billing connection cannot be set up, the work is retried a bounded number of times.
 * - Failed acknowledgements are logged with their response `code`.
 */
class PurchaseAckWorker(context: Context, parameters: WorkerParameters) :
    CoroutineWorker(context, parameters) {

    override suspend fun doWork(): Result {
        val builder = BillingClientBuilder(applicationContext)
        builder.purchasesListener = PurchasesListener(27)
        builder.pendingPurchases = BillingOptions(18)
        val billing = builder.build()

        // Suspends until the listener resumes with the connection outcome.
        val connected = suspendCancellableCoroutine<Boolean> { cont ->
            billing.startConnection(ConnectionStateListener(cont))
        }
        if (!connected) {
            // runAttemptCount starts at 0, so attempts 0 to 2 retry and attempt 3 returns success,
            // which ends the work without rescheduling.
            return if (runAttemptCount < MAX_ATTEMPTS) Result.retry() else Result.success()
        }

        suspend fun gather(type: String) {
            val r = BillingQueries.queryPurchases(
                billing,
                PurchaseQueryBuilder().apply { productType = type }.build(),
            )
            // A failed query skips only this product type; the other type is still queried.
            if (r.billingResult.responseCode != 0) return
            for (purchase in r.purchases) {
                // Purchases whose product ids map to no UpgradeProduct are ignored.
                val keys = UpgradeProduct.fromProductIds(purchase.productIds()) ?: continue
                // 1 is the purchased state.
                if (purchase.purchaseState() != 1) continue
                // Server-side verification before anything is acknowledged.
                val verified = try {
                    PurchaseVerifier.verify(purchase.json, purchase.signature)
                } catch (e: IOException) {
                    // A failed verification request is recorded and the purchase is skipped.
                    ErrorReporter.getInstance().record(e)
                    // Only IOException is absorbed here; any other exception from verify leaves
                    // gather and the worker.
                    false
                }
                if (!verified) continue
                // A missing "acknowledged" field counts as acknowledged, so no acknowledgement is
                // sent.
                if (!purchase.jsonObject.optBoolean("acknowledged", true)) {
                    val token = purchase.purchaseToken()
                        ?: throw IllegalArgumentException("Purchase token must be set")
                    val ackParams = AcknowledgeRequest(3).apply { purchaseToken = token }
                    val ackHolder = BillingSupport.newResultDeferred()
                    billing.acknowledgePurchase(
                        ackParams,
                        AckResponseCallback(3, 0.toByte()).apply { deferred = ackHolder },
                    )
                    // Suspends until the callback completes the deferred, so acknowledgements run
                    // one at a time.
                    val ackResult = ackHolder.await()
                    if (ackResult.responseCode == 0) {
                        Analytics.logEvent(
                            "purchase_acknowledged_background",
                            "type" to type,
                        )
                    } else {
                        Analytics.logEvent(
                            "purchase_ack_failed",
                            "code" to ackResult.responseCode.toString(),
                            "source" to "worker",
                        )
                    }
                }
                // Runs for every verified purchase, including ones already acknowledged or whose
                // acknowledgement just failed.
                BillingSupport.markPurchased(keys)
            }
        }

        try {
            for (type in listOf("subs", "inapp")) {
                gather(type)
            }
        } finally {
            // Runs even when gather throws, such as on a missing purchase token.
            billing.endConnection()
        }
        return Result.success()
    }

    companion object {
        @JvmField
        val BACKOFF_DELAYS = longArrayOf(30L, 1200L, 2640L)

        /** Bounded retry: give up (success, not infinite loop) after this many attempts. */
        const val MAX_ATTEMPTS = 3
    }
}
