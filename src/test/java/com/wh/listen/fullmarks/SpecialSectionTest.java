/*
 * Opens the course home for book K002 and follows two of its parts. Part 0 leads to the skills
 * section, whose special items are checked and whose charged item leads to the order page. Part 2
 * leads to the special section, whose level page lists one paper. Each screen is built from the
 * intent the previous one started, and each list is waited on until its view holders exist, so
 * clicks land on bound rows.
 */
package com.wh.listen.fullmarks;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.ixritix.pro.sample.PayOrderActivity;
import com.gardavio.eng100.teacher.TestBackend;
import com.wh.listen.fullmarks.adapter.ListenQuestionSectionAdapter;
import com.wh.listen.fullmarks.adapter.ListenSkillsSectionsAdapter;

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
 * The parts of a course home (/fullmarks/main): the skills part opens /fullmarks/skillssection with its part, which lists
 * the part's special items, a charged one of the unpaid course going to the order page; a level part opens
 * /fullmarks/specialsection, whose level page lists the server's papers of that level.
 */
@RunWith(RobolectricTestRunner.class)
public class SpecialSectionTest {

    @BeforeClass
    public static void backend() throws Exception {
        TestBackend.start();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // A six-second limit, a little longer than the other tests use.
        TestBackend.waitFor(done, 6000);
    }

    /**
     * The level page's list lives inside a ListenSectionFragment; returns null until one with a
     * view is attached, which the caller's wait retries.
     */
    private static RecyclerView pageList(SpecialSectionController controller) {
        for (Fragment f : controller.getSupportFragmentManager().getFragments()) {
            if (f instanceof ListenSectionFragment && f.getView() != null) return f.getView().findViewById(R.id.listView);
        }
        return null;
    }

    /** The screen the activity (or a route from the application) started next. */
    private static Intent next(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        // Reading an intent removes it from its queue, so each one found is kept in the array as
        // it is read.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void coursePartsListTheirItems() throws Exception {
        MineJobsTest.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullMarksMainController.class)
                .putExtra("bookCode", "K002").putExtra("bookTitle", "口语精讲课").putExtra("isPay", "0");
        FullMarksMainController main = Robolectric.buildActivity(FullMarksMainController.class, intent).setup().get();
        ListView parts = main.findViewById(R.id.qSectionsListView);
        // The home has to list all four parts before any of them is clicked.
        waitFor(() -> parts.getAdapter() != null && parts.getAdapter().getCount() == 4);

        // performItemClick needs no row view here; position 0 is the skills part.
        parts.performItemClick(null, 0, 0);
        ListenSkillsSectionController skills = Robolectric.buildActivity(ListenSkillsSectionController.class, next(main)).setup().get();
        RecyclerView list = skills.findViewById(R.id.listView);
        // Waiting for position 1 means both items are bound, and the click below uses the second
        // row.
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        ListenSkillsSectionsAdapter specials = (ListenSkillsSectionsAdapter) list.getAdapter();
        assertEquals(2, specials.getItems().size());
        assertEquals("时间", specials.getItems().get(0).getSpecialTitle());
        assertEquals("KP01", specials.getItems().get(0).getQuestionList().get(0).getQCode());
        // The second item is the charged one; its test button on the unpaid course starts the
        // order page.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.llQuestionTest).performClick();
        Intent order = next(skills);
        assertEquals(PayOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("K002", order.getStringExtra("BookCode"));

        // Position 2 is a level part, which opens the special section.
        parts.performItemClick(null, 2, 2);
        SpecialSectionController levels = Robolectric.buildActivity(SpecialSectionController.class, next(main)).setup().get();
        RecyclerView[] page = new RecyclerView[1];
        waitFor(() -> (page[0] = pageList(levels)) != null && page[0].findViewHolderForAdapterPosition(0) != null);
        ListenQuestionSectionAdapter papers = (ListenQuestionSectionAdapter) page[0].getAdapter();
        assertEquals(1, papers.getItems().size());
        assertEquals("KP05", papers.getItems().get(0).getQCode());
    }
}
