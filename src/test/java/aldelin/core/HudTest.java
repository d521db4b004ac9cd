/*
 * Renders single HUD frames through GameHost and checks both pixels and recorded texts. The checks
 * cover head squares, names and notes with their colours, health-line colours, fading near a
 * ping's end, and the target crosshair. Every test clears both managers and starts a fresh client
 * and a blank frame whose pixels are all 0. The camera stands at (0.5, 64, 0.5) looking south, so
 * pings at z 12 are in front of it.
 */
package aldelin.core;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;

import host.GameHost;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_8685;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The HUD frame as InGameHud's render draws it through the mixin: block pings, target crosshair, beams */
class HudTest {
    /**
     * These are exact opaque ARGB values counted in the image: the grey head square, the skinned
     * head's colour and the red of the beams, as the assertion messages name them.
     */
    private static final int GREY = 0xFF888888;
    private static final int SKIN = 0xFFC89670;
    private static final int RED = 0xFFFF0000;
    private final Settings settings = Settings.getInstance();
    private class_310 client;
    private class_332 frame;

    @BeforeEach
    void setUp() {
        BlockPingManager.getInstance().clear();
        EnemyPingTracker.getInstance().clear();
        client = GameHost.setUpClient();
        frame = new class_332(GameHost.WIDTH, GameHost.HEIGHT);
    }

    static BlockPing ping(String name, int x, float health, String note, int noteColor) {
        // The name doubles as the id, so pings with different names never replace each other.
        return new BlockPing(name, name, new class_2338(x, 64, 12), "minecraft:overworld", health, note, noteColor);
    }

    private long count(int argb) {
        // getRGB returns the whole frame as ARGB ints, and only exact matches are counted, so
        // blended pixels are left out.
        return Arrays.stream(frame.image.getRGB(0, 0, GameHost.WIDTH, GameHost.HEIGHT, null, 0, GameHost.WIDTH))
            .filter(p -> p == argb).count();
    }

    private int colorOf(String text) {
        // This takes the first text drawn with exactly this string and throws if it was never
        // drawn.
        return frame.texts.stream().filter(t -> t.text().equals(text)).findFirst().orElseThrow().color();
    }

    @Test
    void pingsInFrontDrawHeadNameNoteAndBeam() throws Exception {
        // Only "Skinned" is in the player list, with a skin, so "Plain" gets the grey square.
        client.networkHandler = new class_634(List.of(new class_640(new GameProfile(null, "Skinned"),
            new class_8685(new class_2960("minecraft", "skins/skinned")))));
        // At x 6 and x -6, 12 blocks ahead, both pings are in view, one on each side.
        BlockPingManager.getInstance().addPing(ping("Skinned", 6, 20, "here", 0));
        BlockPingManager.getInstance().addPing(ping("Plain", -6, 20, "help", 0x123456));

        GameHost.renderHud(frame);

        assertTrue(count(SKIN) > 300, "head from the player list's skin");
        assertTrue(count(GREY) > 300, "grey square for a player not in the list");
        assertTrue(count(RED) > 300, "waypoint beams");
        // Fresh pings draw at full alpha. A note colour of 0 falls back to the settings' note
        // colour, and any other value is used as given.
        assertEquals(0xFF000000 | settings.getNameColor(), colorOf("Skinned"));
        assertEquals(0xFF000000 | settings.getNameColor(), colorOf("Plain"));
        assertEquals(0xFF000000 | settings.getNoteColor(), colorOf("here"));
        assertEquals(0xFF123456, colorOf("help"));
    }

    @Test
    void hiddenHudOrNoWorldDrawsNothing() throws Exception {
        BlockPingManager.getInstance().addPing(ping("Plain", 0, 20, null, 0));
        BlockPingManager.getInstance().setTarget(new class_2338(0, 64, 12));
        // The first render hides the HUD. The second shows the HUD but has no world, and both must
        // leave the frame untouched.
        client.field_1690.field_1842 = true;
        GameHost.renderHud(frame);
        client.field_1690.field_1842 = false;
        client.field_1687 = null;
        GameHost.renderHud(frame);

        assertTrue(frame.texts.isEmpty());
        // Every pixel still being 0 means nothing was drawn.
        assertEquals(GameHost.WIDTH * GameHost.HEIGHT, count(0));
    }

    @Test
    void healthLineTakesFarMidAndNearColoursAtItsThresholds() throws Exception {
        float[] healths = {15, 14, 8, 7};
        for (int i = 0; i < healths.length; i++) {
            // The pings sit at x 0, 4, 8 and 12 so that each one is drawn separately.
            BlockPingManager.getInstance().addPing(ping("P" + i, i * 4, healths[i], null, 0));
        }
        GameHost.renderHud(frame);

        // the distance and health formats are hidden strings, so the health line's text is empty
        List<Integer> healthLines = frame.texts.stream().filter(t -> !t.text().startsWith("P"))
            .map(class_332.Text::color).collect(Collectors.toList());
        assertEquals(List.of(0xFF000000 | settings.getFarColor(), 0xFF000000 | settings.getMidColor(),
            0xFF000000 | settings.getMidColor(), 0xFF000000 | settings.getNearColor()), healthLines);
    }

    @Test
    void pingNearItsEndFadesAndLosesItsBeam() throws Exception {
        BlockPing ping = ping("Plain", 0, 20, null, 0);
        BlockPingManager.getInstance().addPing(ping);
        while (ping.getProgress() <= 0.95f) Thread.sleep(2);

        GameHost.renderHud(frame);

        int alpha = colorOf("Plain") >>> 24;
        assertTrue(alpha > 5 && alpha < 0xFF, "faded name, alpha " + alpha);
        // At this age the name is only partly faded, yet the beam is already gone.
        assertEquals(0, count(RED));
    }

    @Test
    void targetCrosshairIsDrawnAtTheTargetUntilCleared() throws Exception {
        BlockPingManager.getInstance().setTarget(new class_2338(5, 63, 10));
        GameHost.renderHud(frame);

        // camera at (0.5, 64, 0.5) looking south with a 70 degree field of view: east (+x) is on the left
        double tan = Math.tan(Math.toRadians(35));
        double aspect = (double) GameHost.WIDTH / GameHost.HEIGHT;
        // The block's centre, (5.5, 63.5, 10.5), is 10 ahead, 5 east and 0.5 below the camera. On
        // a 640 by 360 frame that gives x = round(320 × (1 − 5 / 12.448)) = 191 and y = round(180
        // × (1 + 0.5 / 7.002)) = 193.
        int x = (int) Math.round(GameHost.WIDTH / 2.0 * (1 - 5 / (10 * tan * aspect)));
        int y = (int) Math.round(GameHost.HEIGHT / 2.0 * (1 + 0.5 / (10 * tan)));
        // The >> 16 & 0xFF reads the red byte. Above 0xC0 means the white centre, since the blue
        // arms have little red.
        assertTrue((frame.image.getRGB(x, y) >> 16 & 0xFF) > 0xC0, "white centre over the blue arms");
        // The screen centre stays empty, so the crosshair is not simply drawn in the middle.
        assertEquals(0, frame.image.getRGB(GameHost.WIDTH / 2, GameHost.HEIGHT / 2));

        BlockPingManager.getInstance().clearTarget();
        // A new frame is needed because the old one still holds the first crosshair.
        frame = new class_332(GameHost.WIDTH, GameHost.HEIGHT);
        GameHost.renderHud(frame);
        assertEquals(GameHost.WIDTH * GameHost.HEIGHT, count(0));
    }
}
