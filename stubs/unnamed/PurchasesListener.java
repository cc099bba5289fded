package unnamed;

import java.util.List;

/** Play Billing's PurchasesUpdatedListener, answered with the wrapped result and purchases. */
public interface PurchasesListener {
    void onPurchasesUpdated(BillingResponse response, List<PurchaseRecord> purchases);
}
