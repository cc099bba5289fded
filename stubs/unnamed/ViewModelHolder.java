package unnamed;

import androidx.lifecycle.ViewModelLazy;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.KClass;

/** The lazy view model of `by viewModels()` (ViewModelLazy): class, store, factory, extras. */
public final class ViewModelHolder {
    private final ViewModelLazy<?> lazy;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public ViewModelHolder(KClass viewModelClass, Function0 store, Function0 factory, Function0 extras) {
        lazy = new ViewModelLazy(viewModelClass, store, factory, extras);
    }

    public Object getValue() {
        return lazy.getValue();
    }
}
