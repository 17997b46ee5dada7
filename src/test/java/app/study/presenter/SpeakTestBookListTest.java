/*
 * Tests BookPresenter loading the speak-test books for teacher T0001 from the local backend into a
 * BookView that collects them. The token set before attachView and loadBooks selects the
 * speak-test list, and the main looper is idled until books or an error arrive. Each returned book
 * must be of type 3 or 4.
 */
package app.study.presenter;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.teacher.TestBackend;
import com.wh.listen.speak.test.bean.BookData;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui.callback.BookView;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The speak-test book list (/listenspeak/booklist) shows the server's books of the types it opens. */
@RunWith(RobolectricTestRunner.class)
public class SpeakTestBookListTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.start();
    }

    @Test
    public void speakTestBooksReachTheList() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<BookData> shown = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        BookView view = new BookView() {
            public void onBooksLoaded(int type, List<BookData> dataList) { shown.addAll(dataList); }
            public void onLoadError(int type, String msg) { errors.add(msg); }
            public void showLoading() { }
            public void hideLoading() { }
            // A retry view counts as an error, so the loop also ends on it and the assertion then
            // shows "retry".
            public void showRetryView() { errors.add("retry"); }
        };
        BookPresenter presenter = new BookPresenter(activity);
        presenter.setToken("ListenSpeakBookController");
        presenter.attachView(view);
        presenter.loadBooks("T0001", "dev");
        // The loop stops at the first books or error, or after 500 rounds with 10 ms sleeps, about
        // five seconds.
        for (int i = 0; i < 500 && shown.isEmpty() && errors.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Reference.reachabilityFence(view); // the presenter holds its view weakly
        // If nothing loaded, the message shows the collected errors.
        assertTrue(errors.toString(), !shown.isEmpty());
        // The pattern matches only the whole string "3" or "4"; the type itself is the message
        // when the check fails.
        for (BookData book : shown) assertTrue(book.getBookType(), book.getBookType().matches("[34]"));
    }
}
