package unnamed;

/** A MutableValueFlow set through update(expected, value) and read through current(). */
public final class StateValue extends MutableValueFlow<Object> {
    public StateValue(Object initial) {
        super(initial);
    }

    public void update(Object expected, Object value) {
        updateState(expected, value);
    }

    public Object current() {
        return source.getValue();
    }
}
