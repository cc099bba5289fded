package unnamed

import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.edit
import androidx.core.view.isVisible
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.prilanix.screendimmer.R
import com.prilanix.screendimmer.upgrade.UpgradeActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation

/** The views of R.layout.activity_upgrade. */
class ActivityUpgradeBinding(
    @JvmField val root: ScrollView,
    @JvmField val btnBack: ImageButton,
    @JvmField val btnRestore: MaterialButton,
    @JvmField val btnSkip: MaterialButton,
    @JvmField val btnSubscribe: MaterialButton,
    @JvmField val cardLifetime: MaterialCardView,
    @JvmField val cardMonthly: MaterialCardView,
    @JvmField val cardYearly: MaterialCardView,
    @JvmField val headerLayout: LinearLayout,
    @JvmField val shimmerLayout: ShimmerFrameLayout,
    @JvmField val subscriptionOptions: LinearLayout,
    @JvmField val tvLifetimePrice: TextView,
    @JvmField val tvLifetimeStrikethrough: TextView,
    @JvmField val tvMonthlyFree: TextView,
    @JvmField val tvMonthlyPrice: TextView,
    @JvmField val tvMonthlyTrial: TextView,
    @JvmField val tvYearlyFree: TextView,
    @JvmField val tvYearlyPrice: TextView,
    @JvmField val tvYearlySavings: TextView,
    @JvmField val tvYearlyTrial: TextView,
)

/** Onboarding ends where the upgrade screen hands over to the main screen. */
private fun finishOnboarding() = PrefManager.mPref.edit { putBoolean("onboarding_completed_v1", true) }

private fun UpgradeActivity.fail(message: Int) =
    viewModel.purchaseState.updateState(null, PurchaseFailed(getString(message)))

/** The upgrade screen's buttons: 0 back, 1 skip, 2/3/4 choose yearly/monthly/lifetime, 5 subscribe, 6 restore. */
class UpgradeClickListener(private val activity: UpgradeActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> activity.finish()
            1 -> {
                finishOnboarding()
                activity.openMainActivity()
            }
            2 -> activity.selectPlan(PlanType.YEARLY.productId)
            3 -> activity.selectPlan(PlanType.MONTHLY.productId)
            4 -> activity.selectPlan(PlanType.LIFETIME.productId)
            5 -> subscribe()
            6 -> restore()
        }
    }

    /** Opens Play's purchase flow for the chosen plan; without its price from the store there is nothing to buy. */
    private fun subscribe() {
        val viewModel = activity.viewModel
        val plan = viewModel.productDetails[viewModel.selectedPlan.source.value] ?: return activity.fail(R.string.billing_unavailable)
        val product = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(plan.details)
        plan.offerToken?.let { product.setOfferToken(it) }
        val params = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(product.build())).build()
        if (activity.billingClient.client.launchBillingFlow(activity, params).responseCode != BillingResponseCode.OK) {
            activity.fail(R.string.purchase_failed)
        }
    }

    /** Asks the store for the user's one-time purchases and subscriptions and handles them as new purchases. */
    private fun restore() {
        val client = activity.billingClient.client
        val found = ArrayList<PurchaseRecord>()
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(ProductType.INAPP).build()) { _, inApp ->
            inApp.mapTo(found, ::PurchaseRecord)
            client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(ProductType.SUBS).build()) { _, subs ->
                subs.mapTo(found, ::PurchaseRecord)
                activity.runOnUiThread {
                    if (found.isEmpty()) activity.fail(R.string.no_purchases_found)
                    else activity.onPurchasesUpdated(BillingResponse(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build()), found)
                }
            }
        }
    }
}

/** Once billing is set up, loads the plans' prices from the store; the screen learns the result either way. */
class BillingSetupCallback(kind: Int, private val activity: UpgradeActivity) : BillingClientStateListener {
    override fun onBillingSetupFinished(result: BillingResult) {
        if (result.responseCode != BillingResponseCode.OK) return loaded(emptyMap())
        val client = activity.billingClient.client
        val found = HashMap<String, PlanDetails>()
        client.queryProductDetailsAsync(query(ProductType.SUBS, PlanType.YEARLY, PlanType.MONTHLY)) { _, subs ->
            subs.productDetailsList.forEach { d -> PlanDetails.of(d)?.let { found[d.productId] = it } }
            client.queryProductDetailsAsync(query(ProductType.INAPP, PlanType.LIFETIME)) { _, inApp ->
                inApp.productDetailsList.forEach { d -> PlanDetails.of(d)?.let { found[d.productId] = it } }
                loaded(found)
            }
        }
    }

    override fun onBillingServiceDisconnected() {
    }

    private fun query(type: String, vararg plans: PlanType) = QueryProductDetailsParams.newBuilder().setProductList(
        plans.map { QueryProductDetailsParams.Product.newBuilder().setProductId(it.productId).setProductType(type).build() }
    ).build()

    private fun loaded(details: Map<String, PlanDetails>) = activity.runOnUiThread {
        activity.viewModel.productDetails = details
        activity.viewModel.detailsLoaded.updateState(null, true)
    }
}

/** After the store confirms a purchase's acknowledgement, grants its plan; otherwise the purchase failed. */
class AcknowledgeCallback(private val activity: UpgradeActivity, kind: Int, private val plan: PlanType) :
    AcknowledgePurchaseResponseListener {
    override fun onAcknowledgePurchaseResponse(result: BillingResult) = activity.runOnUiThread {
        if (result.responseCode != BillingResponseCode.OK) return@runOnUiThread activity.fail(R.string.purchase_failed)
        PremiumStore.grant(plan)
        activity.viewModel.purchaseState.updateState(null, PurchaseCompleted)
    }
}

/** Shows the store's answer (prices, trials, no more shimmer) and each purchase state as it comes. */
class UpgradeStateCollector(private val activity: UpgradeActivity, continuation: Continuation<*>?, kind: Int) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val viewModel = activity.viewModel
        scope.launch { viewModel.detailsLoaded.source.collect { if (it) showPrices(viewModel.productDetails) } }
        viewModel.purchaseState.source.collect { state ->
            when (state) {
                is PurchaseFailed -> Toast.makeText(activity, state.message, Toast.LENGTH_LONG).show()
                PurchaseCancelled -> Toast.makeText(activity, R.string.purchase_cancelled, Toast.LENGTH_SHORT).show()
                PurchaseCompleted -> {
                    finishOnboarding()
                    activity.openMainActivity()
                }
            }
            // Shown once; the same state coming again is shown again.
            if (state != null) viewModel.purchaseState.updateState(null, null)
        }
    }

    private fun showPrices(details: Map<String, PlanDetails>) {
        val binding = activity.binding
        binding.shimmerLayout.stopShimmer()
        binding.shimmerLayout.hideShimmer()
        showPlan(details[PlanType.YEARLY.productId], binding.tvYearlyPrice, binding.tvYearlyTrial, binding.tvYearlyFree)
        showPlan(details[PlanType.MONTHLY.productId], binding.tvMonthlyPrice, binding.tvMonthlyTrial, binding.tvMonthlyFree)
        showPlan(details[PlanType.LIFETIME.productId], binding.tvLifetimePrice, null, null)
        binding.btnSubscribe.isEnabled = true
        activity.updateSubscribeButton()
    }

    private fun showPlan(plan: PlanDetails?, price: TextView, trial: TextView?, free: TextView?) {
        price.text = plan?.formattedPrice ?: activity.getString(R.string.price_unavailable)
        val hasTrial = !plan?.freeTrialPeriod.isNullOrEmpty()
        trial?.text = activity.formatBillingPeriod(plan?.freeTrialPeriod)
        trial?.isVisible = hasTrial
        free?.isVisible = hasTrial
    }
}
