package unnamed;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/** A MutableStateFlow (source), set through updateState(expected, value) as StateFlowImpl names it. */
public class MutableValueFlow<T> {
    public final MutableStateFlow<T> source;

    public MutableValueFlow(T initial) {
        source = StateFlowKt.MutableStateFlow(initial);
    }

    public void updateState(Object expected, T value) {
        source.setValue(value);
    }

    /** The read-only view of a flow: its source, to read and collect. */
    public static final class ReadOnly<T> {
        public final StateFlow<T> source;

        public ReadOnly(MutableValueFlow<T> flow) {
            source = flow.source;
        }
    }
}
