package unnamed;

import com.android.billingclient.api.BillingResult;

/** A Play Billing BillingResult, read as responseCode. */
public final class BillingResponse {
    public final int responseCode;

    public BillingResponse(BillingResult result) {
        responseCode = result.getResponseCode();
    }
}
