package app.homework;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.base.app.App;
import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.teacher.TestBackend;
import com.gardavio.eng100.teacher.pro.main.view.MainActivity;
import com.wh.eng100.teacher.hw.R;

import app.answer.db.LocalRecordStore;
import app.homework.main.HomeworkMainFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The homework tab of the main screen lists the homework the server holds for the logged-in teacher. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class HomeworkTabTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.start();
    }

    @Test
    public void homeworkTabListsTheTeachersHomework() throws Exception {
        UserInfo teacher = new UserInfo();
        teacher.setUserCode(ViewCalls.TEACHER);
        teacher.setIsTeacher("1");
        new LocalRecordStore(App.getInstance()).saveTeacher(teacher);
        new LocalRecordStore(App.getInstance()).saveLogin(teacher);
        ViewCalls.assign(Robolectric.buildActivity(AppCompatActivity.class).setup().get(), "B001", "P003", "1");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(com.gardavio.eng100.teacher.R.id.tvTabHomework).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View tab = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeworkMainFragment) tab = f.getView();
        }
        RecyclerView list = tab.findViewById(R.id.listView);
        long end = System.currentTimeMillis() + 30_000;
        while (list.findViewById(R.id.tvQuestionTitle) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(list.getVisibility() == View.VISIBLE && list.findViewById(R.id.tvQuestionTitle) != null);
    }
}
