/*
 * Checks the start-up wiring the way Fabric Loader reads it. fabric.mod.json must mark the mod as
 * client only and name a client entrypoint that implements ClientModInitializer. The first client
 * mixin of its first mixin config must inject into method_1753, and starting the mod through
 * GameHost must not throw.
 */
package aldelin.core;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;

import host.GameHost;

import java.util.Arrays;

import net.fabricmc.api.ClientModInitializer;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.Inject;

class StartTest {
    @Test
    void loaderFindsTheEntrypointAndTheHudMixinAndStartsTheMod() throws Exception {
        JsonObject mod = GameHost.readJson("fabric.mod.json");
        assertEquals("client", mod.get("environment").getAsString());
        Class<?> entrypoint = Class.forName(mod.getAsJsonObject("entrypoints").getAsJsonArray("client").get(0).getAsString());
        assertTrue(ClientModInitializer.class.isAssignableFrom(entrypoint));

        JsonObject mixins = GameHost.readJson(mod.getAsJsonArray("mixins").get(0).getAsString());
        // A mixin's class name is its config's package, a dot, and the listed name.
        Class<?> mixin = Class.forName(mixins.get("package").getAsString() + "."
            + mixins.getAsJsonArray("client").get(0).getAsString());
        assertTrue(Arrays.stream(mixin.getDeclaredMethods())
            .anyMatch(m -> m.isAnnotationPresent(Inject.class)
                && Arrays.asList(m.getAnnotation(Inject.class).method()).contains("method_1753")));

        assertDoesNotThrow(GameHost::startMod);
    }
}
