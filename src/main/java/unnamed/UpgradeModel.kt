package unnamed

import androidx.core.content.edit
import androidx.lifecycle.ViewModel
import com.android.billingclient.api.ProductDetails

/** The three paid plans, by Play product id; a subscription sets one premium flag, the one-time buy the other. */
enum class PlanType(val productId: String, val flagKey: String) {
    YEARLY("product_yearly", PremiumStore.SUBSCRIPTION_KEY),
    MONTHLY("product_monthly", PremiumStore.SUBSCRIPTION_KEY),
    LIFETIME("product_one_time", PremiumStore.ONE_TIME_KEY);

    companion object {
        /** The plan of the first of a purchase's products that names one, or null. */
        fun fromProducts(products: List<String>): PlanType? =
            products.firstNotNullOfOrNull { id -> entries.firstOrNull { it.productId == id } }
    }
}

/** Writes premium in the flags that PrefManager.isPremium and the main screen read. */
object PremiumStore {
    const val ONE_TIME_KEY = "fladjfaljr3l45j3l4"
    const val SUBSCRIPTION_KEY = "hlksghlk34h52k4l5h"

    /** Sets the plan's flag and the time the purchase was seen, as the main screen's purchase check does. */
    @JvmStatic
    fun grant(plan: PlanType) {
        PrefManager.mPref.edit {
            putLong("lkjsf78dghld76jhsj6dlgkh", System.currentTimeMillis())
            putBoolean(plan.flagKey, true)
        }
    }
}

/** A plan's price for the screen: its price, free-trial period (ISO 8601) and the offer to buy. */
class PlanDetails(
    @JvmField val productId: String,
    @JvmField val formattedPrice: String,
    @JvmField val freeTrialPeriod: String?,
    @JvmField val details: ProductDetails,
    @JvmField val offerToken: String?,
) {
    companion object {
        /** A subscription's offer with a free phase if there is one, else its first; a one-time product's price. */
        @JvmStatic
        fun of(details: ProductDetails): PlanDetails? {
            val offers = details.subscriptionOfferDetails
            if (offers.isNullOrEmpty()) {
                val price = details.oneTimePurchaseOfferDetails?.formattedPrice ?: return null
                return PlanDetails(details.productId, price, null, details, null)
            }
            val offer = offers.firstOrNull { o -> o.pricingPhases.pricingPhaseList.any { it.priceAmountMicros == 0L } } ?: offers[0]
            val phases = offer.pricingPhases.pricingPhaseList
            val trial = phases.firstOrNull { it.priceAmountMicros == 0L }?.billingPeriod
            return PlanDetails(details.productId, phases.last().formattedPrice, trial, details, offer.offerToken)
        }
    }
}

/** Purchase states the upgrade screen shows. */
class PurchaseFailed(@JvmField val message: String)

object PurchaseCancelled

object PurchaseCompleted

/** The upgrade screen's state: the chosen plan, the plans' prices once loaded, and the purchase state. */
class UpgradeViewModel : ViewModel() {
    @JvmField val selectedPlanFlow = MutableValueFlow(PlanType.YEARLY.productId)
    @JvmField val selectedPlan = MutableValueFlow.ReadOnly(selectedPlanFlow)
    @JvmField var productDetails: Map<String, PlanDetails> = emptyMap()
    /** True once the store has answered, with or without prices. */
    @JvmField val detailsLoaded = MutableValueFlow(false)
    @JvmField val purchaseState = MutableValueFlow<Any?>(null)
}
