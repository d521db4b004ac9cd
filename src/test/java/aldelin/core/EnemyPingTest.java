/*
 * Checks EnemyPingTracker and the overlay through GameHost's HUD frame, which records each text
 * drawn along with its colour. Every test clears both shared managers and sets up a fresh client
 * and frame, so the singletons carry nothing over. Name lookups ignore case, so a ping added as
 * "Raider" is updated through "raider".
 */
package aldelin.core;

import static org.junit.jupiter.api.Assertions.*;

import host.GameHost;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_332;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Enemy pings: the tracker's rules and the overlay that draws them */
class EnemyPingTest {
    private final EnemyPingTracker tracker = EnemyPingTracker.getInstance();
    private class_332 frame;

    @BeforeEach
    void setUp() {
        BlockPingManager.getInstance().clear();
        tracker.clear();
        GameHost.setUpClient();
        frame = new class_332(GameHost.WIDTH, GameHost.HEIGHT);
    }

    private static class_2338 ahead() {
        // This block lies 12 blocks south of the camera at (0.5, 64, 0.5), straight ahead and in
        // view.
        return new class_2338(0, 64, 12);
    }

    private List<String> drawnTexts() throws Exception {
        // The list is cleared first because the frame keeps its texts from one render to the next.
        frame.texts.clear();
        GameHost.renderHud(frame);
        return frame.texts.stream().map(class_332.Text::text).toList();
    }

    @Test
    void overlayDrawsAVisiblePingGlidingToItsNewSpot() throws Exception {
        EnemyPing ping = new EnemyPing("Raider", ahead());
        tracker.addPing(ping);
        // A fresh ping is unseen but not yet faded, so only its name is drawn and there is no
        // elapsed line.
        assertEquals(List.of("Raider"), drawnTexts());

        // The lower-case name still finds "Raider".
        tracker.updatePosition("raider", 10, 64, 12);
        Thread.sleep(40);
        drawnTexts();
        double first = ping.currentX;
        Thread.sleep(40);
        drawnTexts();
        // Positions are block centres, so the glide starts at 0.5 and heads for 10.5. After 40 ms
        // the ping is partway, and after another 40 ms it is further along.
        assertTrue(first > 0.5 && first < ping.currentX && ping.currentX < 10.5, first + " then " + ping.currentX);
    }

    @Test
    void unseenPingFadesAndIsDroppedWhileASeenOneStaysForTheHoldTime() throws Exception {
        // "Gone" is never marked seen, so it fades over the fade time. "Seen" is marked seen now,
        // so it stays for the hold time.
        tracker.addPing(new EnemyPing("Gone", ahead()));
        tracker.addPing(new EnemyPing("Seen", ahead()));
        tracker.updateSeen("seen", ahead(), System.currentTimeMillis());
        Thread.sleep(150);
        GameHost.renderHud(frame);
        // The >>> 24 shift keeps the alpha byte, which after 150 ms of fading should lie strictly
        // between 5 and 255.
        int goneAlpha = frame.texts.stream().filter(t -> t.text().equals("Gone")).findFirst().orElseThrow().color() >>> 24;
        assertTrue(goneAlpha > 5 && goneAlpha < 0xFF, "fading, alpha " + goneAlpha);

        Thread.sleep(Settings.getInstance().getFadeMillis());
        // By now "Gone" has faded past the cut-off, while "Seen" still draws its name and its
        // elapsed text.
        assertEquals(List.of("Seen", "0"), drawnTexts());
        Thread.sleep(Settings.getInstance().getHoldMillis());
        // Once the hold time has passed, "Seen" is dropped too.
        assertEquals(List.of(), drawnTexts());
    }

    @Test
    void onePingPerNameIgnoringCase() {
        tracker.addPing(new EnemyPing("raider", ahead()));
        EnemyPing newer = new EnemyPing("RAIDER", ahead());
        tracker.addPing(newer);
        assertEquals(List.of(newer), tracker.getActivePings());
    }

    @Test
    void updatesTouchOnlyPingsWithoutAnEntity() throws Exception {
        // A ping built with an entity UUID is skipped by updatePosition and updateSeen, so its x
        // stays at 0.5 and it stays unseen.
        EnemyPing tracked = new EnemyPing(UUID.randomUUID(), "Tracked", ahead());
        tracker.addPing(tracked);
        tracked.tick();
        tracker.updatePosition("tracked", 10, 64, 12);
        tracker.updateSeen("tracked", ahead(), 1234L);
        Thread.sleep(20);
        tracked.tick();
        assertEquals(0.5, tracked.currentX);
        assertFalse(tracked.isSeen());

        EnemyPing reported = new EnemyPing("Reported", ahead());
        tracker.addPing(reported);
        // The upper-case name still matches "Reported", and the given time is stored unchanged.
        tracker.updateSeen("REPORTED", ahead(), 1234L);
        assertEquals(1234L, reported.lastSeenTime);
    }

    @Test
    void elapsedTextUnderAndOverAMinute() {
        EnemyPing ping = new EnemyPing("Raider", ahead());
        // A ping that was never seen has no elapsed text.
        assertNull(ping.getElapsedText());
        ping.markSeen(System.currentTimeMillis() - 30_500, ahead());
        // A ping seen 30.5 s ago reads "30", so the seconds are whole and truncated.
        assertEquals("30", ping.getElapsedText());
        // minutes and seconds, joined by hidden strings
        ping.markSeen(System.currentTimeMillis() - 125_500, ahead());
        assertEquals("25", ping.getElapsedText());
    }
}
