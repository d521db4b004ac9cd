/*
 * Draws the ping HUD each frame. It collects the active block pings in the player's current
 * dimension, builds its own view-projection matrix from the camera, and projects each ping's block
 * centre to the screen. For each ping it draws a head icon beside name, distance-and-health and
 * optional note lines, with the whole block kept inside the screen. When a target is set, a
 * crosshair with coordinates is drawn at it. Head textures are found by name in the connection's
 * player list, and the last hit is cached in two static fields.
 */
package aldelin.core;

import com.aldelin.obf.StringDecoder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.minecraft.class_10799;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4184;
import net.minecraft.class_640;
import net.minecraft.class_8685;
import net.minecraft.class_9779;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PingHud {
    private static final Logger LOGGER = LoggerFactory.getLogger(StringDecoder.decode("", 77));
    
    /**
     * A one-entry cache holding the last skin found and the player name it belongs to; only
     * successful lookups update it.
     */
    private static class_2960 cachedSkin = null;
    private static String cachedSkinName = null;
    
    public static void renderHud(class_332 context) {
        renderHudWithDelta(context, 1.0f);
    }
    
    /**
     * Bails out without a player or world, or when client.field_1690.field_1842 is true.
     */
    public static void renderHudWithDelta(class_332 context, float tickDelta) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1687 == null) return;
        if (client.field_1690.field_1842) return;
        
        // Both sides of the dimension comparison go through normalizeDimension, so different
        // spellings of the same dimension id still match.
        String myDimension = normalizeDimension(client.field_1687.method_27983().method_29177().toString());
        
        List<BlockPing> activePings = BlockPingManager.getInstance().getActivePings().stream()
            .filter(p -> {
                // Pings with no dimension are never shown.
                if (p.dimension == null) return false;
                return normalizeDimension(p.dimension).equalsIgnoreCase(myDimension);
            })
            .collect(Collectors.toList());
        class_2338 target = BlockPingManager.getInstance().getTarget();
        
        // Returns before building the matrix when there is neither a ping nor a target to draw.
        if (activePings.isEmpty() && target == null) return;
        
        class_327 textRenderer = client.field_1772;
        int screenWidth = client.method_22683().method_4486();
        int screenHeight = client.method_22683().method_4502();
        
        class_4184 camera = client.field_1773.method_19418();
        // Ping coordinates are taken relative to this camera position, which is why viewProjection
        // needs only rotation and no translation.
        double camX = camera.method_71156().field_1352;
        double camY = camera.method_71156().field_1351;
        double camZ = camera.method_71156().field_1350;
        Matrix4f viewProj = viewProjection(client, camera, screenWidth, screenHeight);
        
        // Reads the target again, and drawBlockCrosshair reads it once more and returns if it is
        // null. The crosshair is drawn before the labels, so the labels paint over it.
        if (BlockPingManager.getInstance().getTarget() != null) {
            drawBlockCrosshair(context, client, viewProj, camX, camY, camZ, 
                screenWidth, screenHeight, textRenderer);
        }
        
        for (BlockPing ping : activePings) {
            // The +0.5 offsets aim at the centre of the block.
            float dx = (float) (ping.pos.method_10263() + 0.5 - camX);
            float dy = (float) (ping.pos.method_10264() + 0.5 - camY);
            float dz = (float) (ping.pos.method_10260() + 0.5 - camZ);
            
            Vector4f clip = viewProj.transform(new Vector4f(dx, dy, dz, 1.0f));
            
            int[] screen = placeOnScreen(clip, screenWidth, screenHeight);
            int screenX = screen[0], screenY = screen[1];
            
            float alpha = ping.getAlpha();
            // Opacity stays at 255 until alpha passes 0.8, then falls linearly to 0 at 1.0. For
            // example, 0.9 gives 255 * (1 - 0.5) = 127. Labels at 5 or below are skipped.
            int alphaInt = alpha > 0.8f ? Math.max(0, (int)(255 * (1 - (alpha - 0.8f) / 0.2f))) : 255;
            if (alphaInt <= 5) continue;
            
            // Horizontal distance only, since dy is left out; from 1000 on, the second format is
            // used with the value divided by 1000.
            double distance = Math.sqrt(dx * dx + dz * dz);
            String distText = distance < 1000 
                ? String.format(StringDecoder.decode("", 120), distance) 
                : String.format(StringDecoder.decode("", 119), distance / 1000);
            
            Settings settings = Settings.getInstance();
            int color;
            // Health picks the colour: above 14 uses the far colour, above 7 up to 14 the mid
            // colour, and 7 or below the near colour. For example, a health of 10 draws in the mid
            // colour.
            if (ping.health > 14) {
                // The alpha goes in the top byte, so the Settings colours must keep their RGB in
                // the low 24 bits.
                color = (alphaInt << 24) | settings.getFarColor();
            } else if (ping.health > 7) {
                color = (alphaInt << 24) | settings.getMidColor();
            } else {
                color = (alphaInt << 24) | settings.getNearColor();
            }
            
            int nameCol = (alphaInt << 24) | settings.getNameColor();
            int distCol = (alphaInt << 24) | settings.getDistanceColor();
            
            String nameText = ping.name;
            String healthText = distText + "" + String.format(StringDecoder.decode("", 104), ping.health);
            
            float hudScale = Settings.getInstance().getHudScale();
            // Sizes are in scaled pixels: the 24-pixel icon and 10-pixel lines are multiplied by
            // hudScale, while the 3-pixel gap is not. Text widths are measured unscaled and then
            // scaled. At scale 1.5 with a note, the icon is 36, each line is 15, and textH = 45 +
            // round(3.0) = 48.
            int iconSize = Math.round(24 * hudScale);
            int gap = 3;
            
            int nameW = textRenderer.method_1727(nameText);
            int healthW = textRenderer.method_1727(healthText);
            int textW = Math.round(Math.max(nameW, healthW) * hudScale);
            
            int lineHeight = Math.round(10 * hudScale);
            int totalLines = ping.note != null ? 3 : 2;
            int textH = totalLines * lineHeight + Math.round((totalLines - 1) * 1 * hudScale);
            int totalW = iconSize + gap + textW;
            int totalH = Math.max(iconSize, textH);
            
            // The block is centred on the projected point, then clamped 2 pixels in from the sides
            // and 4 from the top and bottom. If totalW is wider than screenWidth - 4, the inner
            // bound goes negative and max pins startX at 2.
            int rawStartX = screenX - totalW / 2;
            int rawStartY = screenY - totalH / 2;
            int startX = Math.max(2, Math.min(screenWidth - totalW - 2, rawStartX));
            int startY = Math.max(4, Math.min(screenHeight - totalH - 4, rawStartY));
            int textX = startX + iconSize + gap;
            // Centres the icon vertically when the text is taller than the icon.
            int iconY = startY + (totalH - iconSize) / 2;
            
            class_2960 skin = findSkinTexture(client, ping.name);
            if (skin != null) {
                // Draws the 8x8 face at (8,8) of the 64x64 skin, then the overlay layer at (40,8)
                // over it, both stretched to iconSize.
                context.method_25302(class_10799.field_56883, skin, startX, iconY,
                    8, 8, iconSize, iconSize, 8, 8, 64, 64);
                
                context.method_25302(class_10799.field_56883, skin, startX, iconY,
                    40, 8, iconSize, iconSize, 8, 8, 64, 64);
            } else {
                // With no skin found, a grey square stands in, using the label's alpha.
                context.method_25294(startX, iconY, startX + iconSize, iconY + iconSize, 
                    (alphaInt << 24) | 0x888888);
            }
            
            int nameY = startY;
            // Each line is offset by one scaled line height plus one scaled pixel.
            int healthY = startY + lineHeight + Math.round(1 * hudScale);
            int noteY = healthY + lineHeight + Math.round(1 * hudScale);
            
            // Each line is drawn at the origin after translate-then-scale, so the text scales
            // around its own top-left corner; push and pop keep the transform from carrying into
            // the next line or ping.
            context.method_51448().pushMatrix();
            context.method_51448().translate(textX, nameY);
            context.method_51448().scale(hudScale, hudScale);
            context.method_27535(textRenderer, class_2561.method_43470(nameText), 0, 0, nameCol);
            context.method_51448().popMatrix();
            
            context.method_51448().pushMatrix();
            context.method_51448().translate(textX, healthY);
            context.method_51448().scale(hudScale, hudScale);
            context.method_27535(textRenderer, class_2561.method_43470(healthText), 0, 0, color);
            context.method_51448().popMatrix();
            
            if (ping.note != null) {
                // A noteColor of 0 falls back to the Settings note colour.
                int noteColor = (alphaInt << 24) | (ping.noteColor != 0 ? ping.noteColor : settings.getNoteColor());
                context.method_51448().pushMatrix();
                context.method_51448().translate(textX, noteY);
                context.method_51448().scale(hudScale, hudScale);
                context.method_27535(textRenderer, class_2561.method_43470(ping.note), 0, 0, noteColor);
                context.method_51448().popMatrix();
            }
        }
    }
    
    /**
     * Builds the view-projection from the camera's yaw and pitch and the FOV option, instead of
     * reading the renderer's matrices. Points are turned by yaw + π about Y and then by pitch
     * about X, then put through a perspective with near 0.05 and far 1000. Input must already be
     * relative to the camera. placeOnScreen reads only x, y and w, so the far plane does not hide
     * distant pings.
     */
    static Matrix4f viewProjection(class_310 client, class_4184 camera, int screenWidth, int screenHeight) {
        float yaw = (float) Math.toRadians(camera.method_19330());
        float pitch = (float) Math.toRadians(camera.method_19329());
        float fov = (float) Math.toRadians(client.field_1690.method_41808().method_41753());
        
        Matrix4f projection = new Matrix4f().perspective(fov, 
            (float) screenWidth / screenHeight, 0.05f, 1000.0f);
        
        Matrix4f modelView = new Matrix4f()
            .rotationX(pitch)
            .rotateY((float) Math.PI + yaw);
        
        return new Matrix4f(projection).mul(modelView);
    }
    
    /** Screen position of a projected point, kept inside the edges; behind the camera, on the top edge */
    static int[] placeOnScreen(Vector4f clip, int screenWidth, int screenHeight) {
        int screenX, screenY;
        
        int hudPadding = 20;
        // w is the depth along the view axis; at zero or below the point is on or behind the
        // camera plane, where dividing by w would mirror it.
        if (clip.w <= 0.0f) {
            // Behind the camera: pin to the top edge on the side the ping lies
            float normalizedX = clip.w < 0.0f ? -(clip.x / clip.w) : 0.0f;
            
            // Off-centre points go to the edge on their side, 20 pixels in. For example, clip.x =
            // -2 and w = -4 gives -(0.5) = -0.5, which pins to the left at x = 20. A w of exactly
            // 0 gives 0 and the centre.
            if (Math.abs(normalizedX) < 0.3f) {
                screenX = screenWidth / 2;
            } else if (normalizedX >= 0) {
                screenX = screenWidth - hudPadding;
            } else {
                screenX = hudPadding;
            }
            screenY = hudPadding;
        } else {
            float ndcX = clip.x / clip.w;
            float ndcY = -clip.y / clip.w;
            
            // NDC -1..1 maps to 0..size, and the y negation above turns NDC up into screen top.
            // For example, an ndcX of 0.5 on an 800-wide screen gives 600.
            screenX = Math.round((ndcX + 1.0f) / 2.0f * screenWidth);
            screenY = Math.round((ndcY + 1.0f) / 2.0f * screenHeight);
            
            // Clamping 20 pixels in keeps off-screen points visible at the nearest edge.
            screenX = Math.max(hudPadding, Math.min(screenWidth - hudPadding, screenX));
            screenY = Math.max(hudPadding, Math.min(screenHeight - hudPadding, screenY));
        }
        return new int[] {screenX, screenY};
    }
    
    /**
     * Unlike placeOnScreen, this does not pin to the edges: the crosshair sits on the projected
     * block centre only when that point is inside the view, and otherwise at the screen centre,
     * including when the target is behind the camera.
     */
    private static void drawBlockCrosshair(class_332 context, class_310 client, 
            Matrix4f viewProj, double camX, double camY, double camZ,
            int screenWidth, int screenHeight, class_327 textRenderer) {
        class_2338 target = BlockPingManager.getInstance().getTarget();
        if (target == null) return;
        
        float dx = (float) (target.method_10263() + 0.5 - camX);
        float dy = (float) (target.method_10264() + 0.5 - camY);
        float dz = (float) (target.method_10260() + 0.5 - camZ);
        
        Vector4f clip = viewProj.transform(new Vector4f(dx, dy, dz, 1.0f));
        
        int cx = screenWidth / 2;
        int cy = screenHeight / 2;
        
        if (clip.w > 0) {
            float ndcX = clip.x / clip.w;
            float ndcY = -clip.y / clip.w;
            
            if (ndcX >= -1.0f && ndcX <= 1.0f && ndcY >= -1.0f && ndcY <= 1.0f) {
                cx = Math.round((ndcX + 1.0f) / 2.0f * screenWidth);
                cy = Math.round((ndcY + 1.0f) / 2.0f * screenHeight);
            }
        }
        
        int crosshairAlpha = 220;
        int crossHairColor = (crosshairAlpha << 24) | 0x00CCFF;
        
        int size = Math.round(20 * Settings.getInstance().getHudScale());
        int thickness = 2;
        
        // Draws a horizontal bar, then a vertical bar, then a white centre square, each 2 *
        // thickness across. The size is 20 scaled pixels, for example 30 at scale 1.5.
        context.method_25294(cx - size / 2, cy - thickness, cx + size / 2, cy + thickness, crossHairColor);
        context.method_25294(cx - thickness, cy - size / 2, cx + thickness, cy + size / 2, crossHairColor);
        context.method_25294(cx - thickness, cy - thickness, cx + thickness, cy + thickness, (crosshairAlpha << 24) | 0xFFFFFF);
        
        String coordText = String.format(StringDecoder.decode("", 70), 
            target.method_10263(), target.method_10264(), target.method_10260());
        int textW = textRenderer.method_1727(coordText);
        int tx = cx - textW / 2;
        // The coordinate text is centred 12 pixels above the top end of the vertical bar.
        int ty = cy - size / 2 - 12;
        
        int textColor = (crosshairAlpha << 24) | 0xFFFFFF;
        context.method_27535(textRenderer, class_2561.method_43470(coordText), tx, ty, textColor);
    }
    
    /**
     * Scans the connection's player list for an exact name match. It tries the entry's skin
     * textures first, then a no-argument method whose name comes from StringDecoder, and returns
     * the first texture id found. Returns null with no connection or no match.
     */
    private static class_2960 findSkinTexture(class_310 client, String playerName) {
        // Cache hit only when the name matches and a skin was actually stored.
        if (playerName.equals(cachedSkinName) && cachedSkin != null) return cachedSkin;
        
        // Stores every successful result before returning it, so later frames for the same name
        // skip the player-list scan.
        Function<class_2960, class_2960> cacheIfFound = (skinTex) -> {
            cachedSkin = skinTex;
            cachedSkinName = playerName;
            return skinTex;
        };
        
        if (client.method_1562() != null) {
            for (class_640 info : client.method_1562().method_2880()) {
                // Each attempt has its own catch, so a failing entry or reflection call moves on
                // to the next attempt or entry instead of aborting the frame.
                try {
                    if (!playerName.equals(info.method_2966().name())) continue;
                    
                    try {
                        class_8685 textures = info.method_52810();
                        if (textures != null) {
                            class_2960 found = findIdentifier(textures);
                            if (found != null) return cacheIfFound.apply(found);
                        }
                    } catch (Exception ignored) {}
                    
                    try {
                        Object skin = info.getClass().getMethod(StringDecoder.decode("", 86)).invoke(info);
                        // The method's result is used directly if it is already an id; otherwise
                        // its fields and methods are searched.
                        if (skin instanceof class_2960) return cacheIfFound.apply((class_2960) skin);
                        if (skin != null) {
                            class_2960 found = findIdentifier(skin);
                            if (found != null) return cacheIfFound.apply(found);
                        }
                    } catch (Exception ignored) {}
                } catch (Exception ignored) {}
            }
        }
        
        return null;
    }
    
    // Reflectively looks for an identifier among the object's fields and no-arg methods
    private static class_2960 findIdentifier(Object obj) {
        if (obj instanceof class_2960) return (class_2960) obj;
        
        // Fields are checked before methods, and only those declared on the object's own class,
        // not inherited ones. The first id found wins, but getDeclaredFields has no fixed order,
        // so with several id fields the choice can vary.
        for (Field f : obj.getClass().getDeclaredFields()) {
            try {
                f.setAccessible(true);
                Object val = f.get(obj);
                if (val instanceof class_2960) return (class_2960) val;
            } catch (Exception ignored) {}
        }
        
        for (Method m : obj.getClass().getDeclaredMethods()) {
            try {
                // Only no-argument methods are invoked, and any that throw are skipped.
                if (m.getParameterCount() != 0) continue;
                m.setAccessible(true);
                Object val = m.invoke(obj);
                if (val instanceof class_2960) return (class_2960) val;
            } catch (Exception ignored) {}
        }
        
        return null;
    }
    
    public static void renderHudWithTicks(class_332 context, class_9779 tickCounter) {
        // ScreenOverlay is drawn after the ping HUD, so it paints on top; both get a fixed delta
        // of 1.
        renderHudWithDelta(context, 1.0f);
        ScreenOverlay.renderOverlay(context, 1.0f);
    }
    
    private static String normalizeDimension(String dimension) {
        // The first substring found decides the result, so a more specific key must come before
        // any shorter key it contains. The checks up to here test the stripped, lower-cased copy,
        // and the later ones test the original text.
        String dim = dimension.replaceAll(StringDecoder.decode("", 65), "").toLowerCase();
        if (dim.contains(StringDecoder.decode("", 71))) return StringDecoder.decode("", 102);
        if (dim.contains(StringDecoder.decode("", 26))) return StringDecoder.decode("", 19);
        if (dim.contains(StringDecoder.decode("", 77))) return StringDecoder.decode("", 61);
        if (dim.contains(StringDecoder.decode("", 68))) return StringDecoder.decode("", 75);
        if (dim.contains(StringDecoder.decode("", 15))) return StringDecoder.decode("", 46);
        if (dim.contains(StringDecoder.decode("", 24))) return StringDecoder.decode("", 109);
        if (dim.contains(StringDecoder.decode("", 125))) return StringDecoder.decode("", 66);
        if (dim.contains(StringDecoder.decode("", 100))) return StringDecoder.decode("", 17);
        if (dim.contains(StringDecoder.decode("", 117))) return StringDecoder.decode("", 126);
        if (dim.contains(StringDecoder.decode("", 38))) return StringDecoder.decode("", 48);
        if (dim.contains(StringDecoder.decode("", 6))) return StringDecoder.decode("", 71);
        if (dim.contains(StringDecoder.decode("", 113))) return StringDecoder.decode("", 77);
        if (dim.contains(StringDecoder.decode("", 53))) return StringDecoder.decode("", 101);
        if (dim.contains(StringDecoder.decode("", 58))) return StringDecoder.decode("", 122);
        if (dim.contains(StringDecoder.decode("", 39))) return StringDecoder.decode("", 22);
        if (dim.contains(StringDecoder.decode("", 13))) return StringDecoder.decode("", 111);
        if (dim.contains(StringDecoder.decode("", 98))) return StringDecoder.decode("", 17);
        if (dimension.contains(StringDecoder.decode("", 125))) return StringDecoder.decode("", 44);
        if (dimension.contains(StringDecoder.decode("", 50))) return StringDecoder.decode("", 75);
        if (dimension.contains(StringDecoder.decode("", 89))) return StringDecoder.decode("", 36);
        if (dimension.contains(StringDecoder.decode("", 6))) return StringDecoder.decode("", 90);
        if (dimension.contains(StringDecoder.decode("", 106))) return StringDecoder.decode("", 9);
        if (dimension.contains(StringDecoder.decode("", 75))) return StringDecoder.decode("", 58);
        if (dimension.contains(StringDecoder.decode("", 5))) return StringDecoder.decode("", 115);
        if (dimension.contains(StringDecoder.decode("", 77))) return StringDecoder.decode("", 23);
        // indexOf(':') + 1 is 0 when there is no colon, in which case substring returns the whole
        // string.
        if (dimension.contains(StringDecoder.decode("", 65))) return dimension.substring(dimension.indexOf(':') + 1);
        return dimension;
    }
}
