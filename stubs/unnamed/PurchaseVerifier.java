package unnamed;

import java.io.IOException;

/** Stand-in for the purchase-verification server (none here): it refuses every purchase. */
public final class PurchaseVerifier {
    public static boolean verify(String json, String signature) throws IOException {
        return false;
    }
}
