package com.gardavio.eng100.teacher.pro.mine;

import android.content.Intent;
import android.view.View;

import com.gardavio.eng100.ixritix.pro.question.QuestionActivity;
import com.gardavio.eng100.teacher.TestBackend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.answer.db.LocalRecordStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** 下载记录: a downloaded paper's record reopens the paper. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRecordActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        TestBackend.start();
    }

    @Test
    public void recordReopensItsPaper() throws Exception {
        TestBackend.signIn("T0001");
        // the record a paper's download keeps (IxriTixPresenter.requestQuestionData)
        new LocalRecordStore(RuntimeEnvironment.getApplication()).saveSampleWithAudio("P001", "T0001", "2", "B001", "1", "", "");
        Intent records = new Intent(RuntimeEnvironment.getApplication(), DownloadRecordActivity.class).putExtra("ModelType", 1);
        DownloadRecordActivity list = Robolectric.buildActivity(DownloadRecordActivity.class, records).setup().visible().get();
        TestBackend.waitFor(() -> list.recordRecyclerView.getChildCount() > 0, 10_000);
        list.recordRecyclerView.getChildAt(0).performClick();

        Intent paper = shadowOf(list).getNextStartedActivity();
        assertEquals(QuestionActivity.class.getName(), paper.getComponent().getClassName());
        QuestionActivity question = Robolectric.buildActivity(QuestionActivity.class, paper).setup().visible().get();
        TestBackend.waitFor(() -> question.viewPager.getAdapter() != null, 10_000);
        assertNotNull(question.viewPager.getAdapter());
    }
}
