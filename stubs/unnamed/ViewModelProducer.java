package unnamed;

import androidx.activity.ComponentActivity;

import kotlin.jvm.functions.Function0;

/** The activity's view-model store (1), default factory (0) or default creation extras (2). */
public final class ViewModelProducer implements Function0<Object> {
    private final ComponentActivity activity;
    private final int kind;

    public ViewModelProducer(ComponentActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0: return activity.getDefaultViewModelProviderFactory();
            case 1: return activity.getViewModelStore();
            default: return activity.getDefaultViewModelCreationExtras();
        }
    }
}
