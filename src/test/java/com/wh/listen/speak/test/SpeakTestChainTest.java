package com.wh.listen.speak.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.teacher.TestBackend;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wh.listen.speak.test.bean.BookData;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.booklist.adapter.BookListAdapter;
import app.mine.MineJobsTest;
import app.util.TextFormatUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The speak test on the server's free book B004: book list → papers → download → first page → answer (two timed
 * recordings) → submit page → result.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakTestChainTest {

    @BeforeClass
    public static void backend() throws Exception {
        TestBackend.start();
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The next activity the app started of that type (others it started meanwhile are passed over). */
    private static Intent nextStarted(Class<?> type) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) next[0] = i;
            }
            return next[0] != null;
        });
        assertNotNull(type.getSimpleName() + " " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), next[0]);
        return next[0];
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void clickRow(RecyclerView list, int position, int id) throws Exception {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (id == 0 ? row : row.findViewById(id)).performClick();
    }

    @Test
    public void theWholeSpeakTestRuns() throws Exception {
        MineJobsTest.login();
        ListenSpeakBookController books = open(ListenSpeakBookController.class, new Intent());
        RecyclerView bookList = books.findViewById(R.id.recyclerView);
        waitFor(() -> bookList.getAdapter() != null && bookList.getAdapter().getItemCount() > 0);
        int b004 = -1;
        for (int i = 0; i < bookList.getAdapter().getItemCount(); i++) {
            if ("B004".equals(((BookData) ((BookListAdapter) bookList.getAdapter()).getItems().get(i)).getBookCode())) b004 = i;
        }
        clickRow(bookList, b004, R.id.consContainer);

        ListenSpeakSampleController samples = open(ListenSpeakSampleController.class, nextStarted(ListenSpeakSampleController.class));
        RecyclerView paperList = samples.findViewById(R.id.recyclerView);
        clickRow(paperList, 1, R.id.tvPractice);

        ListenSpeakFirstController first = open(ListenSpeakFirstController.class, nextStarted(ListenSpeakFirstController.class));
        TextView parts = first.findViewById(R.id.tvAllPart);
        waitFor(() -> parts.getText().toString().contains("2"));
        first.findViewById(R.id.btnComeOn).performClick();

        // the answer page runs both timed recordings itself, then submits and opens the submit page
        open(ListenSpeakController.class, nextStarted(ListenSpeakController.class));
        Intent last = nextStarted(ListenSpeakLastController.class);
        assertEquals(true, last.getBooleanExtra("isUpload", false));
        open(ListenSpeakLastController.class, last);

        // The server keeps the answer with both recordings, waiting for scoring; the result page (which the first page
        // opens once it is scored) reads it back.
        JsonObject kept = null;
        for (JsonElement e : JsonParser.parseString(new String(Files.readAllBytes(
                new File(TestBackend.dataDir(), "oralanswers.json").toPath()), StandardCharsets.UTF_8)).getAsJsonArray()) {
            if ("P004".equals(e.getAsJsonObject().get("QCode").getAsString())) kept = e.getAsJsonObject();
        }
        assertNotNull(kept);
        String info = TextFormatUtil.urlDecode(kept.get("AnswerInfo").getAsString());
        assertEquals(info, 2, info.split("\\.mp3").length - 1);
        Intent result = new Intent(RuntimeEnvironment.getApplication(), ListenSpeakResultController.class)
                .putExtra("answerType", last.getIntExtra("answerType", 0)).putExtra("bookType", 3).putExtra("bookCode", "B004")
                .putExtra("qPCode", "P004").putExtra("qPTitle", "听说考试模拟 一").putExtra("answerCode", kept.get("AnswerCode").getAsString())
                .putExtra("showType", 0);
        ListenSpeakResultController resultPage = open(ListenSpeakResultController.class, result);
        TextView mark = resultPage.findViewById(R.id.tvMark);
        waitFor(() -> mark.getText().length() > 0);
        assertEquals("0", mark.getText().toString());
    }
}
