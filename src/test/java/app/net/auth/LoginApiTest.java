package app.net.auth;

import android.app.Application;
import android.os.Looper;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.base.Request;
import com.sun.net.httpserver.HttpServer;

import app.config.ApiUrls;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An OkGo form post made by the app's LoginApi reaches the server, and the callback gets its answer on the main thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginApiTest {
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/CheckCode/TLoginCode/", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            byte[] answer = ("{\"Code\":\"0000\",\"Mobile\":\"" + form.get("mobile") + "\",\"HasParam\":"
                    + !form.getOrDefault("param", "").isEmpty() + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        Field base = ApiUrls.class.getDeclaredField("BASE_URL");
        base.setAccessible(true);
        base.set(null, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void loginCodeRequestGetsTheServersAnswer() throws Exception {
        List<String> calls = new ArrayList<>();
        JSONObject[] answer = new JSONObject[1];
        new LoginApi().requestLoginCode("LoginApiTest", "13800000000", new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                calls.add("start");
            }

            @Override
            public void onSuccess(Response<String> response) {
                calls.add("success " + response.code());
                try {
                    answer[0] = new JSONObject(response.body());
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }

            @Override
            public void onFinish() {
                calls.add("finish");
            }
        });
        for (int i = 0; i < 500 && !calls.contains("finish"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("[start, success 200, finish]", calls.toString());
        assertEquals("0000", answer[0].getString("Code"));
        assertEquals("13800000000", answer[0].getString("Mobile"));
        assertTrue(answer[0].getBoolean("HasParam"));
    }
}
