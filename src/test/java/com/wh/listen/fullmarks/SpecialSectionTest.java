package com.wh.listen.fullmarks;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.ixritix.pro.sample.PayOrderActivity;
import com.gardavio.eng100.teacher.TestBackend;
import com.wh.listen.fullmarks.adapter.ListenQuestionSectionAdapter;
import com.wh.listen.fullmarks.data.Level;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.fullmarks.ListenSectionFragment;
import app.mine.MineJobsTest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * /fullmarks/specialsection by level: the level's page lists the server's questions of that part; a charged row of the
 * unpaid course goes to the price check and the order page, not to the question.
 */
@RunWith(RobolectricTestRunner.class)
public class SpecialSectionTest {

    @BeforeClass
    public static void backend() throws Exception {
        TestBackend.start();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        TestBackend.waitFor(done, 6000);
    }

    private static RecyclerView pageList(SpecialSectionController controller) {
        for (Fragment f : controller.getSupportFragmentManager().getFragments()) {
            if (f instanceof ListenSectionFragment && f.getView() != null) return f.getView().findViewById(R.id.listView);
        }
        return null;
    }

    @Test
    public void levelPageListsQuestionsAndChargedRowStopsAtPurchase() throws Exception {
        MineJobsTest.login();
        ArrayList<Level> levels = new ArrayList<>();
        levels.add(new Level(1, "基础"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialSectionController.class)
                .putExtra("partID", 2).putExtra("partSign", 3).putExtra("answerType", 1)
                .putExtra("bookCode", "B002").putExtra("bookTitle", "中考听说模拟").putExtra("partName", "模拟考试")
                .putExtra("isPay", "0").putExtra("isTeacher", "1")
                .putParcelableArrayListExtra("levelList", levels);
        SpecialSectionController controller = Robolectric.buildActivity(SpecialSectionController.class, intent).setup().get();
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> (list[0] = pageList(controller)) != null && list[0].findViewHolderForAdapterPosition(0) != null);

        ListenQuestionSectionAdapter adapter = (ListenQuestionSectionAdapter) list[0].getAdapter();
        assertEquals(1, adapter.getItems().size());
        assertEquals("P003", adapter.getItems().get(0).getQCode());
        View row = list[0].findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.imageStatus).getVisibility());

        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        row.findViewById(R.id.consContainer).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(PayOrderActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("B002", next[0].getStringExtra("BookCode"));
    }
}
