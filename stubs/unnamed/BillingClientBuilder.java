package unnamed;

import android.content.Context;

import com.android.billingclient.api.BillingClient;

/**
 * BillingClient.Builder under the names the upgrade screen sets: listener, pendingPurchases and
 * enabled (automatic service reconnection).
 */
public final class BillingClientBuilder {
    private final Context context;
    public PurchasesListener listener;
    public PlanSupport pendingPurchases;
    public boolean enabled;

    public BillingClientBuilder(Context context) {
        this.context = context;
    }

    public BillingConnection build() {
        // Null listener: Play's build throws IllegalArgumentException; here build passes and the
        // first update fails.
        PurchasesListener target = listener;
        BillingClient.Builder builder = BillingClient.newBuilder(context)
                .setListener((result, purchases) -> target.onPurchasesUpdated(new BillingResponse(result), PurchaseRecord.wrap(purchases)))
                .enablePendingPurchases(pendingPurchases.params);
        if (enabled) builder.enableAutoServiceReconnection();
        return new BillingConnection(builder.build());
    }
}
