/*
 * Checks that QuestionPresenter, working against the local test backend, delivers the sample
 * papers of book B002 to a QuestionView. The anonymous view adds each loaded sample to one list
 * and each error message or retry request to another. The test pumps the main looper until either
 * list gets an entry or the loop runs out, then asserts on the single sample. TestBackend.start
 * runs once for the class, before any request is made.
 */
package app.study.presenter;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.teacher.TestBackend;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.booklist.model.ListenSpeakSample;
import app.ui.callback.QuestionView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The speak-test papers of a book (/listenspeak/sample) come from the server, unpaid for a fresh teacher. */
@RunWith(RobolectricTestRunner.class)
public class SpeakTestSampleTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.start();
    }

    @Test
    public void papersOfABookReachTheList() throws Exception {
        // A bare activity that Robolectric has set up serves only as the presenter's context. It
        // is never shown.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<ListenSpeakSample> shown = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        // Both error messages and a retry request go to errors, so either kind of failure ends the
        // wait loop early and shows up in the first assertion's message.
        QuestionView view = new QuestionView() {
            public void onAnswerLoaded(int type, ListenSpeakSample data) { shown.add(data); }
            public void onAnswerError(int type, String msg) { errors.add(msg); }
            public void onAnswerUpdated(int position, String isAnswered, String answerType, String answerCode, String answerDate, String dataStatus, String userMark) { }
            public void onActionPerformed(int actionType, int position) { }
            public void showLoading() { }
            public void hideLoading() { }
            public void showRetryView() { errors.add("retry"); }
        };
        QuestionPresenter presenter = new QuestionPresenter(activity);
        // The token is set before the view is attached and the load starts, and the value is
        // passed exactly as written.
        presenter.setToken("ListenSpeakSampleController");
        presenter.attachView(view);
        presenter.loadQuestions("B002", "T0001", "dev");
        // The loop runs at most 500 rounds, each with a 10 ms sleep, so it waits roughly five
        // seconds plus idling time. Idling runs the callbacks posted to the main thread, and the
        // sleep gives background work time to progress.
        for (int i = 0; i < 500 && shown.isEmpty() && errors.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // errors.toString() is the failure message, so a failed load reports the collected
        // messages or "retry" instead of a bare count.
        assertEquals(errors.toString(), 1, shown.size());
        assertEquals("0", shown.get(0).isPay());
        // The first sample must hold exactly one entry in its data list.
        assertEquals(1, shown.get(0).getDataList().size());
    }
}
