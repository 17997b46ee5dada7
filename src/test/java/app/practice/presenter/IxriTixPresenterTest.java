package app.practice.presenter;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.ixritix.bean.SampleInfo;
import com.lzy.okgo.model.Progress;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.config.ApiUrls;
import app.config.AppDirectories;
import app.ixritix.callback.DownloadCallback;
import app.zip.ZipTaskInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloading a paper stores its data, fetches its zip and unpacks it into the book's Subject folder. */
@RunWith(RobolectricTestRunner.class)
public class IxriTixPresenterTest {

    @Test
    public void paperZipIsDownloadedAndUnpacked() throws Exception {
        ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipBytes)) {
            zip.putNextEntry(new ZipEntry("title.mp3"));
            zip.write(new byte[]{1, 2, 3, 4});
            zip.closeEntry();
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/QuestionPaper/GetQuestionData/", exchange -> {
            byte[] answer = "{\"Code\":\"0000\",\"Data\":{\"DownLoadFileUrl\":\"/files/Q7.zip\",\"Section\":[]}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.createContext("/files/Q7.zip", exchange -> {
            byte[] body = zipBytes.toByteArray();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Field base = ApiUrls.class.getDeclaredField("BASE_URL");
            base.setAccessible(true);
            base.set(null, "http://127.0.0.1:" + server.getAddress().getPort());
            AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            List<String> events = new ArrayList<>();
            DownloadCallback view = new DownloadCallback() {
                public void onTaskAdded(ZipTaskInfo record) { }
                public void onTaskStarted(Progress progress) { }
                public void onTaskPaused(ZipTaskInfo record) { }
                public void onTaskRemoved(ZipTaskInfo record) { events.add("unzipped"); }
                public void onProgressChanged(Progress progress) { }
                public void onMessage(String msg) { events.add(msg); }
                public void onError(Progress progress) { events.add("error"); }
                public void onTaskFinished(ZipTaskInfo record) { events.add("unzip error"); }
                public void onCancel() { }
                public void onFileSaved(File file, Progress progress) { }
                public void onItemClicked(View v, int position) { }
                public void onPositionChanged(int position) { }
                public void onIndexSelected(int index) { }
            };
            IxriTixPresenter presenter = new IxriTixPresenter(activity);
            presenter.attachView(view);
            SampleInfo.TableBean sample = new SampleInfo.TableBean();
            sample.setQCode("Q7");
            sample.setBookCode("B9");
            presenter.requestQuestionData(null, 0, null, "U1", "2", "Book", sample, "token");
            for (int i = 0; i < 800 && events.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals(view, presenter.getView());
            assertEquals("[unzipped]", events.toString());
            File mp3 = new File(AppDirectories.LISTEN_UPLOAD_PATH + "/B9/Subject/Q7/title.mp3");
            assertTrue(mp3.getPath(), mp3.exists());
        } finally {
            server.stop(0);
        }
    }
}
