package unnamed;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/** A MutableStateFlow (flow), set through update(expected, value) and read through current(). */
public final class StateValue {
    public final MutableStateFlow<Object> flow;

    public StateValue(Object initial) {
        flow = StateFlowKt.MutableStateFlow(initial);
    }

    public void update(Object expected, Object value) {
        flow.setValue(value);
    }

    public Object current() {
        return flow.getValue();
    }
}
