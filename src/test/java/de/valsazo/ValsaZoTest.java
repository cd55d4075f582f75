/*
 * Runs the plug-in end to end: each test feeds console lines to run, then searches the printed
 * lines, each shaped as [who] text with colour codes removed. Several runs in one test share the
 * test's folder, so config.yml and whatever the plug-in saves carry over as across a server
 * restart. One test instead calls parseTime and formatTime directly.
 */
package de.valsazo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job as a user runs it, through the stand-in server's console. */
class ValsaZoTest {

    @TempDir Path server;

    /**
     * Each call builds a new Server, whose constructor points Bukkit's static calls at it, then
     * enables the plug-in, carries out the lines in order and disables it on stop or end of input,
     * so the text returned holds the whole session.
     */
    private String run(String... lines) throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Server(server.toFile(), new PrintStream(printed, true, StandardCharsets.UTF_8))
                .run(new BufferedReader(new StringReader(String.join("\n", lines))));
        return printed.toString(StandardCharsets.UTF_8);
    }

    /**
     * Each part only has to occur somewhere, in any order; the part doubles as the failure
     * message, so a failing run names what was missing.
     */
    private static void assertShows(String out, String... parts) {
        for (String part : parts) assertTrue(out.contains(part), part);
    }

    // Start, permission, help and tab completion

    @Test
    void enablesAndWritesConfig() throws Exception {
        // The limit of 3 is read from config.yml, which the first run writes into the plug-in's
        // folder.
        assertShows(run("stop"), "[console] [INFO] [ValsaZo] ValsaZo enabled! Max violations: 3",
                "[console] [INFO] [ValsaZo] ValsaZo disabled.");
        assertTrue(Files.exists(server.resolve("plugins/ValsaZo/config.yml")));
    }

    @Test
    void commandNeedsPermissionShowsHelpAndRejectsUnknownPlayers() throws Exception {
        // Players hold permissions only when op, so Thief is refused; a bare ecg from Admin and an
        // unknown subcommand from the console both print the help list.
        assertShows(run("join Thief", "op Admin", "join Admin", "cmd Thief ecg info Thief", "cmd Admin ecg",
                        "cmd console ecg bogus Thief", "cmd console ecg info Nobody"),
                "[Thief] You do not have permission to use this command.", "[Admin] [ValsaZo] Commands:",
                "[console] [ValsaZo] Commands:", "[console] Player Nobody not found.");
    }

    @Test
    void tabCompletesForAdminsOnly() throws Exception {
        // Thief before Admin matches join order, and the expected lists show that the typed a, T
        // and 1 do not narrow the choices; a non-admin gets an empty Tab line.
        assertShows(run("join Thief", "op Admin", "join Admin", "tab Admin ecg a", "tab Admin ecg info T",
                        "tab Admin ecg avoid Thief 1", "tab Thief ecg a"),
                "[Admin] Tab: reset, info, avoid\n[Admin] Tab: Thief, Admin\n"
                        + "[Admin] Tab: 30s, 1m, 5m, 10m, 30m, 1h\n[Thief] Tab: \n");
    }

    // /ecg avoid and its expiry

    @Test
    void bypassExpiresOnceAtTheEndOfTheRenewedWindow() throws Exception {
        // At 1.5 s the renewed end is about 0.5 s away and formatTime drops leftover milliseconds,
        // so info reports 0s remaining; one more second passes the 2 s end.
        String out = run("join Thief", "cmd console ecg avoid Thief 1s", "cmd console ecg avoid Thief 2s",
                "wait 1.5", "cmd console ecg info Thief", "wait 1", "cmd console ecg info Thief");
        assertShows(out, "[console] [ValsaZo] Thief can now break any Ender Chest for 2s.",
                "[Thief] [ValsaZo] You can now break any Ender Chest for 2s.", "Bypass active: Yes (0s remaining)");
        // After 1.5s the renewed window still runs, and the first one ended without a message.
        int expired = out.indexOf("[Thief] [ValsaZo] Your Ender Chest bypass has expired.");
        assertTrue(out.indexOf("Bypass active: Yes (0s remaining)") < expired);
        // Together with the check above, equal first and last positions mean the expiry message
        // was printed exactly once.
        assertEquals(out.indexOf("has expired"), out.lastIndexOf("has expired"));
        assertTrue(out.indexOf("Bypass active: No") > expired);
    }

    @Test
    void avoidRejectsBadInputAndGrantsOfflinePlayersSilently() throws Exception {
        // Thief quits before the grants, so Thief is known but offline; a missing time, 10x, abc
        // and an unknown name each fail before the 10m grant succeeds.
        String out = run("join Thief", "quit Thief", "cmd console ecg avoid Thief", "cmd console ecg avoid Thief 10x",
                "cmd console ecg avoid Thief abc", "cmd console ecg avoid Nobody 10s",
                "cmd console ecg avoid Thief 10m", "cmd console ecg info Thief");
        assertShows(out, "[console] [ValsaZo] Usage: /ecg avoid <player> <time>\n[console] Time format:",
                "[console] Player Nobody not found.", "[console] [ValsaZo] Thief can now break any Ender Chest for 10m.",
                "Bypass active: Yes (");
        // Splitting leaves one more piece than there are matches, so 3 pieces means exactly two
        // invalid-time errors, one each for 10x and abc.
        assertEquals(3, out.split("Invalid time format!").length);
        assertFalse(out.contains("[Thief]"));
    }

    @Test
    void parseTimeAndFormatTimeUseTheSameUnits() {
        assertEquals(30_000L, AvoidManager.parseTime("30s"));
        assertEquals(600_000L, AvoidManager.parseTime("10m"));
        assertEquals(7_200_000L, AvoidManager.parseTime("2h"));
        // Zero is a valid time, giving 0 ms rather than -1.
        assertEquals(0L, AvoidManager.parseTime("0s"));
        // Each string fails the whole-input match: no unit or no digits, a sign, a decimal point,
        // an unknown unit, or ten digits where at most nine are allowed.
        for (String rejected : new String[] {"10x", "abc", "", "10", "s", "-5s", "1.5h", "9999999999h"}) {
            assertTrue(AvoidManager.parseTime(rejected) < 0, rejected);
        }
        assertEquals("30s", AvoidManager.formatTime(30_000L));
        assertEquals("2h", AvoidManager.formatTime(7_200_000L));
        assertEquals("1h 30m", AvoidManager.formatTime(5_400_000L));
        // 299 999 ms truncates to 299 s, which is 4 m and 59 s; the 999 ms are dropped, not
        // rounded up.
        assertEquals("4m 59s", AvoidManager.formatTime(299_999L));
        assertEquals("0s", AvoidManager.formatTime(0L));
    }

    // Placements, violations, the ban, info and reset

    @Test
    void thirdTheftBansUntilReset() throws Exception {
        // Only the first chest has an owner; the others count as someone else's for anyone.
        String out = run("join Owner", "join Thief", "place Owner ENDER_CHEST world 10 64 -3",
                "break Thief ENDER_CHEST world 10 64 -3", "cmd console ecg info Thief",
                "break Thief ENDER_CHEST world 1 2 3", "break Thief ENDER_CHEST world 4 5 6", "join Thief",
                "cmd console ecg info Thief", "cmd console ecg reset Thief", "join Thief",
                "cmd console ecg info Thief", "cmd console ecg reset Owner");
        // The expected output shows the rejoin refused while banned, and reset printing the
        // lifted-ban line before the reset line and then letting Thief join.
        assertShows(out, "[Thief] Warning 1/3: You broke someone else's Ender Chest!", "Violations: 1/3",
                "[Thief] Warning 2/3", "[Thief] BANNED:", "[Thief] Kicked: You have been permanently banned!",
                "[WARNING] [ValsaZo] Thief was banned", "[Owner] [ValsaZo] Thief has been permanently banned",
                "[console] [ValsaZo] Thief has been", "[Thief] Disconnected:", "Banned: Yes",
                "Ban for Thief has been lifted.\n[console] [ValsaZo] Violations for Thief have been reset.\n"
                        + "[console] Thief joined the game.", "Violations: 0/3\n[console]   Banned: No");
        // Owner was never banned, so reset must not report lifting a ban.
        assertFalse(out.contains("Ban for Owner"));
    }

    @Test
    void restartKeepsPlacementsCountsAndEditedConfig() throws Exception {
        run("join Owner", "join Thief", "place Owner ENDER_CHEST world 10 64 -3",
                "place Owner ENDER_CHEST world_nether 1 -2 3", "break Thief ENDER_CHEST world 7 7 7");
        Path config = server.resolve("plugins/ValsaZo/config.yml");
        // Edits config.yml between sessions, so the second run must read both values from disk.
        Files.writeString(config, Files.readString(config).replace("max-violations: 3", "max-violations: 2")
                .replace("broadcast-on-ban: true", "broadcast-on-ban: false"));

        // Owner breaks the chests placed in the first session, which count nothing only if those
        // placements survived the restart.
        String out = run("join Owner", "join Thief", "break Owner ENDER_CHEST world 10 64 -3",
                "break Owner ENDER_CHEST world_nether 1 -2 3", "break Thief ENDER_CHEST world 8 8 8");
        // Thief's second violation reaches the edited maximum, and no broadcast follows the ban.
        assertShows(out, "Max violations: 2", "[Thief] Kicked: You have been permanently banned!");
        assertFalse(out.contains("[Owner] Warning") || out.contains("has been permanently banned"));
    }

    @Test
    void ownChestBypassAndOtherBlocksCountNothing() throws Exception {
        // Owner breaking a chest Owner placed, a plain CHEST and Thief breaking during a bypass
        // each count nothing, so only the last break warns.
        String out = run("join Owner", "join Thief", "place Owner ENDER_CHEST world 1 1 1",
                "break Owner ENDER_CHEST world 1 1 1", "break Thief CHEST world 2 2 2",
                "cmd console ecg avoid Thief 1m", "break Thief ENDER_CHEST world 3 3 3",
                // The owner's own break removed the placement, so the spot now counts for anyone.
                "break Owner ENDER_CHEST world 1 1 1");
        assertShows(out, "[Owner] Warning 1/3");
        assertFalse(out.contains("[Thief] Warning") || out.contains("Warning 2/3"));
    }
}
