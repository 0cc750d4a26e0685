/*
 * Shortens a number to a few digits with a metric suffix, for example 1234 to "1.2k", 12345 to
 * "12k" and 999999 to "999k".
 */
package com.zendafen.saphira.musicplayer.utils;

import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public class FormatNumber {

    private final static NavigableMap<Long, String> suffixes = new TreeMap<>();
    static {
        suffixes.put(1_000L,"k");
        suffixes.put(1_000_000L,"M");
        suffixes.put(1_000_000_000L,"G");
        suffixes.put(1_000_000_000_000L,"T");
        suffixes.put(1_000_000_000_000_000L,"P");
        suffixes.put(1_000_000_000_000_000_000L,"E");
    }

    public static String format(long value) {
        // Long.MIN_VALUE cannot be negated without overflow, so it is first raised by one.
        if(value == Long.MIN_VALUE) return format(Long.MIN_VALUE + 1);
        if(value < 0) return "-" + format(-value);
        if(value < 1000) return Long.toString(value); //deal with easy case
        Map.Entry<Long, String> e = suffixes.floorEntry(value);
        Long divideBy = e.getKey();
        String suffix = e.getValue();
        // Dividing by a tenth of the unit keeps one extra digit, and the decimal is shown only
        // below 10 units and when it is not zero, so 1000 gives "1k" and 1234 gives "1.2k".
        long truncated = value / (divideBy / 10);
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        return hasDecimal ? new StringBuilder().append(truncated / 10d).append(suffix).toString() :
                new StringBuilder().append(truncated / 10).append(suffix).toString();
    }
}
