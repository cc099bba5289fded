package unnamed;

/** Stand-in for crash reporting (no reporting service here): hands on to pp0, which logs. */
public final class CrashReporter {
    private static final CrashReporter INSTANCE = new CrashReporter();

    public static CrashReporter getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable error) {
        pp0.a().b(error);
    }
}
