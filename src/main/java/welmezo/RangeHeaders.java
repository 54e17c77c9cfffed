package welmezo;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Request headers kept in insertion order, with the start offset of a Range header parsed lazily.
 */
public class RangeHeaders extends LinkedHashMap<String, String> {
    public long rangeStart = Long.MIN_VALUE;

    /**
     * Matches only the open-ended form "bytes=N-"; any end offset after the dash is ignored, and a
     * suffix range "bytes=-N", with no start offset, does not match.
     */
    public final static Pattern RANGE_PATTERN = Pattern.compile("bytes=(\\d+)-");

    public long getRangeStart() {
        if (rangeStart == Long.MIN_VALUE) {
            String range = get("Range");
            if (!TextUtils.isEmpty(range)) {
                Matcher matcher = RANGE_PATTERN.matcher(range);
                if (matcher.find()) {
                    rangeStart = Long.parseLong(matcher.group(1));
                }
            }
        }

        // Returns 0 when there is no Range header or it did not match, because the MIN_VALUE
        // marker is clamped.
        return Math.max(rangeStart, 0);
    }

    public boolean hasRange() {
        return containsKey("Range");
    }
}
