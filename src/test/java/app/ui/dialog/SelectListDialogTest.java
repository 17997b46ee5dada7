/*
 * Opens the class settings page for class code 520131 as the signed-in teacher T0001, clicks the
 * grade row, picks the third entry in the grade dialog, and checks both the page's grade label and
 * the backend's classes.json. The two waitFor calls cover the asynchronous loading of the dialog
 * list and the save round trip. The last assertion reads the backend's data file directly, so it
 * checks what the server stored and not only what the page shows.
 */
package app.ui.dialog;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.app.App;
import com.gardavio.eng100.teacher.TestBackend;
import com.wh.teacher.homework.EditGradeClassActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The grade dialog of the class settings page: the grade picked in it is the class's grade the server keeps, and the page shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class SelectListDialogTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.start();
    }

    @Test
    public void gradePickedInTheDialogIsSaved() throws Exception {
        // Sign-in happens before the page is built, so everything the page does runs with this
        // teacher signed in.
        TestBackend.signIn("T0001");
        // The extras give the page its starting grade, class name and class code. The starting
        // grade is the value the final assertion expects to be gone from classes.json.
        Intent intent = new Intent().putExtra("GradeStr", "高一").putExtra("ClassStr", "1班").putExtra("ClassCode", "520131");
        EditGradeClassActivity activity = Robolectric.buildActivity(EditGradeClassActivity.class, intent).setup().visible().get();
        // This view id comes from the homework module's R, while the dialog's list id comes from
        // the base module's R.
        activity.findViewById(com.wh.eng100.teacher.hw.R.id.rlGradeName).performClick();
        // Waits up to 5000 ms until the newest dialog exists and its list has laid out three rows.
        // The click on child index 2 below needs that row to be present.
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).getChildCount() == 3, 5000);
        ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).getChildAt(2).performClick();
        TextView grade = activity.findViewById(com.wh.eng100.teacher.hw.R.id.tvGrade);
        // The label changes only after the choice goes through, so the test waits for it before
        // asserting.
        TestBackend.waitFor(() -> "高三".contentEquals(grade.getText()), 5000);
        assertEquals("高三", grade.getText().toString());
        String classes = Files.readString(new File(TestBackend.dataDir(), "classes.json").toPath());
        // Matching on raw text depends on the backend writing each key with one space after the
        // colon. The whole file is the failure message.
        assertTrue(classes, classes.contains("\"GradeStr\": \"高三\"") && !classes.contains("\"GradeStr\": \"高一\""));
    }
}
