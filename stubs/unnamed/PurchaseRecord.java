package unnamed;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A Play Billing Purchase under the names the upgrade screen reads; json is its parsed original JSON. */
public final class PurchaseRecord {
    public final Purchase purchase;
    public final String originalJson;
    public final String signature;
    public final JSONObject json;

    public PurchaseRecord(Purchase purchase) {
        this.purchase = purchase;
        this.originalJson = purchase.getOriginalJson();
        this.signature = purchase.getSignature();
        try {
            this.json = new JSONObject(originalJson);
        } catch (JSONException e) {
            // Malformed JSON throws IllegalArgumentException here, where Play Billing's Purchase
            // constructor throws JSONException.
            throw new IllegalArgumentException(e);
        }
    }

    static List<PurchaseRecord> wrap(List<Purchase> purchases) {
        if (purchases == null) return null;
        List<PurchaseRecord> records = new ArrayList<>();
        for (Purchase purchase : purchases) records.add(new PurchaseRecord(purchase));
        return records;
    }

    public ArrayList<String> getProducts() {
        return new ArrayList<>(purchase.getProducts());
    }

    public int getPurchaseState() {
        return purchase.getPurchaseState();
    }

    public String getPurchaseToken() {
        return purchase.getPurchaseToken();
    }
}
