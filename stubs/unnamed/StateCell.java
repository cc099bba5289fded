package unnamed;

/** A MutableStateFlow set through setState(expected, value). */
public final class StateCell<T> extends MutableValueFlow<T> {
    public StateCell(T initial) {
        super(initial);
    }

    public void setState(Object expected, T value) {
        updateState(expected, value);
    }
}
