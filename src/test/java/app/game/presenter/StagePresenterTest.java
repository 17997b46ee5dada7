package app.game.presenter;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.game.bean.StageInfo;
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
import app.game.listener.StageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The stage map asks for the user's stages of a grade and gets them as StageInfo rows. */
@RunWith(RobolectricTestRunner.class)
public class StagePresenterTest {

    @Test
    public void stagesOfAGradeReachTheView() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        List<String> forms = new ArrayList<>();
        server.createContext("/Activity/GetUserPassInfo/", exchange -> {
            forms.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = ("{\"Code\":\"0000\",\"Data\":[{\"StageNum\":1,\"Mark\":90,\"Level\":3,\"Status\":2,\"StageTime\":61000},"
                    + "{\"StageNum\":2,\"Mark\":0,\"Level\":0,\"Status\":0,\"StageTime\":0}]}").getBytes(StandardCharsets.UTF_8);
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
            List<StageInfo> shown = new ArrayList<>();
            List<String> toasts = new ArrayList<>();
            StagePresenter presenter = new StagePresenter(activity);
            StageView view = new StageView() {
                public void showStages(List<StageInfo> newStages) { shown.addAll(newStages); }
                public void showStageStatus(int stageCode, String msg) { }
                public void showToast(String msg) { toasts.add(msg); }
                public void showLoading() { }
                public void hideLoading() { }
                public void showRetryView() { }
            };
            presenter.attachView(view);
            presenter.requestStages("U1", "ACT1", 2, "token");
            for (int i = 0; i < 500 && shown.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals(view, presenter.getView());
            assertEquals(toasts + " " + forms, 2, shown.size());
            assertEquals(2, shown.get(0).getStatus());
            assertEquals(61000L, shown.get(0).getStageTime());
            assertTrue(forms.get(0), forms.get(0).contains("grade=2") && forms.get(0).contains("activitycode=ACT1"));
        } finally {
            server.stop(0);
        }
    }
}
