package app.book.api;

import android.app.Application;
import android.os.Looper;

import com.lzy.okgo.model.Progress;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.sun.net.httpserver.HttpServer;

import app.config.ApiUrls;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A book download task made by the app's BookDownloadApi writes the file and reports its progress. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookDownloadApiTest {

    @Test
    public void bookDownloadWritesTheFileWithProgress() throws Exception {
        byte[] book = new byte[200000];
        for (int i = 0; i < book.length; i++) book[i] = (byte) (i * 31);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        List<String> queries = new ArrayList<>();
        server.createContext("/Book/DownLoadFile/", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            exchange.sendResponseHeaders(200, book.length);
            OutputStream out = exchange.getResponseBody();
            for (int i = 0; i < book.length; i += 20000) {
                out.write(book, i, 20000);
                out.flush();
                try {
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            exchange.close();
        });
        server.start();
        try {
            List<Float> fractions = new ArrayList<>();
            File[] finished = new File[1];
            Field base = ApiUrls.class.getDeclaredField("BASE_URL");
            base.setAccessible(true);
            base.set(null, "http://127.0.0.1:" + server.getAddress().getPort());
            DownloadTask task = new BookDownloadApi().downloadBook("B100", "/Book/DownLoadFile/", "token", new DownloadListener("B100") {
                @Override
                public void onStart(Progress progress) {
                }

                @Override
                public void onProgress(Progress progress) {
                    fractions.add(progress.fraction);
                }

                @Override
                public void onError(Progress progress) {
                    throw new AssertionError(progress.exception);
                }

                @Override
                public void onFinish(File file, Progress progress) {
                    finished[0] = file;
                }

                @Override
                public void onRemove(Progress progress) {
                }
            });
            File folder = RuntimeEnvironment.getApplication().getFilesDir();
            task.folder(folder.getPath()).fileName("B100.zip").save().start();
            for (int i = 0; i < 1000 && finished[0] == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals(new File(folder, "B100.zip"), finished[0]);
            assertArrayEquals(book, Files.readAllBytes(finished[0].toPath()));
            assertTrue(queries.get(0).contains("bookcode=B100"));
            assertTrue(fractions.toString(), fractions.size() > 2 && fractions.get(fractions.size() - 1) == 1.0f);
            assertEquals(Progress.FINISH, task.progress.status);
            task.remove(true);
        } finally {
            server.stop(0);
        }
    }
}
