package app.book.api;

import android.app.Application;
import android.os.Looper;

import com.gardavio.eng100.teacher.TestBackend;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;

import homework.network.QuestionPaperRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A download task made by the app's BookDownloadApi fetches a paper package from the backend, writes it and reports progress. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookDownloadApiTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.start();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void paperPackageIsDownloadedWithProgress() throws Exception {
        String[] url = new String[1];
        new QuestionPaperRequest().requestQuestionData("T0001", "P001", "token", new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    url[0] = new JSONObject(response.body()).getJSONObject("Data").getString("DownLoadFileUrl");
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        await(() -> url[0] != null);
        assertNotNull(url[0]);

        List<Float> fractions = new ArrayList<>();
        File[] finished = new File[1];
        DownloadTask task = new BookDownloadApi().downloadBook("B001", url[0], "token", new DownloadListener("B001") {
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
        task.folder(folder.getPath()).fileName("B001.zip").save().start();
        await(() -> finished[0] != null);

        assertEquals(new File(folder, "B001.zip"), finished[0]);
        try (ZipFile zip = new ZipFile(finished[0])) {
            assertNotNull(zip.getEntry("P001.json"));
        }
        assertEquals(Progress.FINISH, task.progress.status);
        assertTrue(fractions.toString(), fractions.size() >= 2 && fractions.get(fractions.size() - 1) == 1.0f);
        task.remove(true);
    }
}
