/*
 * Turns epoch milliseconds into a second-precision local date-time string using the JVM's default
 * time zone.
 */
package auth.token;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

public final class TimeFormatter {

    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private TimeFormatter() {}

    /**
     * Formats milliseconds since the epoch in local time.
     */
    public static String format(long millis) {
        // The default zone is looked up on each call, not fixed when the class loads.
        return FORMAT.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
    }
}
