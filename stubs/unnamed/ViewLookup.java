package unnamed;

import android.view.View;

import androidx.viewbinding.ViewBindings;

/** Hands on to ViewBindings.findChildViewById, under both names its callers use. */
public final class ViewLookup {
    public static View findById(View root, int id) {
        return ViewBindings.findChildViewById(root, id);
    }

    public static View findChildById(View root, int id) {
        return ViewBindings.findChildViewById(root, id);
    }
}
