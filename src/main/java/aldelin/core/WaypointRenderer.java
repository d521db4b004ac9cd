/*
 * Draws a red vertical beam above each active BlockPing as flat screen-space rectangles rather
 * than world geometry. It builds its own perspective and view matrices from the camera's yaw,
 * pitch and the FOV option, projects SEGMENTS + 1 points spaced up a column WORLD_HEIGHT blocks
 * tall, and fills one-pixel-high horizontal spans between consecutive projected points. No state
 * is kept between frames.
 */
package aldelin.core;

import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4184;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public class WaypointRenderer {

    /**
     * Beam length in blocks, measured upward from the ping block's Y.
     */
    private static final int WORLD_HEIGHT = 256;
    /**
     * 128 segments need 129 sample points, spaced 256 / 128 = 2 blocks apart.
     */
    private static final int SEGMENTS = 128;

    public static void render(class_332 context, float tickDelta) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1687 == null) return;

        if (client.field_1690.field_1842) return;

        List<BlockPing> pings = BlockPingManager.getInstance().getActivePings();
        if (pings.isEmpty()) return;

        int width = client.method_22683().method_4486();
        int height = client.method_22683().method_4502();

        class_4184 camera = client.field_1773.method_19418();
        double camX = camera.method_71156().field_1352;
        double camY = camera.method_71156().field_1351;
        double camZ = camera.method_71156().field_1350;

        // Camera angles arrive in degrees and are converted for JOML.
        float yaw = (float) Math.toRadians(camera.method_19330());
        float pitch = (float) Math.toRadians(camera.method_19329());

        float rawFov = client.field_1690.method_41808().method_41753();
        float fov = (float) Math.toRadians(rawFov);

        Matrix4f projection = new Matrix4f().perspective(fov, (float) width / height, 0.05f, 2000f);

        // No translation is applied because ping positions are already made relative to the
        // camera; yaw is offset by pi.
        Matrix4f view = new Matrix4f()
                .rotationX(pitch)
                .rotateY((float) Math.PI + yaw);

        Matrix4f viewProj = new Matrix4f(projection).mul(view);

        int laserColor = 0xFFFF0000;

        for (BlockPing ping : pings) {
            if (ping.pos == null) continue;
            float progress = ping.getProgress();
            // Pings past 95% of their progress are not drawn.
            if (progress > 0.95f) continue;

            // Adding 0.5 centres the beam on the block in x and z; y starts at the block's bottom
            // face.
            double relX = ping.pos.method_10263() + 0.5 - camX;
            double relY = ping.pos.method_10264() - camY;
            double relZ = ping.pos.method_10260() + 0.5 - camZ;

            // Half-width in pixels, at least 2; a line scale of 1 gives 5, i.e. a 10-pixel-wide
            // beam.
            int thickness = Math.max(2, Math.round(Settings.getInstance().getLineScale() * 5f));

            // Pre-project all segment endpoints to screen space
            int[] sxArr = new int[SEGMENTS + 1];
            int[] syArr = new int[SEGMENTS + 1];
            boolean[] visible = new boolean[SEGMENTS + 1];

            for (int i = 0; i <= SEGMENTS; i++) {
                // For example i = 64 gives 64 / 128 * 256 = 128 blocks above the base.
                double yOff = (i / (float) SEGMENTS) * WORLD_HEIGHT;
                double worldY = relY + yOff;

                Vector4f clip = new Vector4f((float)relX, (float)worldY, (float)relZ, 1f);
                viewProj.transform(clip);

                // A w above 0.05 means the point is in front of the camera. Points behind it reuse
                // the previous point's visibility and x and sit at y = -10 above the screen, so
                // the segment reaching them is clamped at the top edge.
                if (clip.w > 0.05f) {
                    float nx = clip.x / clip.w;
                    // Negated because screen y grows downward while clip-space y grows upward.
                    float ny = -clip.y / clip.w;
                    // Only horizontal position is tested, with a wide margin of plus or minus 2.5
                    // so beams partly off screen still draw; vertical overflow is handled by
                    // clamping later.
                    visible[i] = nx > -2.5f && nx < 2.5f;
                    sxArr[i] = Math.round((nx + 1f) / 2f * width);
                    syArr[i] = Math.round((ny + 1f) / 2f * height);
                } else {
                    visible[i] = (i > 0) && visible[i - 1];
                    sxArr[i] = (i > 0) ? sxArr[i - 1] : width / 2;
                    syArr[i] = -10;
                }
            }

            // Draw the beam as one horizontal span per screen row
            for (int i = 0; i < SEGMENTS; i++) {
                if (!visible[i] || !visible[i + 1]) continue;

                int x1 = sxArr[i], y1 = syArr[i];
                int x2 = sxArr[i + 1], y2 = syArr[i + 1];

                // Only segments that rise on screen (y1 > y2) and overlap the screen vertically
                // are drawn.
                if (y1 <= y2 || y2 > height || y1 < 0) continue;

                int startY = Math.max(0, y2);
                int endY   = Math.min(height, y1);

                for (int py = startY; py <= endY; py++) {
                    // localT runs from 0 at y1 to 1 at y2; e.g. y1 = 100, y2 = 90, py = 95 gives
                    // 0.5, halfway between x1 and x2.
                    float localT = (y1 == y2) ? 0f : (float) (y1 - py) / (y1 - y2);
                    int px = Math.round(x1 + (x2 - x1) * localT);
                    // Fills an opaque red rectangle one row tall, from px - thickness to px +
                    // thickness.
                    context.method_25294(px - thickness, py, px + thickness, py + 1, laserColor);
                }
            }
        }
    }
}
