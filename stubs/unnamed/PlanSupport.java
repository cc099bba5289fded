package unnamed;

import com.android.billingclient.api.PendingPurchasesParams;

import java.util.List;

/** Play Billing's pending-purchase settings (one-time products), and the plan a purchase's products name. */
public final class PlanSupport {
    public final PendingPurchasesParams params;

    public PlanSupport(int kind) {
        params = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
    }

    public static PlanType fromProducts(List<String> products) {
        return PlanType.Companion.fromProducts(products);
    }
}
