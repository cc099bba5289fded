package unnamed;

/** Dispatchers.Default. */
public final class Dispatching {
    public static final TaskDispatcher instance = new TaskDispatcher();
}
