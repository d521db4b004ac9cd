/*
 * Keeps a single shared table of mine markers in three parts: overworld mines, nether mines and
 * named groups, each a LinkedHashMap from lowercased mine name to ColorRule. The constructor seeds
 * built-in defaults, replacing their coordinates with any matching entries from Settings
 * coordinate overrides, and addGroup later merges groups parsed by WarpFetcher. Queries choose a
 * map from the static currentDimension (or a group whose gate occurs in a dimension ID) and return
 * the entry with the smallest ColorRule.distanceTo. updateMine edits the map for the current
 * dimension and also persists the new position through Settings.setOverride.
 */
package aldelin.core;

import com.aldelin.AldeLin;
import com.aldelin.obf.StringDecoder;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MineRegistry {

    /**
     * Created eagerly when the class loads, and construction runs registerDefaults, so
     * Settings.getInstance() must already work at that point.
     */
    private static final MineRegistry instance = new MineRegistry();

    /**
     * Written from outside and read by every query; volatile so a change is seen across threads.
     * Queries compare it with equals against decoded names to pick nether or overworld, and any
     * other value, including null, selects the overworld map; findGroupForDimension also compares
     * it with each group's planet.
     */
    public static volatile String currentDimension = StringDecoder.decode("", 48);

    /**
     * Insertion order matters: findClosest keeps the earlier entry on equal distances, and putting
     * an existing key replaces the value but keeps its original position.
     */
    private final Map<String, ColorRule> overworldMines = new LinkedHashMap<>();
    private final Map<String, ColorRule> netherMines = new LinkedHashMap<>();

    /**
     * A group matches a dimension ID when gate is a substring of it; a null planet lets the group
     * match whatever currentDimension is.
     */
    static final class MineGroup {
        final String gate;
        final String planet;
        final Map<String, ColorRule> mines = new LinkedHashMap<>();

        MineGroup(String gate, String planet) {
            this.gate = gate;
            this.planet = planet;
        }
    }

    /**
     * Iteration order decides which group findGroupForDimension returns when several gates occur
     * in the same dimension ID.
     */
    private final Map<String, MineGroup> groups = new LinkedHashMap<>();

    public static MineRegistry getInstance() {
        return instance;
    }

    private MineRegistry() {
        registerDefaults();
    }

    /**
     * Defaults are registered in a fixed order; two names that lowercase to the same key leave
     * only the later ColorRule, in the earlier position.
     */
    private void registerDefaults() {
        // --- Overworld mines ---

        addOverworldMine(StringDecoder.decode("", 47), StringDecoder.decode("", 109), -1374, -660, 0xFFAA00);
        addOverworldMine(StringDecoder.decode("", 70), StringDecoder.decode("", 22), -1052, -356, 0x555555);
        addOverworldMine(StringDecoder.decode("", 3), StringDecoder.decode("", 116), -1206, 62, 0xD8C8B8);
        addOverworldMine(StringDecoder.decode("", 10), StringDecoder.decode("", 2), -286, 310, 0x2255CC);
        addOverworldMine(StringDecoder.decode("", 49), StringDecoder.decode("", 3), 79, -504, 0xFF2222);
        addOverworldMine(StringDecoder.decode("", 109), StringDecoder.decode("", 79), 677, 29, 0xFFD700);
        addOverworldMine(StringDecoder.decode("", 118), StringDecoder.decode("", 31), 1419, 640, 0x44EEFF);
        addOverworldMine(StringDecoder.decode("", 69), StringDecoder.decode("", 18), 1532, -721, 0x11DD55);

        // --- Nether mines ---

        addNetherMine(StringDecoder.decode("", 96), StringDecoder.decode("", 113), -1350, -676, 0xFFAA00);
        addNetherMine(StringDecoder.decode("", 85), StringDecoder.decode("", 14), -1044, -401, 0x555555);
        addNetherMine(StringDecoder.decode("", 30), StringDecoder.decode("", 113), -1385, 166, 0xD8C8B8);
        addNetherMine(StringDecoder.decode("", 29), StringDecoder.decode("", 103), -544, 434, 0x2255CC);
        addNetherMine(StringDecoder.decode("", 79), StringDecoder.decode("", 87), -93, -510, 0xFF2222);
        addNetherMine(StringDecoder.decode("", 60), StringDecoder.decode("", 33), -639, 238, 0xFFD700);
        addNetherMine(StringDecoder.decode("", 111), StringDecoder.decode("", 76), 1361, 604, 0x44EEFF);
        addNetherMine(StringDecoder.decode("", 49), StringDecoder.decode("", 19), 1466, -673, 0x11DD55);

        // --- Custom mine groups ---

        addGroupMine(StringDecoder.decode("", 91), StringDecoder.decode("", 27), StringDecoder.decode("", 30), StringDecoder.decode("", 93), 1189, -13, 0x555555);
        addGroupMine(StringDecoder.decode("", 101), StringDecoder.decode("", 3), StringDecoder.decode("", 94), StringDecoder.decode("", 115), 748, -17, 0xFFD700);

        addGroupMine(StringDecoder.decode("", 43), StringDecoder.decode("", 88), StringDecoder.decode("", 114), StringDecoder.decode("", 7), 748, 403, 0xD8C8B8);

        addGroupMine(StringDecoder.decode("", 51), StringDecoder.decode("", 87), StringDecoder.decode("", 55), StringDecoder.decode("", 51), 1188, 403, 0x44EEFF);
    }

    /**
     * An override array is read as x at index 0 and z at index 1; an array shorter than two throws
     * ArrayIndexOutOfBoundsException and aborts construction.
     */
    private void addOverworldMine(String name, String emoji, int defaultX, int defaultZ, int color) {
        Map<String, int[]> overrides = Settings.getInstance().getCoordinateOverrides();
        String key = name.toLowerCase();

        int[] coords;
        // Concatenating the empty literal leaves key unchanged, so the override is looked up under
        // the lowercased mine name; no match leaves coords null and the defaults are used.
        if (overrides.containsKey("" + key)) {
            coords = overrides.get("" + key);
        } else if (overrides.containsKey(key)) {
            coords = overrides.get(key);
        } else {
            coords = null;
        }

        if (coords != null) {
            overworldMines.put(key, new ColorRule(name, emoji, coords[0], coords[1], color));
        } else {
            overworldMines.put(key, new ColorRule(name, emoji, defaultX, defaultZ, color));
        }
    }

    private void addNetherMine(String name, String emoji, int defaultX, int defaultZ, int color) {
        Map<String, int[]> overrides = Settings.getInstance().getCoordinateOverrides();
        String key = name.toLowerCase();
        // A single lookup under the lowercased name; get returns null when absent, which selects
        // the default coordinates.
        int[] coords = overrides.get("" + key);
        if (coords != null) {
            netherMines.put(key, new ColorRule(name, emoji, coords[0], coords[1], color));
        } else {
            netherMines.put(key, new ColorRule(name, emoji, defaultX, defaultZ, color));
        }
    }

    /**
     * Add a mine to a custom group. Coordinate overrides are looked up by the group key
     * followed by the mine name.
     */
    private void addGroupMine(String groupKey, String gate, String mineName, String emoji, int defaultX, int defaultZ, int color) {
        Map<String, int[]> overrides = Settings.getInstance().getCoordinateOverrides();
        String lowerName = mineName.toLowerCase();
        String overrideKey = groupKey + "" + lowerName.replace(groupKey + "", "");
        int[] coords = overrides.get(overrideKey);
        MineGroup group = groups.computeIfAbsent(groupKey, k -> new MineGroup(gate, null));
        if (coords != null) {
            group.mines.put(lowerName, new ColorRule(mineName, emoji, coords[0], coords[1], color));
        } else {
            group.mines.put(lowerName, new ColorRule(mineName, emoji, defaultX, defaultZ, color));
        }
    }

    // =========================================================================
    // GROUP REGISTRATION (called by WarpFetcher on update)
    // =========================================================================

    public void addGroup(String groupKey, String gate, String planet, List<ColorRule> mines) {
        Map<String, ColorRule> targetMap;
        if (groupKey.equals(StringDecoder.decode("", 86))) {
            targetMap = overworldMines;
        } else if (groupKey.equals(StringDecoder.decode("", 126))) {
            targetMap = netherMines;
        } else {
            targetMap = groups.computeIfAbsent(groupKey, k -> new MineGroup(gate != null ? gate : groupKey, planet)).mines;
        }
        for (ColorRule mine : mines) {
            targetMap.put(mine.name.toLowerCase(), mine);
        }
        // An empty list still creates the group through computeIfAbsent but logs nothing.
        if (!mines.isEmpty()) {
            AldeLin.LOGGER.info(StringDecoder.decode("", 58), groupKey, mines.size());
        }
    }

    // =========================================================================
    // QUERIES
    // =========================================================================

    /** Find the nearest mine to a player position (looks at overworld or nether based on current dimension) */
    public ColorRule findNearest(int px, int pz) {
        // Returns null when the chosen map is empty.
        return findClosest(StringDecoder.decode("", 14).equals(currentDimension) ? netherMines : overworldMines, px, pz);
    }

    /** Find the nearest mine in the group whose gate matches the dimension ID */
    public ColorRule findNearestInDimension(String dimIdLower, int px, int pz) {
        MineGroup group = findGroupForDimension(dimIdLower);
        if (group == null) return null;
        return findClosest(group.mines, px, pz);
    }

    /** Get the human-readable name for the group that matches the given dimension, or null */
    public String getGroupNameForDimension(String dimIdLower) {
        // Recovers the group's key by identity comparison over the entries, then upper-cases only
        // its first character, e.g. "alpha" becomes "Alpha".
        MineGroup group = findGroupForDimension(dimIdLower);
        if (group == null) return null;
        for (Map.Entry<String, MineGroup> entry : groups.entrySet()) {
            if (entry.getValue() == group) {
                return capitalize(entry.getKey());
            }
        }
        return null;
    }

    /** Check if a dimension ID matches any registered group gate */
    public boolean isKnownDimension(String dimIdLower) {
        return findGroupForDimension(dimIdLower) != null;
    }

    /**
     * Returns the first group in insertion order whose planet is null or equals currentDimension
     * and whose gate occurs anywhere in the given ID; a null ID matches nothing.
     */
    private MineGroup findGroupForDimension(String cleanedDimId) {
        if (cleanedDimId == null) return null;
        for (MineGroup group : groups.values()) {
            if (group.planet != null && !group.planet.equals(currentDimension)) continue;
            if (!cleanedDimId.contains(group.gate)) continue;
            return group;
        }
        return null;
    }

    /** Find the nearest mine in the default group */
    public ColorRule findNearestInDefaultGroup(int px, int pz) {
        MineGroup defaultGroup = groups.get(StringDecoder.decode("", 44));
        if (defaultGroup == null) return null;
        return findClosest(defaultGroup.mines, px, pz);
    }

    /**
     * Linear scan starting from Double.MAX_VALUE, so any finite distance wins the first
     * comparison; the strict less-than keeps the earliest of equal distances, and an empty map
     * returns null.
     */
    private ColorRule findClosest(Map<String, ColorRule> mapToSearch, int playerX, int playerZ) {
        ColorRule closest = null;
        double minDist = Double.MAX_VALUE;
        for (ColorRule mine : mapToSearch.values()) {
            double dist = mine.distanceTo(playerX, playerZ);
            if (dist < minDist) {
                minDist = dist;
                closest = mine;
            }
        }
        return closest;
    }

    /** Update a mine's coordinates in the current dimension */
    public void updateMine(String name, int x, int z) {
        // An existing entry keeps its display name, emoji and colour and only moves; a new one
        // gets the capitalized name, a decoded default emoji and grey 0xAAAAAA.
        String key = name.toLowerCase();
        boolean isNether = StringDecoder.decode("", 108).equals(currentDimension);
        Map<String, ColorRule> map = isNether ? netherMines : overworldMines;

        ColorRule existing = map.get(key);
        String emoji = (existing != null) ? existing.emoji : StringDecoder.decode("", 93);
        String displayName = (existing != null) ? existing.name : capitalize(name);
        int color = (existing != null) ? existing.color : 0xAAAAAA;

        // A new key goes to the end of the map; an existing key keeps its place in iteration
        // order.
        map.put(key, new ColorRule(displayName, emoji, x, z, color));

        String groupKey = isNether ? StringDecoder.decode("", 44) : StringDecoder.decode("", 116);
        // The override is stored under a dimension-specific prefix followed by the lowercased
        // name.
        Settings.getInstance().setOverride(groupKey + key, x, z);
        AldeLin.LOGGER.info(StringDecoder.decode("", 71), displayName, currentDimension, x, z);
    }

    /** Get all active mines for current dimension */
    public Collection<ColorRule> getActiveMines() {
        // A read-only live view, so later puts into the map show through it; callers cannot modify
        // it.
        return Collections.unmodifiableCollection(StringDecoder.decode("", 80).equals(currentDimension) ? netherMines.values() : overworldMines.values());
    }

    /** Get mines from the default labeled group */
    public Collection<ColorRule> getDefaultGroupMines() {
        MineGroup group = groups.get(StringDecoder.decode("", 28));
        // Returns an empty immutable list when the group has not been registered.
        return group == null ? List.of() : Collections.unmodifiableCollection(group.mines.values());
    }

    private static String capitalize(String s) {
        // Null and empty strings are returned unchanged.
        if (s == null || s.isEmpty()) return s;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
