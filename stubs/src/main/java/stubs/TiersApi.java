// Stand-in for the remote tiers API, on loopback: the players of a JSON data file, in the shapes
// DataManager reads. Usage: TiersApi <port> <api-key> <players.json>
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class TiersApi {

    /** Best tier first. */
    private static final List<String> TIERS = List.of("HT1", "LT1", "HT2", "LT2", "HT3", "LT3", "HT4", "LT4", "HT5", "LT5");

    /** Each entry {"username": …, "tiers": {mode: tier}}, in overall order. */
    private final JsonArray players;
    private final String key;
    private final HttpServer server;
    /** Requests seen, refused ones included. */
    public final AtomicInteger requests = new AtomicInteger();

    public TiersApi(int port, String key, Path dataFile) throws IOException {
        this.players = JsonParser.parseString(Files.readString(dataFile)).getAsJsonArray();
        this.key = key;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        TiersApi api = new TiersApi(Integer.parseInt(args[0]), args[1], Path.of(args[2]));
        System.out.println("Tiers API at http://127.0.0.1:" + api.getPort() + "/api");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        String query = exchange.getRequestURI().getQuery();
        boolean keyed = key.equals(exchange.getRequestHeaders().getFirst("X-API-Key"))
                || query != null && Arrays.asList(query.split("&")).contains("key=" + key);
        // "/api/players" gives ["", "api", "players"]; a name or mode adds a fourth part.
        String[] path = exchange.getRequestURI().getPath().split("/");
        JsonElement body = null;
        if (keyed && path.length == 3 && path[2].equals("players")) {
            body = list(null);
        } else if (keyed && path.length == 4 && path[2].equals("rankings")) {
            body = list(path[3]);
        } else if (keyed && path.length == 4 && path[2].equals("players")) {
            for (JsonElement player : list(null).getAsJsonArray("data")) {
                if (player.getAsJsonObject().get("username").getAsString().equalsIgnoreCase(path[3])) body = player;
            }
        }
        byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(!keyed ? 401 : body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * {"data": [...]} with positions 1..n, or the one a player's entry gives: every player in file
     * order, or, for a mode, only those holding a tier in it, best tier first.
     */
    private JsonObject list(String mode) {
        List<JsonObject> chosen = new ArrayList<>();
        for (JsonElement player : players) {
            if (mode == null || player.getAsJsonObject().getAsJsonObject("tiers").has(mode)) chosen.add(player.getAsJsonObject().deepCopy());
        }
        if (mode != null) {
            chosen.sort(Comparator.comparingInt(p -> TIERS.indexOf(p.getAsJsonObject("tiers").get(mode).getAsString())));
        }
        JsonArray data = new JsonArray();
        for (JsonObject player : chosen) {
            if (!player.has("position")) player.addProperty("position", data.size() + 1);
            data.add(player);
        }
        JsonObject result = new JsonObject();
        result.add("data", data);
        return result;
    }
}
