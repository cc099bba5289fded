package unnamed;

import android.view.View;

import androidx.viewbinding.ViewBindings;

/** Hands on to ViewBindings.findChildViewById, under both names its callers use. */
public final class ViewFinder {
    public static View findChildView(View root, int id) {
        return ViewBindings.findChildViewById(root, id);
    }

    public static View findChildViewById(View root, int id) {
        return ViewBindings.findChildViewById(root, id);
    }
}
