package app.book.present;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.ixritix.bean.BookInfo;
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
import app.mvp.view.ListView2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mock-test book list asks for the books of type 2 and shows them. */
@RunWith(RobolectricTestRunner.class)
public class BookListPresenterTest {

    @Test
    public void mockTestBooksReachTheList() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        List<String> forms = new ArrayList<>();
        server.createContext("/Book/TGetData/", exchange -> {
            forms.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = ("{\"Code\":\"0000\",\"Data\":{\"Table\":[{\"BookCode\":\"B1\",\"BookName\":\"听力模拟一\",\"IsCharge\":\"1\",\"IsPay\":\"0\"},"
                    + "{\"BookCode\":\"B2\",\"BookName\":\"听力模拟二\"}]}}").getBytes(StandardCharsets.UTF_8);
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
            List<BookInfo.TableBean> shown = new ArrayList<>();
            List<String> toasts = new ArrayList<>();
            ListView2<BookInfo.TableBean> view = new ListView2<BookInfo.TableBean>() {
                public void showList(List<BookInfo.TableBean> data) { shown.addAll(data); }
                public void showToast3(String msg) { toasts.add(msg); }
                public void showLoading3() { }
                public void hideLoading3() { }
                public void showLoading() { }
                public void hideLoading() { }
                public void showRetryView() { }
            };
            BookListPresenter presenter = new BookListPresenter(activity);
            presenter.attachView(view);
            presenter.loadBookData("U1", "token", "2");
            for (int i = 0; i < 500 && shown.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals(view, presenter.getView());
            assertEquals(toasts.toString(), 2, shown.size());
            assertEquals("听力模拟一", shown.get(0).getBookName());
            assertTrue(forms.get(0), forms.get(0).contains("booktype=2"));
        } finally {
            server.stop(0);
        }
    }
}
