package unnamed;

import androidx.activity.ComponentActivity;

import kotlin.jvm.functions.Function0;

/** The activity's view-model default factory (0), store (1) or creation extras (2), as ViewModelProducer. */
public final class ViewModelOwnerSupplier implements Function0<Object> {
    private final ViewModelProducer producer;

    public ViewModelOwnerSupplier(ComponentActivity activity, int kind) {
        producer = new ViewModelProducer(activity, kind);
    }

    @Override
    public Object invoke() {
        return producer.invoke();
    }
}
