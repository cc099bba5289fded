package unnamed;

/** Stand-in for the Firebase Remote Config component: holds the one default config. */
public class o72 {
    static final o72 INSTANCE = new o72();
    private static final aq0 DEFAULT = new aq0();

    public aq0 a() {
        return DEFAULT;
    }

    public aq0 getDefault() {
        return DEFAULT;
    }
}
