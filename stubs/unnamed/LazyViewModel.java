package unnamed;

import androidx.lifecycle.ViewModelLazy;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.KClass;

/** ViewModelLazy: the view model made on first use from the activity's store, factory and extras. */
public class LazyViewModel {
    private final ViewModelLazy<?> lazy;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public LazyViewModel(KClass type, Function0 store, Function0 factory, Function0 extras) {
        lazy = new ViewModelLazy(type, store, factory, extras);
    }

    public Object getValue() {
        return lazy.getValue();
    }
}
