package unnamed;

import android.os.Bundle;

import androidx.core.os.BundleKt;

import kotlin.Pair;

/** androidx.core bundleOf(pairs). */
public final class BundleHelper {
    public static Bundle bundleOf(ValuePair<?, ?>... pairs) {
        Pair<?, ?>[] kotlinPairs = new Pair<?, ?>[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            kotlinPairs[i] = pairs[i].toPair();
        }
        return BundleKt.bundleOf((Pair<String, ?>[]) kotlinPairs);
    }
}
