package dev.bailey.etplaceholders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import java.util.logging.Logger;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.TiersApi;

/** Enables the plug-in as the server does, against the tiers API stand-in, and asks PlaceholderAPI. */
class ETPlaceholdersPluginTest {

    // Surefire runs in target/, so this is target/plugins/ETPlaceholders/config.yml.
    private static final Path CONFIG = Path.of("plugins/ETPlaceholders/config.yml");
    // Held, as java.util.logging keeps loggers only weakly.
    private static final Logger LOGGER = Logger.getLogger("ETPlaceholders");

    /**
     * Thread-safe, as the plug-in's background fetches can log while a test reads the list.
     */
    private final List<String> logged = new CopyOnWriteArrayList<>();
    private TiersApi api;
    private ETPlaceholdersPlugin plugin;

    @BeforeEach
    void startApi() throws Exception {
        // A fresh stand-in for each test, so a former test's fetches are not counted here.
        api = new TiersApi(0, "test-key", Path.of("../stubs/players.json"));
        // The filter records each message and returns add's result, always true for a list, so
        // records still reach the logger's handlers.
        LOGGER.setFilter(record -> logged.add(record.getMessage()));
    }

    @AfterEach
    void stop() {
        plugin.onDisable();
        new ETExpansion(plugin).unregister();
        // The plugin manager is a static singleton, so without this the next test would see
        // PlaceholderAPI even if it never added it.
        Bukkit.getPluginManager().clearPlugins();
        LOGGER.setFilter(null);
        api.stop();
    }

    /** Writes config.yml for the stand-in, with "-" as the not-found text, then enables. */
    private String enable(String key, boolean withPlaceholderApi) throws Exception {
        String config = "api-key: \"" + key + "\"\napi-url: http://127.0.0.1:" + api.getPort() + "/api\nnot-found-text: \"-\"\n";
        Files.createDirectories(CONFIG.getParent());
        Files.writeString(CONFIG, config);
        start(withPlaceholderApi);
        return config;
    }

    private void start(boolean withPlaceholderApi) {
        plugin = new ETPlaceholdersPlugin();
        // Registered before onEnable, as a host does once it has loaded the plug-in.
        Bukkit.getPluginManager().addPlugin(plugin);
        if (withPlaceholderApi) {
            // A name-only plugin, enough for a by-name lookup of "PlaceholderAPI" in the plugin
            // manager to succeed.
            Bukkit.getPluginManager().addPlugin(() -> "PlaceholderAPI");
        }
        plugin.onEnable();
    }

    private static String parse(String player, String text) {
        // A null player reaches the expansion as null; otherwise the lambda is a Player whose
        // getName returns the given text.
        return PlaceholderAPI.setPlaceholders(player == null ? null : () -> player, text);
    }

    /** Polls for up to five seconds, since fetches run in the background. */
    private static <T> void await(T expected, Supplier<T> actual) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !expected.equals(actual.get()) && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        // Asserted once more after the loop, so a timeout fails showing the last value seen.
        assertEquals(expected, actual.get());
    }

    @Test
    void enableWritesBundledConfigAndHooksIntoPlaceholderApi() throws Exception {
        // With no file present, onEnable writes the bundled config, recognised below by its
        // refresh setting.
        Files.deleteIfExists(CONFIG);
        start(true);
        assertTrue(Files.readString(CONFIG).contains("cache-refresh-minutes: 15"));
        assertTrue(logged.contains("ETPlaceholders enabled and hooked into PlaceholderAPI."));
        assertEquals("", parse(null, "%et_rank%"));
    }

    @Test
    void enableKeepsExistingConfigAndWarnsWithoutPlaceholderApi() throws Exception {
        String config = enable("test-key", false);
        // The file is compared whole, so any rewrite by onEnable fails here.
        assertEquals(config, Files.readString(CONFIG));
        assertTrue(logged.contains("PlaceholderAPI not found! Placeholders will not work."));
        assertEquals("%et_rank%", parse(null, "%et_rank%"));
    }

    @Test
    void disableStopsTheRefreshUnderWayAndEveryFurtherRequest() throws Exception {
        enable("test-key", true);
        plugin.onDisable();
        // Lets requests already under way finish before they are counted.
        Thread.sleep(300);
        int made = api.requests.get();
        assertEquals("-", parse("Steve", "%et_rank%"));
        Thread.sleep(300);
        // A whole refresh asks eleven times, once for each mode.
        assertTrue(made < 11);
        assertEquals(made, api.requests.get());
    }

    @Test
    void rankIsNotFoundUntilFetched() throws Exception {
        enable("test-key", true);
        // This first lookup comes before any fetch has finished, so it gives the configured
        // not-found text.
        assertEquals("-", parse("notch", "%et_rank%"));
        await("3", () -> parse("notch", "%et_rank%"));
    }

    @Test
    void tierIsCaseInsensitiveAndNotFoundForModeWithoutTier() throws Exception {
        enable("test-key", true);
        // POT and pot give the same tier; a mode the player holds no tier in gives the not-found
        // text.
        await("HT1 HT1 -", () -> parse("alex", "%et_tier_pot% %et_tier_POT% %et_tier_sword%"));
    }

    @Test
    void topNameReadsOverallAndModeLeaderboards() throws Exception {
        enable("test-key", true);
        await("Steve Alex Herobrine -", () -> parse(null, "%et_top_name_overall_1% %et_top_name_pot_1% %et_top_name_MACE_1% %et_top_name_pot_4%"));
    }

    @Test
    void topNameSkipsOnlyALeaderboardWithAMalformedPosition() throws Exception {
        api.stop();
        Path data = Files.writeString(Path.of("odd-players.json"), "[{\"username\": \"Odd\", \"position\": \"first\", \"tiers\": {}},"
                + " {\"username\": \"Steve\", \"tiers\": {\"sword\": \"HT2\"}}]");
        api = new TiersApi(0, "test-key", data);
        enable("test-key", true);
        // Only the overall leaderboard holds the malformed position, so it alone gives "-" while
        // sword still resolves.
        await("- Steve", () -> parse(null, "%et_top_name_overall_1% %et_top_name_sword_1%"));
    }

    @Test
    void topTierIsThatPlayersTierInTheMode() throws Exception {
        enable("test-key", true);
        await("LT1 HT2 - -", () -> parse(null, "%et_top_tier_pot_2% %et_top_tier_mace_2% %et_top_tier_overall_1% %et_top_tier_sword_3%"));
    }

    @Test
    void missingApiKeyWarnsOnceAndMakesNoRequest() throws Exception {
        // An empty key, which the plug-in must treat as missing.
        enable("", true);
        Supplier<Long> warnings = () -> logged.stream().filter(m -> m.startsWith("API key is missing in config.yml!")).count();
        await(1L, warnings);
        // The warning comes just before the schedule stops; a lookup while it stops may be rejected.
        Thread.sleep(100);
        assertEquals("-", parse("Steve", "%et_rank%"));
        Thread.sleep(300);
        // A player fetch, had one been queued, would have warned again.
        assertEquals(1L, warnings.get());
        assertEquals(0, api.requests.get());
    }

    @Test
    void unknownOrMalformedIdentifiersStayAsWrittenAndNoPlayerGivesEmptyText() throws Exception {
        enable("test-key", true);
        String unknown = "%et_foo% %et_top_name_pot_x% %et_top_tier_pot% %et_top_name_diamond_smp_1%";
        // Unknown forms stay as written, while known placeholders with no player become empty, as
        // the brackets show.
        assertEquals(unknown + " [][]", parse(null, unknown + " [%et_rank%][%et_tier_pot%]"));
    }
}
