package unnamed;

import android.view.View;

import androidx.viewbinding.ViewBindings;

/** Hands on to ViewBindings.findChildViewById. */
public final class bx3 {
    public static View g(View root, int id) {
        return ViewBindings.findChildViewById(root, id);
    }
}
