package unnamed;

import android.view.View;

import java.util.WeakHashMap;

/** ViewCompat's static map of views. */
public final class ViewCompatRegistry {
    public static final WeakHashMap<View, Object> viewMap = new WeakHashMap<>();
}
