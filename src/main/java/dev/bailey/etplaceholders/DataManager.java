/*
 * Keeps in-memory copies of leaderboard and per-player tier data fetched as JSON over HTTP, so
 * placeholder lookups read maps instead of waiting on the network. startTasks creates a two-thread
 * pool that reloads every tracked mode at once and then every configured number of minutes. A
 * player is fetched on the same pool only when a lookup misses. Pool threads write the concurrent
 * maps while the getters read them from other threads.
 */
package dev.bailey.etplaceholders;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DataManager {

    private final ETPlaceholdersPlugin plugin;
    private final JsonParser jsonParser = new JsonParser();

    /**
     * Maps a lower-case mode to position to username; a refresh replaces a mode's inner map whole
     * rather than editing it.
     */
    private final Map<String, Map<Integer, String>> leaderboardCache = new ConcurrentHashMap<>();
    private final Map<String, Map<Integer, String>> leaderboardTierCache = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> playerTierCache = new ConcurrentHashMap<>();
    /**
     * A player whose response has no position never gets an entry here.
     */
    private final Map<String, Integer> playerRankCache = new ConcurrentHashMap<>();

    private final String[] trackedModes = {"overall", "vanilla", "mace", "axe", "sword", "smp", "diamondsmp", "uhc", "pot", "nethop", "cart"};
    private ScheduledExecutorService executor;

    public DataManager(ETPlaceholdersPlugin plugin) {
        this.plugin = plugin;
    }

    public void startTasks() {
        // Read once here, so a changed interval takes effect only when startTasks runs again; a
        // value of zero or less makes scheduleAtFixedRate throw.
        int minutes = plugin.getConfig().getInt("cache-refresh-minutes", 15);
        executor = Executors.newScheduledThreadPool(2);
        // Zero initial delay loads the caches right away; runs of this task never overlap, so a
        // slow pass delays the next one instead.
        executor.scheduleAtFixedRate(this::refreshLeaderboards, 0L, minutes, TimeUnit.MINUTES);
    }

    public void stopTasks() {
        if (executor != null && !executor.isShutdown()) {
            // Interrupts the running task and drops queued player fetches; from then on
            // fetchPlayerAsync refuses new work.
            executor.shutdownNow();
        }
    }

    private String getApiUrl() {
        return plugin.getConfig().getString("api-url", "https://api.eaglertiers.com/api");
    }

    /**
     * Builds a GET for the configured base URL plus endpoint, sending the key both as a query
     * parameter and as a header. Throws IllegalArgumentException when the key is absent or blank,
     * which the leaderboard pass treats as fatal and player fetches only log.
     */
    private HttpURLConnection createConnection(String endpoint) throws Exception {
        String key = plugin.getConfig().getString("api-key", "");
        if (key == null || key.trim().isEmpty()) {
            throw new IllegalArgumentException("API key is missing in config.yml! ETPlaceholders requires an API key to function.");
        }

        // The key joins with & if the endpoint already has a query, else with ?; for example
        // "/rankings/pot" becomes the base URL followed by "/rankings/pot?key=" and the key.
        String urlStr = getApiUrl() + endpoint;
        if (urlStr.contains("?")) {
            urlStr += "&key=" + key;
        } else {
            urlStr += "?key=" + key;
        }

        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.setRequestProperty("Accept", "application/json");
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        conn.setRequestProperty("X-API-Key", key);
        return conn;
    }

    /**
     * Runs one pass over trackedModes with each mode handled on its own. A non-200 status, JSON
     * without a data field, bad JSON or a network error leaves that mode's previous maps in place
     * and moves on. A missing key ends the pass and shuts the pool down.
     */
    public void refreshLeaderboards() {
        for (String mode : trackedModes) {
            // shutdownNow only interrupts, which a blocking HTTP call ignores: end the pass here.
            if (executor != null && executor.isShutdown()) return;
            try {
                String endpoint = mode.equalsIgnoreCase("overall") ? "/players" : "/rankings/" + mode;
                HttpURLConnection conn = createConnection(endpoint);

                if (conn.getResponseCode() == 200) {
                    try (InputStreamReader reader = new InputStreamReader(conn.getInputStream())) {
                        JsonObject json = jsonParser.parse(reader).getAsJsonObject();
                        if (json != null && json.has("data")) {
                            JsonArray data = json.get("data").getAsJsonArray();
                            // Built fresh and stored only after the loop, so readers see either
                            // the complete old leaderboard or the complete new one, never a
                            // half-filled map.
                            Map<Integer, String> modeTopNames = new ConcurrentHashMap<>();
                            Map<Integer, String> modeTopTiers = new ConcurrentHashMap<>();

                            for (int i = 0; i < data.size(); i++) {
                                JsonObject pObj = data.get(i).getAsJsonObject();
                                String name = pObj.has("username") && !pObj.get("username").isJsonNull() ? pObj.get("username").getAsString() : "Unknown";
                                // A missing or null position falls back to the 1-based index, so
                                // the third entry becomes position 3; if two entries share a
                                // position the later one wins.
                                int pos = pObj.has("position") && !pObj.get("position").isJsonNull() ? pObj.get("position").getAsInt() : (i + 1);

                                modeTopNames.put(pos, name);
                                
                                String tier = plugin.getConfig().getString("not-found-text", "Unranked");
                                // Check tiers object for specific mode
                                if (pObj.has("tiers") && !pObj.get("tiers").isJsonNull()) {
                                    JsonObject tiersObj = pObj.get("tiers").getAsJsonObject();
                                    if (tiersObj.has(mode) && !tiersObj.get(mode).isJsonNull()) {
                                        tier = tiersObj.get(mode).getAsString();
                                    }
                                }
                                modeTopTiers.put(pos, tier);
                            }

                            leaderboardCache.put(mode.toLowerCase(), modeTopNames);
                            leaderboardTierCache.put(mode.toLowerCase(), modeTopTiers);
                        }
                    }
                } else {
                    // Nothing reads an error body, so close the socket rather than leave it open.
                    conn.disconnect();
                }
            } catch (NumberFormatException e) {
                // Also an IllegalArgumentException: a malformed position skips this mode only.
                plugin.getLogger().warning("Failed to fetch leaderboard for " + mode + ": " + e.getMessage());
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning(e.getMessage());
                stopTasks(); // Halt all future network requests if API key is missing
                return;
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to fetch leaderboard for " + mode + ": " + e.getMessage());
            }
        }
    }

    /**
     * Queues one player's fetch and returns at once; the data shows up only in later cache reads.
     * Does nothing if the pool was never started or has been shut down.
     */
    public void fetchPlayerAsync(String playerName) {
        if (executor == null || executor.isShutdown()) return;
        executor.submit(() -> {
            try {
                HttpURLConnection conn = createConnection("/players/" + playerName);
                if (conn.getResponseCode() == 200) {
                    try (InputStreamReader reader = new InputStreamReader(conn.getInputStream())) {
                        JsonObject json = jsonParser.parse(reader).getAsJsonObject();
                        if (json != null) {
                            Map<String, String> pTiers = new ConcurrentHashMap<>();
                            
                            if (json.has("tiers") && !json.get("tiers").isJsonNull()) {
                                JsonObject tiersObj = json.get("tiers").getAsJsonObject();
                                for (Map.Entry<String, JsonElement> entry : tiersObj.entrySet()) {
                                    if (!entry.getValue().isJsonNull()) {
                                        pTiers.put(entry.getKey().toLowerCase(), entry.getValue().getAsString());
                                    }
                                }
                            }
                            
                            // Stored even when empty, which marks the player as fetched so
                            // getPlayerTier stops requesting them.
                            playerTierCache.put(playerName.toLowerCase(), pTiers);
                            
                            if (json.has("position") && !json.get("position").isJsonNull()) {
                                playerRankCache.put(playerName.toLowerCase(), json.get("position").getAsInt());
                            }
                        }
                    }
                } else {
                    // Any non-200 status, such as an unknown player, stores nothing, so the next
                    // lookup requests the player again.
                    conn.disconnect();
                }
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning(e.getMessage());
            } catch (Exception ignored) {}
        });
    }

    /**
     * Answers from cache only: the first call for a player returns the not-found text and queues a
     * fetch. Later calls return the fetched tier, or the not-found text for a mode the player has
     * no tier in. Player and mode match without regard to case.
     */
    public String getPlayerTier(String playerName, String mode) {
        String pLow = playerName.toLowerCase();
        if (!playerTierCache.containsKey(pLow)) {
            fetchPlayerAsync(playerName);
            return plugin.getConfig().getString("not-found-text", "Unranked");
        }
        
        Map<String, String> tiers = playerTierCache.get(pLow);
        return tiers.getOrDefault(mode.toLowerCase(), plugin.getConfig().getString("not-found-text", "Unranked"));
    }

    /**
     * Works like getPlayerTier against the rank cache and returns the position as text, so 12
     * becomes "12".
     */
    public String getPlayerRank(String playerName) {
        String pLow = playerName.toLowerCase();
        if (!playerRankCache.containsKey(pLow)) {
            fetchPlayerAsync(playerName);
            return plugin.getConfig().getString("not-found-text", "Unranked");
        }
        return String.valueOf(playerRankCache.get(pLow));
    }

    /**
     * Reads only what the last successful refresh stored; a mode outside trackedModes or a
     * position not on the leaderboard gives the not-found text, whose fallback here is "None"
     * rather than "Unranked".
     */
    public String getTopPlayerName(String mode, int position) {
        Map<Integer, String> modeCache = leaderboardCache.get(mode.toLowerCase());
        if (modeCache != null && modeCache.containsKey(position)) {
            return modeCache.get(position);
        }
        return plugin.getConfig().getString("not-found-text", "None");
    }

    public String getTopPlayerTier(String mode, int position) {
        Map<Integer, String> modeCache = leaderboardTierCache.get(mode.toLowerCase());
        if (modeCache != null && modeCache.containsKey(position)) {
            return modeCache.get(position);
        }
        return plugin.getConfig().getString("not-found-text", "Unranked");
    }
}
