package app.homework;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import app.config.ApiUrls;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * A local HTTP server for the homework tests: answers each path with a fixed BaseInfo JSON, keeps
 * the last form posted to each path, and points ApiUrls at itself.
 */
class FormServer {
    final Map<String, String> answers = new HashMap<>();
    final Map<String, Map<String, String>> forms = new HashMap<>();
    private final HttpServer server;

    FormServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            forms.put(path, form);
            byte[] answer = answers.getOrDefault(path, "{\"Code\":\"1001\",\"Msg\":\"no such path\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        Field base = ApiUrls.class.getDeclaredField("BASE_URL");
        base.setAccessible(true);
        base.set(null, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    void stop() {
        server.stop(0);
    }

    /** Runs the main looper until the condition holds (at most about ten seconds). */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** A view that records each call as "method(args)". */
    @SuppressWarnings("unchecked")
    static <V> V recorder(Class<V> type, List<String> calls) {
        return (V) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : "view";
            }
            List<Object> list = new ArrayList<>();
            if (args != null) {
                for (Object a : args) {
                    list.add(a instanceof List ? "list" + ((List<?>) a).size() : a);
                }
            }
            calls.add(method.getName() + list);
            return method.getReturnType() == boolean.class ? false : null;
        });
    }
}
