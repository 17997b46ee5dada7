/*
 * Robolectric tests of the download-record list, run against the test backend that starts once for
 * the class. Each test signs in teacher T0001 and puts a sample record in the local store, either
 * directly or through the presenter's download path. It then opens the list with ModelType 1,
 * waits for the first row and clicks it. The first test builds QuestionActivity from the intent it
 * gets and waits for its pager. The second checks the row's titles and the paper code sent on. The
 * third presses back on the reopened paper and expects the quit dialog.
 */
package com.gardavio.eng100.teacher.pro.mine;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.ixritix.bean.SampleInfo;
import com.gardavio.eng100.ixritix.pro.question.QuestionActivity;
import com.gardavio.eng100.teacher.R;
import com.gardavio.eng100.teacher.TestBackend;
import com.wh.tlbfb.qv.question.QuestionController;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.answer.db.AnswerRecordDao;
import app.answer.db.LocalRecordStore;
import app.practice.presenter.IxriTixPresenter;
import app.ui.dialog.DoubleButtonDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** 下载记录: a downloaded paper's record reopens the paper. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRecordActivityTest {

    /**
     * The backend starts once before any test in the class, and every sign-in and network call in
     * these tests goes to it.
     */
    @BeforeClass
    public static void backend() throws Exception {
        TestBackend.start();
    }

    @Test
    public void recordReopensItsPaper() throws Exception {
        // Sign-in comes first so that the saved record and the list's query both belong to T0001.
        TestBackend.signIn("T0001");
        // the record a paper's download keeps (IxriTixPresenter.requestQuestionData)
        new LocalRecordStore(RuntimeEnvironment.getApplication()).saveSampleWithAudio("P001", "T0001", "2", "B001", "1", "", "");
        // The list is opened with the ModelType extra set to 1, as in every test here.
        Intent records = new Intent(RuntimeEnvironment.getApplication(), DownloadRecordActivity.class).putExtra("ModelType", 1);
        DownloadRecordActivity list = Robolectric.buildActivity(DownloadRecordActivity.class, records).setup().visible().get();
        // Rows arrive asynchronously, so the test polls for up to ten seconds for a first child;
        // clicking before then would hit a null child.
        TestBackend.waitFor(() -> list.recordRecyclerView.getChildCount() > 0, 10_000);
        list.recordRecyclerView.getChildAt(0).performClick();

        // The click only records the start with Robolectric, so the test builds QuestionActivity
        // itself from that intent to see the paper load.
        Intent paper = shadowOf(list).getNextStartedActivity();
        assertEquals(QuestionActivity.class.getName(), paper.getComponent().getClassName());
        QuestionActivity question = Robolectric.buildActivity(QuestionActivity.class, paper).setup().visible().get();
        // The test takes a non-null pager adapter as the sign that the paper's content arrived.
        TestBackend.waitFor(() -> question.viewPager.getAdapter() != null, 10_000);
        assertNotNull(question.viewPager.getAdapter());
    }

    @Test
    public void versionTwoRecordNamesAndReopensItsPaper() throws Exception {
        TestBackend.signIn("T0001");
        // A version-2 paper is built by hand: code P005 in book B001, with the title the list row
        // must show later.
        SampleInfo.TableBean p005 = new SampleInfo.TableBean();
        p005.setQCode("P005");
        p005.setBookCode("B001");
        p005.setVersion("2");
        p005.setTitleText("Unit 2 听力综合训练");
        // the download 练习 starts for a version-2 paper (SampleDownloadDialog)
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The host activity only supplies a context; the presenter fetches P005 for T0001 and
        // writes the record itself, so the list reads what a real download leaves.
        new IxriTixPresenter(host).requestQuestionData(null, 0, null, "T0001", "2", "八年级上册同步听说", p005, "");
        // The download writes on its own schedule, so the DAO is polled until T0001 has a record
        // before the list is opened.
        TestBackend.waitFor(() -> !new AnswerRecordDao(host).listSampleRecords("T0001").isEmpty(), 10_000);
        Intent records = new Intent(RuntimeEnvironment.getApplication(), DownloadRecordActivity.class).putExtra("ModelType", 1);
        DownloadRecordActivity list = Robolectric.buildActivity(DownloadRecordActivity.class, records).setup().visible().get();
        TestBackend.waitFor(() -> list.recordRecyclerView.getChildCount() > 0, 10_000);
        View row = list.recordRecyclerView.getChildAt(0);
        // Both the paper title and the book name handed to the presenter must reach the row.
        assertEquals("Unit 2 听力综合训练", ((TextView) row.findViewById(R.id.tvQTitle)).getText().toString());
        assertEquals("八年级上册同步听说", ((TextView) row.findViewById(R.id.tvBookTitle)).getText().toString());
        row.performClick();

        // The next start is fetched with TestBackend.nextStarted for QuestionController, with up
        // to five seconds of waiting, and the row's paper code must arrive as qPCode.
        Intent paper = TestBackend.nextStarted(QuestionController.class, done -> TestBackend.waitFor(done, 5000));
        assertEquals("P005", paper.getStringExtra("qPCode"));
    }

    @Test
    public void backOnAReopenedPaperAsksBeforeLeaving() throws Exception {
        TestBackend.signIn("T0001");
        new LocalRecordStore(RuntimeEnvironment.getApplication()).saveSampleWithAudio("P001", "T0001", "2", "B001", "1", "", "");
        Intent records = new Intent(RuntimeEnvironment.getApplication(), DownloadRecordActivity.class).putExtra("ModelType", 1);
        DownloadRecordActivity list = Robolectric.buildActivity(DownloadRecordActivity.class, records).setup().visible().get();
        TestBackend.waitFor(() -> list.recordRecyclerView.getChildCount() > 0, 10_000);
        list.recordRecyclerView.getChildAt(0).performClick();
        Intent paper = shadowOf(list).getNextStartedActivity();
        QuestionActivity question = Robolectric.buildActivity(QuestionActivity.class, paper).setup().visible().get();
        TestBackend.waitFor(() -> question.viewPager.getAdapter() != null, 10_000);
        // Idling the main looper after back lets the dialog fragment's transaction run before the
        // lookup by tag.
        question.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DoubleButtonDialog dialog = (DoubleButtonDialog) question.getSupportFragmentManager().findFragmentByTag("backwindowdialog");
        assertNotNull(dialog);
        assertEquals("确定要退出吗？", dialog.contentView.getText().toString());
    }
}
