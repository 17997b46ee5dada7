// Stand-in backend for the app (the real service can't be had): an HTTP server on this machine that keeps its data in a folder
// and answers the app's POST endpoints in its BaseInfo envelope. Start: java -jar stub-server.jar [port] [dataDir],
// or from a test: StubServer.start(port, dataDir) ... stop().
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class StubServer {
    public interface Handler {
        JsonElement handle(Req r) throws Exception;
    }

    /** A web page the app opens in a WebView (GET). */
    public interface Page {
        String html(Req r) throws Exception;
    }

    /** A file the app downloads (GET): the File to send, or a refusal envelope (sent with HTTP 403). */
    public interface Download {
        Object file(Req r) throws Exception;
    }

    private static final Gson GSON = new com.google.gson.GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final Map<String, Page> pages = new HashMap<>();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Download> downloads = new HashMap<>();
    final Store store;

    private StubServer(int port, File dataDir) throws IOException {
        store = new Store(dataDir);
        new Account(this);
        new Classes(this);
        Homework homework = new Homework(this);
        new Content(this);
        Papers papers = new Papers(this);
        new Study(this, homework, papers);
        new Course(this, papers);
        Orders orders = new Orders(this);
        new Game(this);
        new Listen(this);
        new Oral(this);
        new Word(this, orders);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::dispatch);
    }

    public static StubServer start(int port, File dataDir) throws IOException {
        StubServer s = new StubServer(port, dataDir);
        s.http.start();
        System.out.println("Stub server on http://127.0.0.1:" + s.port() + " data " + dataDir.getAbsolutePath());
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The SMS code last issued to a mobile (what the server printed), or null. */
    public String smsCode(String mobile) {
        synchronized (store) {
            return Store.str(store.first("smscodes", "Mobile", mobile), "Code");
        }
    }

    public void stop() {
        http.stop(0);
    }

    void on(String path, Handler h) {
        routes.put(key(path), h);
    }

    void page(String path, Page p) {
        pages.put(key(path), p);
    }

    void download(String path, Download d) {
        downloads.put(key(path), d);
    }

    private static String key(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    private void dispatch(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            if (ex.getRequestURI().getPath().startsWith("/files/")) {
                serveFile(ex);
                return;
            }
            if (ex.getRequestURI().getPath().startsWith("/UploadFile/")) {
                // a paper's sound or picture by the path its topic names, as the book package holds it
                byte[] b = Papers.media(ex.getRequestURI().getPath());
                ex.sendResponseHeaders(200, b.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(b);
                }
                return;
            }
            Req r = new Req(ex);
            Handler h = routes.get(key(r.path));
            Page page = pages.get(key(r.path));
            if (page != null) {
                synchronized (store) {
                    body = page.html(r);
                }
                send(ex, 200, "text/html; charset=utf-8", body);
                return;
            }
            Download download = downloads.get(key(r.path));
            if (download != null && r.paramValid()) {
                Object f;
                synchronized (store) {
                    f = download.file(r);
                }
                if (f instanceof File) {
                    sendFile(ex, (File) f);
                    return;
                }
                status = 403;
                body = GSON.toJson(f);
            } else if (h == null && download == null) {
                status = 404;
                body = GSON.toJson(Api.err("404", "接口不存在: " + r.path));
            } else if (!r.paramValid()) {
                if (download != null) status = 403;
                body = GSON.toJson(Api.err("1001", "参数校验失败"));
            } else {
                synchronized (store) {
                    body = GSON.toJson(h.handle(r));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = GSON.toJson(Api.err("9999", "服务器错误: " + e));
        }
        send(ex, status, "application/json; charset=utf-8", body);
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Files the server keeps (uploaded pictures, book packages) under dataDir/files. */
    private void serveFile(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        File f = new File(new File(store.dir(), "files"), name);
        if (name.contains("..") || !f.isFile()) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        sendFile(ex, f);
    }

    private static void sendFile(HttpExchange ex, File f) throws IOException {
        if ("HEAD".equals(ex.getRequestMethod())) {
            // the length alone (the app asks a package's size this way); a HEAD answer has no body
            ex.getResponseHeaders().set("Content-Length", String.valueOf(f.length()));
            ex.sendResponseHeaders(200, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(200, f.length());
        try (OutputStream out = ex.getResponseBody()) {
            java.nio.file.Files.copy(f.toPath(), out);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stub.port", "8765"));
        File dir = new File(args.length > 1 ? args[1] : System.getProperty("stub.data", "target/server-data"));
        start(port, dir);
    }
}
