package unnamed;

import java.util.regex.Matcher;

/** A regex match (Kotlin's MatchResult over a Matcher): its group values. */
public final class RegexMatchResult {
    private final Matcher matcher;

    public RegexMatchResult(Matcher matcher, CharSequence input) {
        this.matcher = matcher;
    }

    public GroupValueList groupValues() {
        return new GroupValueList(matcher);
    }
}
