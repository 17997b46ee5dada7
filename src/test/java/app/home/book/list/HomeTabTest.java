package app.home.book.list;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.base.app.App;
import com.gardavio.eng100.teacher.R;
import com.gardavio.eng100.teacher.TestBackend;
import com.gardavio.eng100.teacher.pro.main.view.MainActivity;
import com.gardavio.eng100.teacher.pro.web.LoadBannerWebActivity;
import com.wh.listen.fullmarks.FullMarksIntoController;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab of the main screen shows the books the server holds under its header, and its activity entry opens the activity page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class HomeTabTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.start();
    }

    @Test
    public void homeTabShowsTheServersBooks() throws Exception {
        TestBackend.signIn("T0001");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        RecyclerView list = main.findViewById(R.id.refreshListView);
        long end = System.currentTimeMillis() + 30_000;
        while ((list.getAdapter() == null || list.getAdapter().getItemCount() == 0) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // the header, B001 and B002 (the books of type 2 on line), the 没有更多 footer
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 4, 10_000);
        assertEquals(4, list.getAdapter().getItemCount());
        list.scrollToPosition(1);
        TestBackend.waitFor(() -> text(list).contains("八年级上册同步听说"), 5000);
        assertTrue(text(list), text(list).contains("八年级上册同步听说"));
        list.scrollToPosition(3);
        TestBackend.waitFor(() -> text(list).contains("没有更多"), 5000);
        assertTrue(text(list), text(list).contains("中考听说模拟") && text(list).contains("没有更多"));

        // the activity entry shows its picture and opens its page, whose links lead to the game
        list.scrollToPosition(0);
        TestBackend.waitFor(() -> main.findViewById(R.id.smallImageView) != null
                && ((ImageView) main.findViewById(R.id.smallImageView)).getDrawable() != null, 5000);
        ImageView activityPicture = main.findViewById(R.id.smallImageView);
        assertTrue(activityPicture.getDrawable() != null);
        activityPicture.performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(LoadBannerWebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").contains("/Activity/Index/"));

        // a FullMarks tile opens its course's introduction, a page the server serves
        main.findViewById(R.id.fullMarksTwoImageView).performClick();
        String intro = TestBackend.nextStarted(FullMarksIntoController.class, done -> TestBackend.waitFor(done, 5000)).getStringExtra("bookUrl");
        try (java.io.InputStream in = new java.net.URL(intro).openStream()) {
            assertTrue(intro, new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).contains("口语精讲课"));
        }
    }

    /** A banner that comes without bar info (its adapter then adds none) opens its page without a title bar. */
    @Test
    public void bannerWithoutBarInfoOpensItsPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadBannerWebActivity.class).putExtra("url", "/Source/Page/?scode=R1");
        LoadBannerWebActivity page = Robolectric.buildActivity(LoadBannerWebActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, page.findViewById(R.id.toolbar).getVisibility());
    }

    private static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }
}
