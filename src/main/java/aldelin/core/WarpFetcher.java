/*
 * Loads remote warp and mine-group data on a background daemon thread using java.net.http and
 * Gson. Parsed warps are published by swapping the volatile warps list, and parsed groups are
 * passed to MineRegistry.addGroup inside client.execute so the registry is only touched on the
 * client thread. The lookup methods filter warps by their planet against
 * MineRegistry.currentDimension. lastVersion skips a response whose version equals the last one
 * applied, and any exception is logged at debug level without publishing that fetch's data.
 */
package aldelin.core;

import com.aldelin.AldeLin;
import com.aldelin.obf.StringDecoder;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;

public final class WarpFetcher {
    /**
     * Returns the first warp in list order whose planet is null or equal to the current dimension
     * and whose match text occurs in the ID. Match strings are lowercased, so the caller must pass
     * a lowercased ID; a null ID throws NullPointerException once a warp passes the planet check.
     */
    public static String getWarpNameForDimension(String cleanedDimIdLower) {
        String dim = MineRegistry.currentDimension;
        // The enhanced for reads the volatile field once, so the loop walks one consistent list
        // even if a fetch swaps it meanwhile.
        for (WarpInfo w : warps) {
            if (w.planet != null && !w.planet.equals(dim)) continue;
            if (cleanedDimIdLower.contains(w.match)) return w.name;
        }
        return null;
    }

    /**
     * Exact, case-sensitive name comparison; the returned colour is the raw JSON string and may be
     * null even for a found warp.
     */
    public static String getWarpColor(String warpName) {
        String dim = MineRegistry.currentDimension;
        for (WarpInfo w : warps) {
            if (w.planet != null && !w.planet.equals(dim)) continue;
            if (w.name.equals(warpName)) return w.color;
        }
        return null;
    }

    /**
     * match and planet are stored lowercased and trimmed; a null planet means the warp applies in
     * any dimension.
     */
    public static final class WarpInfo {
        public final String match;
        public final String name;
        public final String color;
        public final String planet;

        WarpInfo(String match, String name, String color, String planet) {
            this.match = match;
            this.name = name;
            this.color = color;
            this.planet = planet;
        }
    }

    /** A parsed mine group, handed to MineRegistry on the client thread */
    private static final class GroupData {
        private final String key;
        private final String gate;
        private final String planet;
        private final List<ColorRule> mines;

        GroupData(String key, String gate, String planet, List<ColorRule> mines) {
            this.key = key;
            this.gate = gate;
            this.planet = planet;
            this.mines = mines;
        }

        String getKey() { return key; }
        String getGate() { return gate; }
        String getPlanet() { return planet; }
        List<ColorRule> getMines() { return mines; }
    }

    /**
     * Starts empty and is only ever replaced by a new immutable List.copyOf result, never modified
     * in place.
     */
    private static volatile List<WarpInfo> warps = List.of();
    /**
     * Integer.MIN_VALUE makes the first successful response count as new, including one whose
     * missing version defaults to 0.
     */
    private static volatile int lastVersion = Integer.MIN_VALUE;

    private WarpFetcher() {}

    /**
     * Each call starts a new thread; daemon so it never keeps the JVM alive.
     */
    public static void startFetch(class_310 client) {
        Thread t = new Thread(() -> fetch(client), StringDecoder.decode("", 14));
        t.setDaemon(true);
        t.start();
    }

    private static void fetch(class_310 client) {
        try {
            // Both the connect timeout and the request timeout are 5 seconds; a timeout throws and
            // ends in the catch block.
            HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
            HttpRequest req = HttpRequest.newBuilder()
                    .uri(URI.create(StringDecoder.decode("", 38)))
                    .timeout(Duration.ofSeconds(5))
                    .GET().build();
            HttpResponse<String> resp = http.send(req, HttpResponse.BodyHandlers.ofString());

            // A non-200 status returns without touching warps or lastVersion, so a later fetch
            // tries again.
            if (resp.statusCode() != 200) return;

            JsonObject root = new Gson().fromJson(resp.body(), JsonObject.class);
            // Gson returns null for an empty body, which is treated as nothing to apply.
            if (root == null) return;

            // A missing version counts as 0; a non-numeric value throws into the catch block.
            int newVersion = root.has(StringDecoder.decode("", 102)) ? root.get(StringDecoder.decode("", 53)).getAsInt() : 0;
            // An unchanged version skips both warps and groups, so equal data is never re-applied.
            if (newVersion == lastVersion) return;

            // Parse warps
            List<WarpInfo> parsed = new ArrayList<>();
            if (root.has(StringDecoder.decode("", 1)) && root.get(StringDecoder.decode("", 34)).isJsonArray()) {
                for (JsonElement el : root.getAsJsonArray(StringDecoder.decode("", 84))) {
                    if (!el.isJsonObject()) continue;
                    JsonObject w = el.getAsJsonObject();
                    // Entries lacking either required key, or whose match or name is blank after
                    // trimming, are skipped.
                    if (!w.has(StringDecoder.decode("", 120)) || !w.has(StringDecoder.decode("", 16))) continue;
                    String match = w.get(StringDecoder.decode("", 4)).getAsString().toLowerCase().trim();
                    String name = w.get(StringDecoder.decode("", 1)).getAsString().trim();
                    if (match.isEmpty() || name.isEmpty()) continue;
                    String color = w.has(StringDecoder.decode("", 120)) && !w.get(StringDecoder.decode("", 40)).isJsonNull()
                            ? w.get(StringDecoder.decode("", 64)).getAsString() : null;
                    String planet = w.has(StringDecoder.decode("", 69)) && !w.get(StringDecoder.decode("", 14)).isJsonNull()
                            ? w.get(StringDecoder.decode("", 25)).getAsString().toLowerCase().trim() : null;
                    // An empty planet is normalised to null, meaning any dimension.
                    if (planet != null && planet.isEmpty()) planet = null;
                    parsed.add(new WarpInfo(match, name, color, planet));
                }
            }

            // Parse groups into intermediate data (thread-safe), then apply on client thread
            List<GroupData> parsedGroups = new ArrayList<>();
            if (root.has(StringDecoder.decode("", 9)) && root.get(StringDecoder.decode("", 63)).isJsonObject()) {
                for (var entry : root.getAsJsonObject(StringDecoder.decode("", 15)).entrySet()) {
                    // Group keys are lowercased so they line up with MineRegistry's lowercase
                    // keys.
                    String groupKey = entry.getKey().toLowerCase();
                    String gate = null;
                    String planet = null;
                    JsonArray minesArr;
                    // In bare-array form gate stays null and addGroup substitutes the group key;
                    // in object form a missing gate falls back to groupKey and a missing or
                    // non-array mines field gives an empty array.
                    if (entry.getValue().isJsonArray()) {
                        // Bare array: the group key serves as gate
                        minesArr = entry.getValue().getAsJsonArray();
                    } else if (entry.getValue().isJsonObject()) {
                        // Object form
                        JsonObject groupObj = entry.getValue().getAsJsonObject();
                        gate = groupObj.has(StringDecoder.decode("", 65)) ? groupObj.get(StringDecoder.decode("", 37)).getAsString().toLowerCase() : groupKey;
                        planet = groupObj.has(StringDecoder.decode("", 23)) && !groupObj.get(StringDecoder.decode("", 29)).isJsonNull()
                                ? groupObj.get(StringDecoder.decode("", 35)).getAsString().toLowerCase().trim() : null;
                        if (planet != null && planet.isEmpty()) planet = null;
                        minesArr = groupObj.has(StringDecoder.decode("", 48)) && groupObj.get(StringDecoder.decode("", 85)).isJsonArray()
                                ? groupObj.getAsJsonArray(StringDecoder.decode("", 85)) : new JsonArray();
                    } else {
                        continue;
                    }
                    List<ColorRule> rules = new ArrayList<>();
                    for (JsonElement el : minesArr) {
                        if (!el.isJsonObject()) continue;
                        JsonObject m = el.getAsJsonObject();
                        // Mines lacking any of the three required keys are skipped rather than
                        // failing the group.
                        if (!m.has(StringDecoder.decode("", 18)) || !m.has(StringDecoder.decode("", 109)) || !m.has(StringDecoder.decode("", 14))) continue;
                        String mName = m.get(StringDecoder.decode("", 63)).getAsString();
                        String emoji = m.has(StringDecoder.decode("", 52)) ? m.get(StringDecoder.decode("", 13)).getAsString() : StringDecoder.decode("", 31);
                        int x = m.get(StringDecoder.decode("", 35)).getAsInt();
                        int z = m.get(StringDecoder.decode("", 39)).getAsInt();
                        // The colour string has two decoded substrings removed, then is parsed as
                        // hexadecimal into a long and cast to int, keeping the low 32 bits, so an
                        // eight-digit value like FF11DD55 becomes a negative int. A malformed
                        // string throws NumberFormatException and aborts the whole fetch. The
                        // default is grey 0xAAAAAA.
                        int color = m.has(StringDecoder.decode("", 36))
                                ? (int) Long.parseLong(m.get(StringDecoder.decode("", 60)).getAsString()
                                .replace(StringDecoder.decode("", 55), "")
                                .replace(StringDecoder.decode("", 127), ""), 16) : 0xAAAAAA;
                        rules.add(new ColorRule(mName, emoji, x, z, color));
                    }
                    parsedGroups.add(new GroupData(groupKey, gate, planet, rules));
                }
            }

            // Cache warps for sync access (Minecraft thread reads)
            warps = List.copyOf(parsed);
            // Recorded only after every entry parsed without error.
            lastVersion = newVersion;

            // Apply groups on the client thread (thread safety)
            client.execute(() -> {
                // Runs later on the client thread; parsedGroups is not changed after being
                // captured here.
                for (GroupData gd : parsedGroups) {
                    MineRegistry.getInstance().addGroup(gd.getKey(), gd.getGate(), gd.getPlanet(), gd.getMines());
                }
            });

            AldeLin.LOGGER.info(StringDecoder.decode("", 16), newVersion, parsed.size(), parsedGroups.size());
        } catch (Exception e) {
            // Offline or HTTP failure: keep local defaults
            AldeLin.LOGGER.debug(StringDecoder.decode("", 71), e.getMessage());
        }
    }
}
