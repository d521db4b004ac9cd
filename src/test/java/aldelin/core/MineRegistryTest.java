/*
 * Checks MineRegistry's behaviour on three points. updateMine moves a mine for the current
 * dimension and saves the move as a coordinate override, groups of mines are kept by key, and
 * queries given a null dimension return nothing. currentDimension is a shared static that the
 * tests set directly.
 */
package aldelin.core;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The mines' names, keys and gates are hidden strings, here as given: empty */
class MineRegistryTest {
    private final MineRegistry registry = MineRegistry.getInstance();

    @AfterEach
    void restoreDimension() {
        // The field is static, so without this reset one test's dimension would carry into the
        // next.
        MineRegistry.currentDimension = "";
    }

    @Test
    void updateMineMovesTheNearestInTheCurrentDimensionAndKeepsTheOverride() throws Exception {
        registry.updateMine("Quarry", 300, 300);
        assertEquals("Quarry", registry.findNearest(290, 310).name);
        assertTrue(registry.getActiveMines().stream().anyMatch(m -> m.name.equals("Quarry")));

        MineRegistry.currentDimension = "mars";
        // From another dimension, the moved mine is neither the nearest nor active.
        assertNotEquals("Quarry", registry.findNearest(290, 310).name);
        assertTrue(registry.getActiveMines().stream().noneMatch(m -> m.name.equals("Quarry")));

        // This reads the file that setOverride wrote, resolved against the working directory. The
        // key is the mine's name in lower case.
        JsonObject saved = JsonParser.parseString(Files.readString(Path.of("config", "aldelin.json"))).getAsJsonObject();
        assertEquals("[300,300]", saved.getAsJsonObject("coordinateOverrides").get("quarry").toString());
    }

    @Test
    void groupsAreKeptByKey() {
        ColorRule crater = new ColorRule("Crater", "o", 900, 900, 0x777777);
        registry.addGroup("moon", "moongate", "luna", List.of(crater));
        // A group kept under its own key adds its mine to neither the active list nor the default
        // list here.
        assertTrue(registry.getActiveMines().stream().noneMatch(m -> m.name.equals("Crater")));
        assertTrue(registry.getDefaultGroupMines().stream().noneMatch(m -> m.name.equals("Crater")));

        // the hidden overworld key: its mines join the overworld's
        registry.addGroup("", null, null, List.of(crater));
        MineRegistry.currentDimension = "mars";
        assertEquals(crater, registry.findNearest(901, 899));
    }

    @Test
    void dimensionQueriesNeedADimension() {
        // A null dimension yields false or null instead of throwing.
        assertFalse(registry.isKnownDimension(null));
        assertNull(registry.findNearestInDimension(null, 0, 0));
        assertNull(registry.getGroupNameForDimension(null));
    }
}
