package de.valsazo;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lets a player break any Ender Chest for a while; kept in memory only, so a restart ends every
 * bypass.
 */
public class AvoidManager {

    // A whole number and its unit, as in 30s, 10m or 2h; nine digits keep the result in a long.
    private static final Pattern TIME = Pattern.compile("(\\d{1,9})([smh])");

    // Player UUID → end of the bypass in epoch milliseconds; a new avoid replaces the old end.
    private final Map<UUID, Long> avoidUntil = new HashMap<>();

    /**
     * A zero duration ends a running bypass at once, because isAvoiding needs more than 0 ms left.
     */
    public void addAvoid(UUID uuid, long durationMs) {
        avoidUntil.put(uuid, System.currentTimeMillis() + durationMs);
    }

    public boolean isAvoiding(UUID uuid) {
        return getRemainingMs(uuid) > 0;
    }

    public long getRemainingMs(UUID uuid) {
        // An unknown UUID reads as ending at epoch 0, so it gives 0 ms. Expired entries stay in
        // the map and read the same way.
        return Math.max(0, avoidUntil.getOrDefault(uuid, 0L) - System.currentTimeMillis());
    }

    /** Returns the duration in milliseconds, or -1 for text that is not a number with s, m or h. */
    public static long parseTime(String input) {
        Matcher matcher = TIME.matcher(input);
        if (!matcher.matches()) return -1;

        long value = Long.parseLong(matcher.group(1));
        return switch (matcher.group(2)) {
            case "h" -> value * 3_600_000L;
            case "m" -> value * 60_000L;
            default  -> value * 1_000L;
        };
    }

    /** Writes a duration in the units parseTime reads, such as "2h", "1h 30m" or "4m 59s". */
    public static String formatTime(long ms) {
        // Only whole seconds are counted, so 299,999 ms is 299 s and shows as 4m 59s, not 5m.
        long seconds = ms / 1000;
        StringBuilder text = new StringBuilder();
        if (seconds >= 3600)      text.append(seconds / 3600).append("h ");
        if (seconds % 3600 >= 60) text.append(seconds % 3600 / 60).append("m ");
        if (seconds % 60 > 0 || text.length() == 0) text.append(seconds % 60).append("s");
        // trim drops the space left after a final h or m part, as in "2h ".
        return text.toString().trim();
    }
}
