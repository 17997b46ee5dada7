package app.home.book.list;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.base.app.App;
import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.teacher.R;
import com.gardavio.eng100.teacher.TestBackend;
import com.gardavio.eng100.teacher.pro.main.view.MainActivity;

import app.answer.db.LocalRecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab of the main screen shows the books the server holds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class HomeTabTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.start();
    }

    @Test
    public void homeTabShowsTheServersBooks() throws Exception {
        UserInfo teacher = new UserInfo();
        teacher.setUserCode("T0001");
        teacher.setIsTeacher("1");
        new LocalRecordStore(App.getInstance()).saveTeacher(teacher);
        new LocalRecordStore(App.getInstance()).saveLogin(teacher);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        RecyclerView list = main.findViewById(R.id.refreshListView);
        long end = System.currentTimeMillis() + 30_000;
        while ((list.getAdapter() == null || list.getAdapter().getItemCount() == 0) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
    }
}
