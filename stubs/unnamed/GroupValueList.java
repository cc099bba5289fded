package unnamed;

import java.util.AbstractList;
import java.util.regex.Matcher;

/** A match's group values; a group that took no part in the match is "". */
public final class GroupValueList extends AbstractList<String> {
    private final Matcher matcher;

    GroupValueList(Matcher matcher) {
        this.matcher = matcher;
    }

    @Override
    public String get(int index) {
        String value = matcher.group(index);
        return value == null ? "" : value;
    }

    @Override
    public int size() {
        return matcher.groupCount() + 1;
    }
}
