package unnamed;

/** The purchase token for Play Billing's AcknowledgePurchaseParams. */
public final class AcknowledgeParams {
    public String purchaseToken;

    public AcknowledgeParams(int kind) {
    }
}
