/*
 * Drives BookListPresenter and BookListActivity against the TestBackend, which is started once for
 * the class. The presenter checks attach an anonymous ListView2 that records shown rows and error
 * or retry calls, then pump the main looper until a result arrives. The activity check lays out
 * the real list and then shows it again with a larger list.
 */
package app.book.present;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.ixritix.bean.BookInfo;
import com.gardavio.eng100.teacher.TestBackend;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.mvp.view.ListView2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mock-test book list asks for the books of type 2 and shows them. */
@RunWith(RobolectricTestRunner.class)
public class BookListPresenterTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.start();
    }

    @Test
    public void mockTestBooksReachTheList() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<BookInfo.TableBean> shown = new ArrayList<>();
        List<String> toasts = new ArrayList<>();
        // Stub view: showList collects the rows, and error and retry calls are recorded in toasts
        // so the wait loop below also stops on failure.
        ListView2<BookInfo.TableBean> view = new ListView2<BookInfo.TableBean>() {
            public void showList(List<BookInfo.TableBean> data) { shown.addAll(data); }
            public void showListError(String msg) { toasts.add(msg); }
            public void showLoading3() { }
            public void showNoNetwork() { }
            public void showLoading() { }
            public void hideLoading() { }
            public void showRetryView() { toasts.add("retry"); }
        };
        BookListPresenter presenter = new BookListPresenter(activity);
        presenter.attachView(view);
        presenter.loadBookData("T0001", "dev", "2");
        // Up to 500 rounds of idling the main looper and sleeping 10 ms, which gives the reply
        // about five seconds. The loop ends early once rows or an error are recorded.
        for (int i = 0; i < 500 && shown.isEmpty() && toasts.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Reference.reachabilityFence(view); // the presenter holds its view weakly
        // The recorded errors become the failure message, so a retry or an error explains why two
        // books did not arrive.
        assertEquals(toasts.toString(), 2, shown.size());
        for (BookInfo.TableBean book : shown) assertTrue(book.getBookCode(), book.getBookCode().matches("B00[12]"));
    }

    @Test
    public void classBooksLeaveTheUsersCachedBooksAlone() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Seeds the cached book value before the class load, so the last assert can show that
        // loadClassBook leaves it unchanged.
        app.util.SharedPrefsUtils.putStringPreference(app.config.PrefKeys.ENG100_CACHE_DIR, app.config.PrefKeys.BOOK_KEY, "mine");
        List<BookInfo.TableBean> shown = new ArrayList<>();
        List<String> toasts = new ArrayList<>();
        ListView2<BookInfo.TableBean> view = new ListView2<BookInfo.TableBean>() {
            // Also records "list", so the wait below stops on the first callback of any kind and
            // the first entry tells which one came.
            public void showList(List<BookInfo.TableBean> data) { shown.addAll(data); toasts.add("list"); }
            public void showListError(String msg) { toasts.add(msg); }
            public void showLoading3() { }
            public void showNoNetwork() { }
            public void showLoading() { }
            public void hideLoading() { }
            public void showRetryView() { toasts.add("retry"); }
        };
        BookListPresenter presenter = new BookListPresenter(activity);
        presenter.attachView(view);
        presenter.loadClassBook("520131", "dev");
        for (int i = 0; i < 500 && toasts.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Reference.reachabilityFence(view); // the presenter holds its view weakly
        assertEquals("list", toasts.get(0));
        assertEquals("mine", app.util.SharedPrefsUtils.getStringPreference(app.config.PrefKeys.ENG100_CACHE_DIR, app.config.PrefKeys.BOOK_KEY));
    }

    @Test
    public void theBookListShownAgainKeepsEveryBookOnScreen() throws Exception {
        TestBackend.signIn("T0001");
        com.gardavio.eng100.ixritix.pro.book.BookListActivity books =
                Robolectric.buildActivity(com.gardavio.eng100.ixritix.pro.book.BookListActivity.class).setup().visible().get();
        androidx.recyclerview.widget.RecyclerView list = books.findViewById(com.gardavio.eng100.ixritix.R.id.book_list_view);
        // Waits up to 10 s until the adapter is set and three rows are laid out.
        TestBackend.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3, 10_000);
        List<BookInfo.TableBean> again = new ArrayList<>(((app.listen.adapter.BookListAdapter) list.getAdapter()).getItems());
        // Repeats the first book, so the new list has four items with one duplicate. The asserts
        // check that both copies are laid out rather than merged.
        again.add(again.get(0));
        books.showList(again);
        // The condition is never true, so this call runs for its full 500 ms before the asserts.
        TestBackend.waitFor(() -> false, 500);
        // Both the child count and the adapter's item count must be 4, so the duplicate book is
        // neither dropped by the adapter nor left unbound.
        assertEquals(4, list.getChildCount());
        assertEquals(4, list.getLayoutManager().getItemCount());
    }
}
