package unnamed;

/**
 * Stand-in for the Firebase app registry (Firebase Remote Config is not served): hands out the
 * remote-config component.
 */
public final class op0 {
    private static final op0 INSTANCE = new op0();

    public static op0 c() {
        return INSTANCE;
    }

    public Object b(Class<?> type) {
        return type == o72.class ? o72.INSTANCE : null;
    }
}
