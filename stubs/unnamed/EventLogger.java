package unnamed;

import android.util.Log;

/** Analytics stand-in: each event goes to the log with its parameters (no analytics service here). */
public final class EventLogger {
    public static void log(String event, ValuePair<?, ?> first, ValuePair<?, ?> second, ValuePair<?, ?> third, int defaults) {
        StringBuilder line = new StringBuilder(event);
        for (ValuePair<?, ?> pair : new ValuePair<?, ?>[] {first, second, third}) {
            if (pair != null) {
                line.append(' ').append(pair.first).append('=').append(pair.second);
            }
        }
        Log.i("EventLogger", line.toString());
    }
}
