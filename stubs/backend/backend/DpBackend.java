/*
 * Stands in for the platform's backend server: a small working replacement (JDK HttpServer on 127.0.0.1,
 * ephemeral port) for what the app calls: login, per-role badge counts, app version, file upload and
 * static files. Answers are computed from backend/data.json and the request; files come from files/.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DpBackend {

    private final File dir;
    private final JsonObject data;
    private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
    private File uploadDir;
    private HttpServer server;
    private ExecutorService executor;

    public DpBackend(File dir) {
        this.dir = dir;
        try (InputStreamReader r = new InputStreamReader(
                Files.newInputStream(new File(dir, "backend/data.json").toPath()), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read backend data", e);
        }
    }

    public DpBackend start() {
        try {
            uploadDir = Files.createTempDirectory("dp-uploads").toFile();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start backend", e);
        }
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    route(ex);
                } catch (Exception e) {
                    e.printStackTrace();
                    sendJson(ex, 500, fail(500, "服务器错误"));
                } finally {
                    ex.close();
                }
            }
        });
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        File[] left = uploadDir.listFiles();
        if (left != null) {
            for (File f : left) {
                f.delete();
            }
        }
        uploadDir.delete();
    }

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if (path.equals("/api/login") && method.equals("POST")) {
            login(ex);
        } else if (path.matches("/api/(doctor|expert|service)/btn_number") && method.equals("GET")) {
            btnNumber(ex, path.split("/")[2]);
        } else if (path.equals("/app/get_app_version") && method.equals("GET")) {
            appVersion(ex);
        } else if (path.equals("/api/upload/uploadfile") && method.equals("POST")) {
            upload(ex);
        } else if (path.startsWith("/files/") && method.equals("GET")) {
            serveFile(ex, path.substring("/files/".length()));
        } else {
            sendJson(ex, 404, fail(404, "接口不存在"));
        }
    }

    private void login(HttpExchange ex) throws IOException {
        Map<String, String> form = parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        JsonObject user = findUser(form.get("account"));
        if (user == null || !user.get("password").getAsString().equals(form.get("password"))) {
            sendJson(ex, 200, fail(1, "账号或密码错误"));
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.get("account").getAsString());
        JsonObject d = new JsonObject();
        d.addProperty("token", token);
        d.addProperty("role_id", user.get("role_id").getAsString());
        d.addProperty("name", user.get("name").getAsString());
        d.add("menu", data.get("menu"));
        sendJson(ex, 200, ok(d));
    }

    private void btnNumber(HttpExchange ex, String kind) throws IOException {
        String token = ex.getRequestHeaders().getFirst("token");
        String account = token == null ? null : tokens.get(token);
        if (account == null) {
            sendJson(ex, 401, fail(401, "登录已过期，请重新登录"));
            return;
        }
        String role = kind.equals("doctor") ? "301" : kind.equals("expert") ? "202" : "201";
        if (!findUser(account).get("role_id").getAsString().equals(role)) {
            sendJson(ex, 200, fail(403, "无权限"));
            return;
        }
        String[] kinds = kind.equals("doctor") ? new String[]{"case", "molecular", "advice"}
                : new String[]{"other", "frozen"};
        JsonObject d = new JsonObject();
        for (String k : kinds) {
            int n = 0;
            for (JsonElement e : data.getAsJsonArray("cases")) {
                JsonObject g = e.getAsJsonObject();
                if (g.get("assignee").getAsString().equals(account) && g.get("kind").getAsString().equals(k)
                        && !g.get("read").getAsBoolean()) {
                    n += g.get("count").getAsInt();
                }
            }
            d.addProperty(k, n);
        }
        sendJson(ex, 200, ok(d));
    }

    private void appVersion(HttpExchange ex) throws IOException {
        String appId = parseForm(ex.getRequestURI().getRawQuery()).get("app_id");
        JsonObject apps = data.getAsJsonObject("apps");
        if (appId == null || !apps.has(appId)) {
            sendJson(ex, 200, fail(1, "应用不存在"));
            return;
        }
        JsonObject app = apps.getAsJsonObject(appId);
        String url = baseUrl() + "files/" + app.get("android_file").getAsString();
        JsonObject d = new JsonObject();
        d.addProperty("app_android_version", app.get("android_version").getAsString());
        d.addProperty("app_android_url", url);
        d.addProperty("download_url", url);
        d.addProperty("version", app.get("android_version").getAsString());
        d.addProperty("app_ios_version", app.get("ios_version").getAsString());
        d.addProperty("app_ios_url", app.get("ios_url").getAsString());
        sendJson(ex, 200, ok(d));
    }

    private void upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        byte[] body = readAll(ex.getRequestBody());
        if (b >= 0 && type.startsWith("multipart/form-data")) {
            String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
            byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            // the body's first delimiter has no leading CRLF: search from a virtual CRLF before the body
            byte[] all = new byte[body.length + 2];
            all[0] = '\r';
            all[1] = '\n';
            System.arraycopy(body, 0, all, 2, body.length);
            int pos = indexOf(all, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 2 > all.length || (all[start] == '-' && all[start + 1] == '-')) {
                    break;
                }
                int headEnd = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = headEnd < 0 ? -1 : indexOf(all, delim, headEnd + 4);
                if (next < 0) {
                    break;
                }
                String head = new String(all, start, headEnd - start, StandardCharsets.UTF_8);
                String name = filename(head);
                if (name != null && !name.isEmpty()) {
                    int dot = name.lastIndexOf('.');
                    String ext = dot >= 0 ? name.substring(dot).replaceAll("[^A-Za-z0-9.]", "") : "";
                    String stored = UUID.randomUUID().toString().replace("-", "") + ext;
                    OutputStream out = Files.newOutputStream(new File(uploadDir, stored).toPath());
                    out.write(all, headEnd + 4, next - headEnd - 4);
                    out.close();
                    JsonObject d = new JsonObject();
                    JsonArray urls = new JsonArray();
                    urls.add(baseUrl() + "files/uploads/" + stored);
                    d.add("data", urls);
                    sendJson(ex, 200, ok(d));
                    return;
                }
                pos = next;
            }
        }
        sendJson(ex, 200, fail(1, "没有文件"));
    }

    private static String filename(String head) {
        for (String line : head.split("\r\n")) {
            if (line.toLowerCase().startsWith("content-disposition:")) {
                int i = line.indexOf("filename=\"");
                if (i >= 0) {
                    int end = line.indexOf('"', i + 10);
                    String name = line.substring(i + 10, end < 0 ? line.length() : end);
                    return name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
                }
            }
        }
        return null;
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        File base = new File(dir, "files");
        if (name.startsWith("uploads/")) {
            base = uploadDir;
            name = name.substring("uploads/".length());
        }
        File f = new File(base, name);
        if (name.isEmpty() || name.contains("..") || name.contains("/") || name.contains("\\") || !f.isFile()) {
            sendJson(ex, 404, fail(404, "文件不存在"));
            return;
        }
        String lower = name.toLowerCase();
        String type = lower.endsWith(".pdf") ? "application/pdf"
                : lower.endsWith(".apk") ? "application/vnd.android.package-archive"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : lower.endsWith(".png") ? "image/png" : "application/octet-stream";
        byte[] bytes = Files.readAllBytes(f.toPath());
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private JsonObject findUser(String account) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("account").getAsString().equals(account)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject ok(JsonElement d) {
        JsonObject o = fail(0, "ok");
        o.add("data", d);
        return o;
    }

    private static JsonObject fail(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    private static void sendJson(HttpExchange ex, int status, JsonObject o) throws IOException {
        byte[] bytes = o.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static Map<String, String> parseForm(String s) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        if (s != null) {
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    m.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static int indexOf(byte[] a, byte[] p, int from) {
        outer:
        for (int i = from; i <= a.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) {
                if (a[i + j] != p[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
