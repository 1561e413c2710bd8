// Stand-in for the app's admin-panel server: a JSON API computed from a data file on every request.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    private static final Pattern PLAYLIST = Pattern.compile("/playlist/([^/]+)\\.(m3u|pls)");

    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Path dataFile;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer server;
    private String baseUrl;

    public StubServer(Path dataFile) {
        this.dataFile = dataFile;
    }

    public String start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        requests.add(uri.getPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getQuery()));
        JsonObject data = readData();
        Matcher playlist = PLAYLIST.matcher(uri.getPath());
        String type = "application/json";
        String body = null;
        if (uri.getPath().equals("/api.php")) {
            body = api(data, uri.getRawQuery());
        } else if (playlist.matches()) {
            body = playlist(data, playlist.group(1), playlist.group(2));
            type = "text/plain";
        }
        int status = 200;
        if (body == null) {
            status = 404;
            type = "application/json";
            body = "{\"error\":\"not found\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject readData() {
        try {
            String text = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
            return JsonParser.parseString(text.replace("{server}", baseUrl)).getAsJsonObject();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private String api(JsonObject data, String query) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.putIfAbsent(name, value);
        }
        String action = params.isEmpty() ? "" : params.keySet().iterator().next();
        if (action.equals("get_recent_radio")) {
            return gson.toJson(wrap(radios(data, null, null)));
        } else if (action.equals("get_category")) {
            JsonArray categories = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("categories")) {
                JsonObject category = e.getAsJsonObject().deepCopy();
                int count = radios(data, category.get("cid").getAsString(), null).size();
                category.addProperty("radio_count", String.valueOf(count));
                categories.add(category);
            }
            return gson.toJson(categories);
        } else if (action.equals("get_category_detail")) {
            return gson.toJson(radios(data, params.getOrDefault("id", ""), null));
        } else if (action.equals("get_search")) {
            return gson.toJson(wrap(radios(data, null, params.getOrDefault("keyword", ""))));
        } else if (action.equals("get_privacy_policy")) {
            JsonObject policy = new JsonObject();
            policy.add("privacy_policy", data.get("privacy_policy"));
            return gson.toJson(policy);
        } else if (action.equals("get_social") || action.equals("get_more_apps")) {
            return gson.toJson(data.get(action.substring(4)));
        } else if (action.equals("get_settings")) {
            JsonObject settings = data.getAsJsonObject("settings").deepCopy();
            String lastUpdate = "";
            for (JsonElement e : data.getAsJsonArray("radios")) {
                String date = e.getAsJsonObject().get("date").getAsString();
                lastUpdate = date.compareTo(lastUpdate) > 0 ? date : lastUpdate;
            }
            settings.addProperty("last_update", lastUpdate);
            return gson.toJson(settings);
        }
        return null;
    }

    private static JsonObject wrap(JsonArray radios) {
        JsonObject object = new JsonObject();
        object.add("YourRadioApp", radios);
        return object;
    }

    /** Radios newest first, only those of category cid and/or whose name holds keyword (when given). */
    private static JsonArray radios(JsonObject data, String cid, String keyword) {
        Map<String, String> categoryNames = new HashMap<>();
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject category = e.getAsJsonObject();
            categoryNames.put(category.get("cid").getAsString(), category.get("category_name").getAsString());
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("radios")) {
            JsonObject radio = e.getAsJsonObject();
            String name = radio.get("radio_name").getAsString();
            if ((cid == null || cid.equals(radio.get("cid").getAsString())) && (keyword == null
                    || name.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT)))) {
                list.add(radio);
            }
        }
        list.sort((a, b) -> b.get("date").getAsString().compareTo(a.get("date").getAsString()));
        JsonArray answer = new JsonArray();
        for (JsonObject radio : list) {
            JsonObject item = new JsonObject();
            for (String field : new String[] {"radio_id", "radio_name", "radio_image", "radio_url"}) {
                item.add(field, radio.get(field));
            }
            item.addProperty("category_name", categoryNames.getOrDefault(radio.get("cid").getAsString(), ""));
            item.addProperty("duration", "");
            answer.add(item);
        }
        return answer;
    }

    private static String playlist(JsonObject data, String id, String kind) {
        for (JsonElement e : data.getAsJsonArray("radios")) {
            JsonObject radio = e.getAsJsonObject();
            if (id.equals(radio.get("radio_id").getAsString())) {
                String name = radio.get("radio_name").getAsString();
                String stream = (radio.has("stream") ? radio.get("stream") : radio.get("radio_url")).getAsString();
                if (kind.equals("m3u")) {
                    return "#EXTM3U\n#EXTINF:-1," + name + "\n" + stream + "\n";
                }
                return "[playlist]\nNumberOfEntries=1\nFile1=" + stream + "\nTitle1=" + name + "\nLength1=-1\n";
            }
        }
        return null;
    }

    public static void main(String[] args) {
        Path file = Paths.get(args.length > 0 ? args[0] : "stubs/server/data.json");
        System.out.println(new StubServer(file).start());
    }
}
