package host;

import aldelin.core.BlockPing;
import aldelin.core.BlockPingManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.class_1041;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_332;
import net.minecraft.class_4184;
import net.minecraft.class_5321;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The example host, a stand-in for Fabric Loader and the game: it starts the mod as the loader does, sets up
 * the client, draws one HUD frame as the game's HUD render does and saves it as a PNG.
 * Arguments: the PNG's path, then block pings as name,x,y,z,health[,note]. The camera stands at 0.5 64 0.5
 * and looks south (+z).
 */
public final class GameHost {
    public static final int WIDTH = 640;
    public static final int HEIGHT = 360;

    private GameHost() {}

    public static void main(String[] args) throws Exception {
        startMod();
        setUpClient();
        for (int i = 1; i < args.length; i++) {
            String[] field = args[i].split(",", 6);
            BlockPingManager.getInstance().addPing(new BlockPing(String.valueOf(i), field[0],
                new class_2338(Integer.parseInt(field[1]), Integer.parseInt(field[2]), Integer.parseInt(field[3])),
                "minecraft:overworld", Float.parseFloat(field[4]), field.length > 5 ? field[5] : null, 0));
        }
        class_332 frame = new class_332(WIDTH, HEIGHT);
        renderHud(frame);
        ImageIO.write(frame.image, "png", new File(args[0]));
    }

    /** As Fabric Loader does: creates each client entrypoint that fabric.mod.json names and calls it */
    public static void startMod() throws Exception {
        for (JsonElement name : readJson("fabric.mod.json").getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            Object entrypoint = Class.forName(name.getAsString()).getConstructor().newInstance();
            ((ClientModInitializer) entrypoint).onInitializeClient();
        }
    }

    /** The client as the game has it in a world: window, camera, options, world and player */
    public static class_310 setUpClient() {
        class_310 client = class_310.method_1551();
        // The scaled size is fixed at 640 by 360, whereas the game's follows the window and GUI
        // scale.
        client.window = new class_1041(WIDTH, HEIGHT);
        client.field_1773 = new class_757(new class_4184(new class_243(0.5, 64, 0.5), 0f, 0f));
        client.field_1690 = new class_315();
        client.field_1687 = new class_638(new class_5321(new class_2960("minecraft", "overworld")));
        client.field_1724 = new class_746();
        client.networkHandler = null;
        return client;
    }

    /** As the in-game HUD's render (method_1753) does at its tail: calls the mod's mixins injected there */
    public static void renderHud(class_332 context) throws Exception {
        class_9779 tickCounter = new class_9779() {};
        for (JsonElement configName : readJson("fabric.mod.json").getAsJsonArray("mixins")) {
            JsonObject config = readJson(configName.getAsString());
            for (JsonElement mixinName : config.getAsJsonArray("client")) {
                Class<?> mixin = Class.forName(config.get("package").getAsString() + "." + mixinName.getAsString());
                for (Method method : mixin.getDeclaredMethods()) {
                    Inject inject = method.getAnnotation(Inject.class);
                    if (inject == null || !List.of(inject.method()).contains("method_1753")
                            || !inject.at()[0].value().equals("TAIL")) continue;
                    method.setAccessible(true);
                    // Mixin weaves the handler into the HUD class, where it runs on the game's own
                    // HUD. Here, by contrast, it is called by reflection on a new instance of the
                    // mixin class, with a new callback and an empty tick counter.
                    method.invoke(mixin.getConstructor().newInstance(), context, tickCounter,
                        new CallbackInfo("method_1753", false));
                }
            }
        }
    }

    public static JsonObject readJson(String resource) throws Exception {
        try (Reader reader = new InputStreamReader(
                GameHost.class.getClassLoader().getResourceAsStream(resource), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }
}
