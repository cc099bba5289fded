package unnamed;

import java.util.concurrent.Callable;

/** Stand-in: the task that stores remote-config settings on the config. */
public final class zy implements Callable<Void> {
    private final aq0 config;
    private final gq0 settings;

    public zy(aq0 config, int kind, gq0 settings) {
        this.config = config;
        this.settings = settings;
    }

    @Override
    public Void call() {
        config.minimumFetchIntervalSeconds = settings.x;
        return null;
    }
}
