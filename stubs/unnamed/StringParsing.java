package unnamed;

import kotlin.text.StringsKt;

/** Hands on to Kotlin's String.toIntOrNull. */
public final class StringParsing {
    public static Integer toIntOrNull(String text) {
        return StringsKt.toIntOrNull(text);
    }
}
