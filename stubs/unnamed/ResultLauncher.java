package unnamed;

import androidx.activity.result.ActivityResultLauncher;

/** An ActivityResultLauncher, launched with launch(input). */
public final class ResultLauncher {
    private final ActivityResultLauncher<Object> launcher;

    @SuppressWarnings("unchecked")
    ResultLauncher(ActivityResultLauncher<?> launcher) {
        this.launcher = (ActivityResultLauncher<Object>) launcher;
    }

    public void launch(Object input) {
        launcher.launch(input);
    }
}
