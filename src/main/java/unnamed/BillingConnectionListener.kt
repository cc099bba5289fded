/*
 * Passes Play Billing's connection callbacks on to MainActivity. A successful setup starts a
 * purchase check in the activity's lifecycleScope, so the check is cancelled if the activity is
 * destroyed first.
 */
package unnamed

import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.prilanix.screendimmer.activities.MainActivity
import kotlinx.coroutines.launch

/** Checks the purchases once billing is connected; the client reconnects by itself. */
class BillingConnectionListener(private val activity: MainActivity) : BillingClientStateListener {
    override fun onBillingSetupFinished(result: BillingResult) {
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            // Any other setup code is ignored, so no purchase check runs until a later setup
            // succeeds.
            activity.lifecycleScope.launch { activity.checkPurchases(true) }
        }
    }

    override fun onBillingServiceDisconnected() {
    }
}
