package app.ui.dialog;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.app.App;
import com.gardavio.eng100.teacher.TestBackend;
import com.wh.teacher.homework.EditGradeClassActivity;

import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** The grade dialog of the class settings page: one row per grade, each title inside its own highlight. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class SelectListDialogTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.start();
    }

    @Test
    public void gradeDialogListsEachGradeInItsRow() throws Exception {
        Intent intent = new Intent().putExtra("GradeStr", "高二").putExtra("ClassCode", "520131");
        EditGradeClassActivity activity = Robolectric.buildActivity(EditGradeClassActivity.class, intent).setup().visible().get();
        activity.findViewById(com.wh.eng100.teacher.hw.R.id.rlGradeName).performClick();
        for (int i = 0; i < 20 && ShadowDialog.getLatestDialog() == null; i++) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        for (int i = 0; i < 20 && list.getChildCount() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(3, list.getChildCount());
        View row = list.getChildAt(1);
        assertSame(row.findViewById(R.id.rlGradeType), row.findViewById(R.id.tvGradeType).getParent());
    }
}
