/*
 * Checks that Settings takes the hold time and far colour from the tests' config file, while line
 * scale and name colour keep their initialiser values.
 */
package aldelin.core;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The tests' own config/aldelin.json sets short times, some colours and an override for the hidden mine key */
class SettingsTest {
    @Test
    void valuesComeFromTheSettingsFileAndDefaultsFillTheRest() {
        Settings settings = Settings.getInstance();
        assertEquals(1000, settings.getHoldMillis());
        assertEquals(0x00FF00, settings.getFarColor());
        assertEquals(1.0f, settings.getLineScale());
        assertEquals(0xFFFFFF, settings.getNameColor());
        // The distance of 0 shows that the file's override placed the nearest default-group mine
        // at exactly (5, 6).
        assertEquals(0.0, MineRegistry.getInstance().findNearestInDefaultGroup(0, 0).distanceTo(5, 6));
    }
}
