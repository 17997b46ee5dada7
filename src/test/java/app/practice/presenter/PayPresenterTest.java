package app.practice.presenter;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.base.bean.PayInfo;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.config.ApiUrls;
import app.mvp.view.PayView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paying a book by WeChat saves the order, then stops at the payment app, so the book stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PayPresenterTest {

    @Test
    public void weChatOrderEndsUnpaid() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        List<String> forms = new ArrayList<>();
        server.createContext("/SOrder/SaveOrder/", exchange -> {
            forms.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = ("{\"Code\":\"0000\",\"Data\":{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pp\","
                    + "\"noncestr\":\"n\",\"timestamp\":\"1\",\"package\":\"Sign=WXPay\",\"sign\":\"s\"}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            Field base = ApiUrls.class.getDeclaredField("BASE_URL");
            base.setAccessible(true);
            base.set(null, "http://127.0.0.1:" + server.getAddress().getPort());
            AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            List<String> errors = new ArrayList<>();
            List<String> results = new ArrayList<>();
            PayPresenter presenter = new PayPresenter(activity);
            PayView view = new PayView() {
                public void showOrderResult(String orderNumber, String type) { results.add(orderNumber); }
                public void showOrderError(String msg) { errors.add(msg); }
                public void showPayInfo(PayInfo payInfo) { }
                public void showPayFailure(String errorMsg) { }
                public void showLoading() { }
                public void hideLoading() { }
                public void showRetryView() { }
            };
            presenter.attachView(view);
            presenter.submitPay("U1", "B1", "9.90", "9.90", "", "", "0", "2", "token");
            for (int i = 0; i < 500 && errors.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals(view, presenter.getView());
            assertEquals(1, errors.size());
            assertTrue(results.isEmpty());
            assertTrue(forms.get(0), forms.get(0).contains("paychannel=2") && forms.get(0).contains("bookcode=B1"));
        } finally {
            server.stop(0);
        }
    }
}
