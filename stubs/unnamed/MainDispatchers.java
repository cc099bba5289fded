package unnamed;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.MainCoroutineDispatcher;

/** Dispatchers.Main, read as main.immediate. */
public final class MainDispatchers {
    public static final MainDispatchers main = new MainDispatchers();
    public final MainCoroutineDispatcher immediate = Dispatchers.getMain().getImmediate();
}
