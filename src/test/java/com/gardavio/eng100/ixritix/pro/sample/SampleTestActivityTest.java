package com.gardavio.eng100.ixritix.pro.sample;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.ixritix.R;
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
import org.robolectric.RuntimeEnvironment;

import app.config.ApiUrls;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A book opened from the book list shows its papers, asked for by book code. */
@RunWith(RobolectricTestRunner.class)
public class SampleTestActivityTest {

    @Test
    public void papersOfTheBookAreListed() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        List<String> forms = new ArrayList<>();
        server.createContext("/QuestionPaper/GetData/", exchange -> {
            forms.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = ("{\"Code\":\"0000\",\"IsPay\":\"0\",\"Data\":{\"Table\":[{\"QCode\":\"Q1\",\"TitleText\":\"模拟卷一\","
                    + "\"BookCode\":\"B1\",\"Version\":\"1\",\"IsCharge\":\"0\"},{\"QCode\":\"Q2\",\"TitleText\":\"模拟卷二\","
                    + "\"BookCode\":\"B1\",\"Version\":\"1\",\"IsCharge\":\"1\"}]}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            Field base = ApiUrls.class.getDeclaredField("BASE_URL");
            base.setAccessible(true);
            base.set(null, "http://127.0.0.1:" + server.getAddress().getPort());
            BookInfo.TableBean book = new BookInfo.TableBean();
            book.setBookCode("B1");
            book.setBookName("听力模拟");
            book.setBookType("2");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SampleTestActivity.class);
            intent.putExtra("BookInfo", book);
            intent.putExtra("BookCode", "B1");
            intent.putExtra("BookTitle", "听力模拟");
            intent.putExtra("Page", 5);
            SampleTestActivity activity = Robolectric.buildActivity(SampleTestActivity.class, intent).setup().get();
            RecyclerView list = activity.findViewById(R.id.sample_list_view);
            for (int i = 0; i < 500 && (list.getAdapter() == null || list.getAdapter().getItemCount() < 2); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue(forms.toString(), !forms.isEmpty() && forms.get(0).contains("bookcode=B1"));
            assertTrue(String.valueOf(list.getAdapter()), list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        } finally {
            server.stop(0);
        }
    }
}
