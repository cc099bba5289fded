package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.KClass;

/** The lazy view model of `by viewModels()` under the sounds screen's name: a LazyViewModel. */
public final class ViewModelHolder extends LazyViewModel {
    @SuppressWarnings("rawtypes")
    public ViewModelHolder(KClass viewModelClass, Function0 store, Function0 factory, Function0 extras) {
        super(viewModelClass, store, factory, extras);
    }
}
