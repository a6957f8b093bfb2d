// Stand-in for the app's backend, which is not served: one small HTTPS server on 127.0.0.1:443
// for all the backend hostnames in the app's code (a hosts file and a trust store made at build
// time point the app's JVM here). It keeps everything in memory and computes every answer from
// the requests and the festival data file it is started with. Uses only the JDK and org.json.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The festival sync (GET /festivals/{id}.json), users, android devices, performance ratings and
 * festival threads. Each data-file row carries the time it last changed (load time, then put()
 * time) and removals are recorded, so ?last_downloaded=TS answers only what changed after TS.
 * Start with start(dataFile); the key store comes from -Dbackend.keystore and
 * -Dbackend.keystorePassword. All request handling and mutation is synchronized on the server.
 */
public class BackendServer {

    private static final String PHOTO_BASE = "https://www.events-backend.example/threads/";
    private static final Map<String, String> TABLES = new HashMap<String, String>();

    static {
        String[] pairs = {"countries", "Country", "festival_editions", "FestivalEdition",
                "festivals", "Festival", "bands", "Band", "festival_bands", "FestivalBand",
                "days", "Day", "stages", "Stage", "performances", "Performance",
                "languages", "Language", "festival_descriptions", "FestivalDescription",
                "band_biographies", "BandBiography", "videos", "Video",
                "stage_events", "StageEvent", "posts", "Post", "lineup_themes", "LineupTheme"};
        for (int i = 0; i < pairs.length; i += 2) {
            TABLES.put(pairs[i], pairs[i + 1]);
        }
    }

    /** A data-file row and the server time it last changed. */
    private static final class Row {
        final JSONObject json;
        final long changed;

        Row(JSONObject json, long changed) {
            this.json = json;
            this.changed = changed;
        }
    }

    private final HttpsServer server;
    /** section name -> (id -> row), in data-file order; "users" is kept apart in profiles. */
    private final Map<String, Map<Long, Row>> sections = new LinkedHashMap<String, Map<Long, Row>>();
    /** deleted_elements entries, each with a "time" field that is stripped when served. */
    private final List<JSONObject> deletions = new ArrayList<JSONObject>();
    /** The data file's "users": the login directory (access_token, name, large_photo_url). */
    private final List<JSONObject> profiles = new ArrayList<JSONObject>();
    private final Map<String, JSONObject> usersByToken = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> devices = new LinkedHashMap<String, JSONObject>();
    private final Map<Long, JSONObject> ratings = new LinkedHashMap<Long, JSONObject>();
    private final Map<Long, JSONObject> threads = new LinkedHashMap<Long, JSONObject>();
    private final Map<Long, byte[]> photos = new HashMap<Long, byte[]>();
    private String migrationVersion;
    private long lastTick;
    private long userIds, deviceIds, ratingIds, threadIds;

    private BackendServer(File festivalJson) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(festivalJson.toPath()),
                StandardCharsets.UTF_8));
        migrationVersion = data.optString("migration_version", "1");
        long now = tick();
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONArray rows = data.optJSONArray(key);
            for (int i = 0; rows != null && i < rows.length(); i++) {
                if (key.equals("users")) {
                    profiles.add(rows.getJSONObject(i));
                } else {
                    section(key).put(rows.getJSONObject(i).getLong("id"), new Row(rows.getJSONObject(i), now));
                }
            }
            if (rows != null && !key.equals("users")) {
                section(key);
            }
        }
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Loads festivalJson and serves it on 127.0.0.1:443 until stop(). */
    public static BackendServer start(File festivalJson) throws Exception {
        return new BackendServer(festivalJson);
    }

    /** Closes the port and every open connection at once. */
    public void stop() {
        server.stop(0);
    }

    /** Serves args[0] (the festival data file) until the process is killed. */
    public static void main(String[] args) throws Exception {
        start(new File(args[0]));
        System.out.println("Backend stand-in listening on https://127.0.0.1:443");
        Thread.currentThread().join();
    }

    /** Upserts row (by its "id") into section and marks it changed now. */
    public synchronized void put(String section, JSONObject row) throws JSONException {
        JSONObject copy = new JSONObject(row.toString());
        section(section).put(copy.getLong("id"), new Row(copy, tick()));
    }

    /** Removes the row from section and records it in deleted_elements, if it was there. */
    public synchronized void remove(String section, long id) throws JSONException {
        if (sections.containsKey(section) && sections.get(section).remove(id) != null) {
            deletions.add(new JSONObject().put("table_name", TABLES.get(section))
                    .put("element_id", id).put("time", tick()));
        }
    }

    /** The migration_version the festival sync answers with from now on. */
    public synchronized void setMigrationVersion(String version) {
        migrationVersion = version;
    }

    /** The device stored for registrationId (as POST /android-devices.json left it), or null. */
    public synchronized JSONObject device(String registrationId) {
        return devices.get(registrationId);
    }

    private Map<Long, Row> section(String name) {
        return sections.computeIfAbsent(name, k -> new LinkedHashMap<Long, Row>());
    }

    /** Server time in ms, strictly increasing, so nothing changes within a handed-out stamp. */
    private long tick() {
        lastTick = Math.max(System.currentTimeMillis(), lastTick + 1);
        return lastTick;
    }

    private SSLContext sslContext() throws Exception {
        String path = System.getProperty("backend.keystore");
        if (path == null) {
            throw new IllegalStateException("-Dbackend.keystore is not set");
        }
        char[] password = System.getProperty("backend.keystorePassword", "").toCharArray();
        KeyStore keyStore;
        try (InputStream in = new FileInputStream(path)) {
            keyStore = KeyStore.getInstance("JKS");
            keyStore.load(in, password);
        } catch (IOException e) {
            try (InputStream in = new FileInputStream(path)) {
                keyStore = KeyStore.getInstance("PKCS12");
                keyStore.load(in, password);
            }
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        // Makes the TLS classes set themselves up now: under Robolectric a provider installed
        // later (Conscrypt) breaks the JDK's TLS set-up if it first happens on a connection.
        context.createSSLEngine();
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            synchronized (this) {
                Object[] answer = route(exchange.getRequestMethod(),
                        exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery(),
                        read(exchange.getRequestBody()));
                status = (Integer) answer[0];
                if (answer[1] instanceof byte[]) {
                    body = (byte[]) answer[1];
                    type = "image/png";
                } else {
                    body = answer[1].toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            boolean bad = e instanceof JSONException || e instanceof IllegalArgumentException;
            status = bad ? 400 : 500;
            body = error(e.toString()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        // No keep-alive: a client's pooled connection would go stale when tests restart the server.
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Returns {status, JSONObject or byte[]} for one request. */
    private Object[] route(String method, String path, String query, String body) throws Exception {
        Matcher m;
        if (method.equals("GET") && (m = match("/festivals/(\\d+)\\.json", path)) != null) {
            return festival(Long.parseLong(m.group(1)), query(query));
        }
        if (method.equals("POST") && path.equals("/users.json")) {
            return postUser(new JSONObject(body).getJSONObject("user"));
        }
        if (method.equals("POST") && path.equals("/android-devices.json")) {
            return postDevice(new JSONObject(body));
        }
        if (method.equals("GET") && (m = match("/users/(\\d+)/performance-ratings\\.json", path)) != null) {
            return ok(200, new JSONObject().put("UserPerformanceRating",
                    filter(ratings.values(), "user_id", Long.parseLong(m.group(1)), false)));
        }
        if (method.equals("POST") && path.equals("/performance-ratings.json")) {
            return postRating(new JSONObject(body).getJSONObject("performance_rating"));
        }
        if (method.equals("DELETE") && (m = match("/performance-ratings/(\\d+)\\.json", path)) != null) {
            long id = Long.parseLong(m.group(1));
            return ratings.remove(id) == null ? notFound() : ok(200, new JSONObject().put("id", id));
        }
        if ((m = match("/festivals/(\\d+)/threads\\.json", path)) != null) {
            long festivalId = Long.parseLong(m.group(1));
            if (method.equals("POST")) {
                return postThread(festivalId, new JSONObject(body).getJSONObject("festival_thread"));
            }
            if (method.equals("GET")) {
                return ok(200, new JSONObject().put("FestivalThread",
                        filter(threads.values(), "festival_id", festivalId, true)));
            }
        }
        if (method.equals("GET") && (m = match("/threads/(\\d+)\\.png", path)) != null) {
            byte[] photo = photos.get(Long.parseLong(m.group(1)));
            return photo == null ? notFound() : new Object[]{200, photo};
        }
        return notFound();
    }

    /** Every section (or, with last_downloaded, only rows and deletions after it), stamped now. */
    private Object[] festival(long id, Map<String, String> query) throws JSONException {
        if (!sections.containsKey("festivals") || !sections.get("festivals").containsKey(id)) {
            return notFound();
        }
        boolean complete = "true".equals(query.get("complete")) || !query.containsKey("last_downloaded");
        long since = complete ? Long.MIN_VALUE : Long.parseLong(query.get("last_downloaded"));
        JSONObject answer = new JSONObject();
        for (Map.Entry<String, Map<Long, Row>> section : sections.entrySet()) {
            JSONArray rows = new JSONArray();
            for (Row row : section.getValue().values()) {
                if (row.changed > since) {
                    rows.put(row.json);
                }
            }
            answer.put(section.getKey(), rows);
        }
        JSONArray deleted = new JSONArray();
        for (JSONObject deletion : deletions) {
            if (!complete && deletion.getLong("time") > since) {
                deleted.put(new JSONObject().put("table_name", deletion.get("table_name"))
                        .put("element_id", deletion.get("element_id")));
            }
        }
        answer.put("deleted_elements", deleted);
        answer.put("migration_version", migrationVersion);
        answer.put("last_downloaded", String.valueOf(tick()));
        return ok(200, answer);
    }

    /** 201 and a new user for a new access token, 200 and the same user for a known one. */
    private Object[] postUser(JSONObject user) throws JSONException {
        String token = user.getString("access_token");
        if (usersByToken.containsKey(token)) {
            return ok(200, usersByToken.get(token));
        }
        JSONObject created = new JSONObject().put("id", ++userIds)
                .put("name", JSONObject.NULL).put("large_photo_url", JSONObject.NULL);
        for (JSONObject profile : profiles) {
            if (token.equals(profile.optString("access_token"))) {
                created.put("name", profile.opt("name")).put("large_photo_url", profile.opt("large_photo_url"));
            }
        }
        usersByToken.put(token, created);
        return ok(201, created);
    }

    /** Upserts a device by registration_id; an empty user_id is stored as null. */
    private Object[] postDevice(JSONObject device) throws JSONException {
        String registrationId = device.getString("registration_id");
        JSONObject row = devices.get(registrationId);
        if (row == null) {
            row = new JSONObject().put("id", ++deviceIds).put("registration_id", registrationId);
            devices.put(registrationId, row);
        }
        String userId = device.optString("user_id", "");
        row.put("user_id", userId.isEmpty() || userId.equals("null") ? JSONObject.NULL : Long.parseLong(userId));
        return ok(201, row);
    }

    /** 201 and a new rating, or 200 and the same id updated when the user rated it before. */
    private Object[] postRating(JSONObject in) throws JSONException {
        long userId = in.getLong("user_id");
        long performanceId = in.getLong("performance_id");
        JSONObject row = null;
        for (JSONObject rating : ratings.values()) {
            if (rating.getLong("user_id") == userId && rating.getLong("performance_id") == performanceId) {
                row = rating;
            }
        }
        int status = row == null ? 201 : 200;
        if (row == null) {
            row = new JSONObject().put("id", ++ratingIds).put("user_id", userId)
                    .put("performance_id", performanceId).put("created_at", System.currentTimeMillis());
            ratings.put(row.getLong("id"), row);
        }
        row.put("rating", in.getDouble("rating"));
        row.put("review", in.isNull("review") ? JSONObject.NULL : in.getString("review"));
        return ok(status, row);
    }

    /** 201 and the new thread; a Base64 photo_image is kept and served back at photo_url. */
    private Object[] postThread(long festivalId, JSONObject in) throws JSONException {
        long id = ++threadIds;
        Object userName = JSONObject.NULL;
        for (JSONObject user : usersByToken.values()) {
            if (!in.isNull("user_id") && user.getLong("id") == in.getLong("user_id")) {
                userName = user.get("name");
            }
        }
        String photo = in.isNull("photo_image") ? "" : in.getString("photo_image");
        if (!photo.isEmpty()) {
            photos.put(id, Base64.getMimeDecoder().decode(photo));
        }
        JSONObject row = new JSONObject().put("id", id).put("festival_id", festivalId)
                .put("user_id", in.isNull("user_id") ? JSONObject.NULL : in.getLong("user_id"))
                .put("user_name", userName).put("body", in.optString("body"))
                .put("photo_url", photo.isEmpty() ? JSONObject.NULL : PHOTO_BASE + id + ".png")
                .put("created_at", System.currentTimeMillis());
        threads.put(id, row);
        return ok(201, row);
    }

    /** The rows whose key equals value, in insertion order or newest first. */
    private static JSONArray filter(Iterable<JSONObject> rows, String key, long value, boolean newestFirst)
            throws JSONException {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject row : rows) {
            if (!row.isNull(key) && row.getLong(key) == value) {
                found.add(row);
            }
        }
        if (newestFirst) {
            Collections.reverse(found);
        }
        return new JSONArray(found);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                query.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Object[] ok(int status, JSONObject json) {
        return new Object[]{status, json};
    }

    private static Object[] notFound() {
        return new Object[]{404, error("not found")};
    }

    private static String error(String message) {
        return "{\"error\":" + JSONObject.quote(message) + "}";
    }
}
