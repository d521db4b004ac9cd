/*
 * Holds the mod's timings, scales, colours and per-mine coordinate overrides in one shared
 * instance. The first getInstance call reads the JSON file through Gson. A missing, empty or
 * unreadable file yields the defaults, and fields the file lacks keep their initialiser values,
 * because Gson builds the object through the no-argument constructor. Only setOverride ever writes
 * the file back.
 */
package aldelin.core;

import com.aldelin.AldeLin;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/** The mod's settings, kept in config/aldelin.json under the game directory */
public class Settings {
    /**
     * This path is relative, so it resolves against the working directory.
     */
    private static final Path FILE = Path.of("config", "aldelin.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The instance is set once under the synchronized getInstance and never reset, so the file is
     * read at most once per run.
     */
    private static Settings instance;

    /**
     * Both values are in milliseconds: the hold is how long a ping lasts, and the fade is how long
     * an unseen enemy ping takes to fade out.
     */
    private long holdMillis = 10000;
    private long fadeMillis = 5000;
    private float lineScale = 1.0f;
    private float hudScale = 1.0f;
    /**
     * Colours are stored as 0xRRGGBB, and the alpha is ORed in when drawing. HudTest shows health
     * 15 taking far, 14 and 8 taking mid, and 7 taking near.
     */
    private int farColor = 0x55FF55;
    private int midColor = 0xFFFF55;
    private int nearColor = 0xFF5555;
    private int nameColor = 0xFFFFFF;
    private int distanceColor = 0xAAAAAA;
    private int noteColor = 0xFFAA00;
    /**
     * Each value is an {x, z} pair, saved as an object of arrays such as "quarry": [300,300].
     */
    private Map<String, int[]> coordinateOverrides = new LinkedHashMap<>();

    private Settings() {}

    /**
     * The method is synchronized so that two threads making their first calls at the same time
     * cannot both load the file.
     */
    public static synchronized Settings getInstance() {
        if (instance == null) {
            instance = load();
        }
        return instance;
    }

    private static Settings load() {
        if (Files.exists(FILE)) {
            try (Reader reader = Files.newBufferedReader(FILE)) {
                Settings loaded = GSON.fromJson(reader, Settings.class);
                // fromJson gives null for an empty file, and that case falls through to the
                // defaults.
                if (loaded != null) return loaded;
            } catch (IOException | JsonParseException e) {
                // A bad file is only logged: the defaults apply, and the file stays as it is until
                // the next save overwrites it.
                AldeLin.LOGGER.warn("Could not read {}: {}", FILE, e.getMessage());
            }
        }
        return new Settings();
    }

    private void save() {
        try {
            Files.createDirectories(FILE.getParent());
            try (Writer writer = Files.newBufferedWriter(FILE)) {
                // Every field is written, so after a save the file also holds the defaults it
                // lacked before.
                GSON.toJson(this, writer);
            }
        } catch (IOException e) {
            AldeLin.LOGGER.warn("Could not write {}: {}", FILE, e.getMessage());
        }
    }

    public long getHoldMillis() { return holdMillis; }
    public long getFadeMillis() { return fadeMillis; }
    public float getLineScale() { return lineScale; }
    public float getHudScale() { return hudScale; }
    public int getFarColor() { return farColor; }
    public int getMidColor() { return midColor; }
    public int getNearColor() { return nearColor; }
    public int getNameColor() { return nameColor; }
    public int getDistanceColor() { return distanceColor; }
    public int getNoteColor() { return noteColor; }

    public Map<String, int[]> getCoordinateOverrides() {
        // This is the live map, so changes made through it reach the file only with the next
        // setOverride.
        return coordinateOverrides;
    }

    /** Keeps a mine's {x, z} under the key and writes the settings file */
    public synchronized void setOverride(String key, int x, int z) {
        // A repeated key replaces the earlier pair.
        coordinateOverrides.put(key, new int[] {x, z});
        // Each call rewrites the whole file.
        save();
    }
}
