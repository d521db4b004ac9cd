/*
 * Draws the overlay that sits over the HUD. On every frame it first has WaypointRenderer draw,
 * then for each active enemy ping it advances the ping's glide and projects its camera-relative
 * position through PingHud's view-projection matrix. It then draws the name and, below it, the
 * time since the ping was seen, faded if the ping is unseen. Enemy pings are skipped when there is
 * no player or world, when the HUD is hidden, or when none is active.
 */
package aldelin.core;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4184;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/** Drawn over the HUD after the block pings: waypoint beams, then the enemy pings */
public class ScreenOverlay {

    public static void renderOverlay(class_332 context, float tickDelta) {
        // This call comes ahead of the player, world and hidden-HUD checks below, so those checks
        // never guard the beams.
        WaypointRenderer.render(context, tickDelta);

        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1687 == null) return;
        if (client.field_1690.field_1842) return;

        List<EnemyPing> pings = EnemyPingTracker.getInstance().getActivePings();
        if (pings.isEmpty()) return;

        class_327 textRenderer = client.field_1772;
        int screenWidth = client.method_22683().method_4486();
        int screenHeight = client.method_22683().method_4502();
        class_4184 camera = client.field_1773.method_19418();
        Matrix4f viewProj = PingHud.viewProjection(client, camera, screenWidth, screenHeight);
        Settings settings = Settings.getInstance();

        for (EnemyPing ping : pings) {
            // tick moves currentX, currentY and currentZ, which the projection just below reads,
            // so it has to come first.
            ping.tick();
            // The position is subtracted from the camera's and given w = 1, so the matrix yields
            // clip coordinates, which placeOnScreen turns into pixel x and y.
            Vector4f clip = viewProj.transform(new Vector4f(
                (float) (ping.currentX - camera.method_71156().field_1352),
                (float) (ping.currentY - camera.method_71156().field_1351),
                (float) (ping.currentZ - camera.method_71156().field_1350), 1.0f));
            int[] screen = PingHud.placeOnScreen(clip, screenWidth, screenHeight);

            // Unseen pings fade out over the fade time; seen ones stay for the hold time
            float fade = ping.isSeen() ? 0f : Math.min(1f, ping.getFadeProgress());
            // A fade progress of 0.5 gives round(127.5) = 128. At 0.98 it gives round(5.1) = 5,
            // which is skipped, so nearly faded pings are not drawn at all.
            int alphaInt = Math.round(255 * (1 - fade));
            if (alphaInt <= 5) continue;

            int nameW = textRenderer.method_1727(ping.name);
            context.method_27535(textRenderer, class_2561.method_43470(ping.name),
                screen[0] - nameW / 2, screen[1], (alphaInt << 24) | settings.getNameColor());

            String elapsed = ping.getElapsedText();
            // A ping that was never seen gives null here, so only seen pings get this second line,
            // 10 pixels below the name.
            if (elapsed != null) {
                int elapsedW = textRenderer.method_1727(elapsed);
                context.method_27535(textRenderer, class_2561.method_43470(elapsed),
                    screen[0] - elapsedW / 2, screen[1] + 10, (alphaInt << 24) | settings.getDistanceColor());
            }
        }
    }
}
