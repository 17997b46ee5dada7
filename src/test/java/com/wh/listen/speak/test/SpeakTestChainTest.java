/*
 * Drives the listen-and-speak screens end to end against the test backend, with Robolectric's main
 * looper advanced by hand. The helpers log in, pick a book's row from the book list and follow
 * each started activity intent to the next screen. Each recyclable row is given a fixed layout so
 * that its views exist. One test checks that a paid paper is refused. The other follows a free
 * paper through answering and background scoring, the result page, a review and a second attempt.
 * Along the way it checks the local answer record and the server's oralanswers.json at each step.
 */
package com.wh.listen.speak.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.gardavio.eng100.base.app.App;
import com.gardavio.eng100.teacher.StartDriver;
import com.gardavio.eng100.teacher.TestBackend;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wh.listen.speak.test.bean.BookData;
import com.wh.tlbfb.qv.ui.DialogPromptWindow;
import com.wh.tlbfb.qv.ui.GridSheetLayout;
import com.wh.tlbfb.qv.ui.OralExpressionReviewLayout;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.answer.db.AnswerRecordDao;
import app.booklist.adapter.BookListAdapter;
import app.db.update.model.AnswerRecord;
import app.exam.model.SheetSection;
import app.mine.MineJobsTest;
import app.quiz.adapter.QuestionPagerAdapter;
import app.ui.base.QuestionPagerFragment;
import app.util.DateUtil;
import app.util.TextFormatUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The speak test on the server's free book B004: book list → papers → download → first page → answer (two timed
 * recordings) → submit page → the background scoring service submits the scored answer → first page → result → a card's
 * review → 重新答题, scored again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartDriver.DeviceMediaRetriever.class)
public class SpeakTestChainTest {

    @Before
    public void backend() throws Exception {
        // Runs before every test, so each test starts with the backend up.
        TestBackend.start();
    }

    /**
     * Each round sleeps 10 ms of real time, for background threads, and advances the main looper
     * by 50 ms of clock time. After 3000 rounds it returns without failing, so every caller
     * asserts the condition afterwards.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The next activity the app started of that type (others it started meanwhile are passed over). */
    private static Intent nextStarted(Class<?> type) throws Exception {
        // Hands this class's looper-driving wait to TestBackend, which uses it while looking for
        // the started intent.
        return TestBackend.nextStarted(type, SpeakTestChainTest::waitFor);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() drives the activity through create, start and resume, so its views are inflated
        // and its loading has begun.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static View row(RecyclerView list, int position) throws Exception {
        // The adapter is set and filled asynchronously, so the wait requires more than position
        // items before any holder is asked for.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        // Without measure and layout the RecyclerView binds no view holders, and
        // findViewHolderForAdapterPosition would return null. The 720×1280 size gives the rows
        // room to lay out.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void clickRow(RecyclerView list, int position, int id) throws Exception {
        View row = row(list, position);
        (id == 0 ? row : row.findViewById(id)).performClick();
    }

    /** The book list's row of that book, clicked: the papers' screen it opens. */
    private static Intent papersOf(String bookCode) throws Exception {
        // Logs in through MineJobsTest before the book list opens.
        MineJobsTest.login();
        ListenSpeakBookController books = open(ListenSpeakBookController.class, new Intent());
        RecyclerView bookList = books.findViewById(R.id.recyclerView);
        waitFor(() -> bookList.getAdapter() != null && bookList.getAdapter().getItemCount() > 0);
        // If no row matches, the index stays -1; with duplicates, the last matching row wins.
        int row = -1;
        for (int i = 0; i < bookList.getAdapter().getItemCount(); i++) {
            if (bookCode.equals(((BookData) ((BookListAdapter) bookList.getAdapter()).getItems().get(i)).getBookCode())) row = i;
        }
        // The click goes to the row's consContainer child, not to the row itself.
        clickRow(bookList, row, R.id.consContainer);
        return nextStarted(ListenSpeakSampleController.class);
    }

    @Test
    public void aRefusedPaidPaperShowsTheServersMessageAndClosesTheDownload() throws Exception {
        // B007 is a paid book; its paper list is opened from the real click on the book list.
        ActivityController<ListenSpeakSampleController> samples = Robolectric.buildActivity(ListenSpeakSampleController.class, papersOf("B007")).setup();
        clickRow(samples.get().findViewById(R.id.recyclerView), 1, R.id.tvPractice);
        // Waits until the latest toast carries the server's refusal text.
        waitFor(() -> "请先购买《听说考试冲刺》".equals(ShadowToast.getTextOfLatestToast()));
        // The dialog's state is read before teardown, because destroying the activity could
        // dismiss it.
        boolean downloadShown = ShadowDialog.getLatestDialog().isShowing();
        // the list leaves the app-wide EventBus before the next test posts to it
        samples.pause().stop().destroy();
        // The assertions come after the teardown, so a failure still leaves the list unregistered
        // from the EventBus.
        assertEquals("请先购买《听说考试冲刺》", ShadowToast.getTextOfLatestToast());
        assertFalse(downloadShown);
    }

    @Test
    public void theWholeSpeakTestRuns() throws Exception {
        // The same intent is reused below to reopen the paper list at later stages.
        Intent sampleList = papersOf("B004");
        ListenSpeakSampleController samples = open(ListenSpeakSampleController.class, sampleList);
        RecyclerView paperList = samples.findViewById(R.id.recyclerView);
        // Position 1 of the paper list is the paper this test answers, identified later by its
        // code P004.
        clickRow(paperList, 1, R.id.tvPractice);

        ListenSpeakFirstController first = open(ListenSpeakFirstController.class, nextStarted(ListenSpeakFirstController.class));
        TextView parts = first.findViewById(R.id.tvAllPart);
        // The part count loads asynchronously; this paper has 2 parts.
        waitFor(() -> parts.getText().toString().contains("2"));
        first.findViewById(R.id.btnComeOn).performClick();

        // the answer page runs both timed recordings itself, then hands them to the scoring service and opens the submit page
        open(ListenSpeakController.class, nextStarted(ListenSpeakController.class));
        // isUpload true tells the submit page that an upload was started.
        Intent last = nextStarted(ListenSpeakLastController.class);
        assertEquals(true, last.getBooleanExtra("isUpload", false));
        open(ListenSpeakLastController.class, last);

        // The scoring service the answer page started scores both recordings and submits them: the server keeps the answer,
        // with both recordings, as scored, and the local record is cleared.
        AnswerRecordDao local = new AnswerRecordDao(App.getInstance());
        // Right after the submit page opens, the answer still lives only on the device, under
        // paper code P004.
        AnswerRecord waiting = local.findAnswerRecord("T0001", null, "P004", null, null, null);
        assertNotNull(waiting);
        // Listed meanwhile, the paper's row shows the answer kept on the device as unsubmitted, with the time it was taken.
        View waitingRow = row(open(ListenSpeakSampleController.class, sampleList).findViewById(R.id.recyclerView), 1);
        TextView waitingDate = waitingRow.findViewById(R.id.tvAnsweredDate);
        waitFor(() -> waitingDate.getText().length() > 0);
        assertEquals(DateUtil.formatChineseDate(waiting.getAnswerDate()), waitingDate.getText().toString());
        assertEquals("未提交", ((TextView) waitingRow.findViewById(R.id.tvSamplePrompt)).getText().toString());
        assertEquals(View.VISIBLE, waitingRow.findViewById(R.id.llSampleDate).getVisibility());
        // Robolectric only records the start request, so the service is built by hand from the
        // intent the answer page sent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ListenSpeakService.class.getName(), started.getComponent().getClassName());
        ServiceController<ListenSpeakService> service = Robolectric.buildService(ListenSpeakService.class, started).create().startCommand(0, 1);
        // The local record disappears only after the service has scored and submitted the answer.
        waitFor(() -> local.findAnswerRecord("T0001", null, "P004", null, null, null) == null);
        assertNull(local.findAnswerRecord("T0001", null, "P004", null, null, null));
        service.destroy();
        JsonObject answer = kept("P004");
        assertEquals(String.valueOf(answer), "1", answer.get("DataStatus").getAsString());
        String info = TextFormatUtil.urlDecode(answer.get("AnswerInfo").getAsString());
        // Counts the recording names in the decoded AnswerInfo: two matches split the text into
        // three pieces. This holds as long as some text follows the last match, since split drops
        // trailing empty pieces.
        assertEquals(info, 2, info.split("P004F\\d\\.mp3").length - 1);

        // The paper's first page, opened again from the list, shows the score and opens the result page.
        paperList = open(ListenSpeakSampleController.class, sampleList).findViewById(R.id.recyclerView);
        // The current dialog is captured so that the check below can tell whether the click opened
        // a new one.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        clickRow(paperList, 1, R.id.tvPractice);
        // the downloaded paper opens at once, without a new download dialog
        assertSame(before, ShadowDialog.getLatestDialog());
        ListenSpeakFirstController scored = open(ListenSpeakFirstController.class, nextStarted(ListenSpeakFirstController.class));
        // On a scored paper, tvActionCheck opens the result page.
        scored.findViewById(R.id.tvActionCheck).performClick();
        ListenSpeakResultController resultPage = open(ListenSpeakResultController.class, nextStarted(ListenSpeakResultController.class));
        TextView mark = resultPage.findViewById(R.id.tvMark);
        waitFor(() -> mark.getText().length() > 0);
        // The shown mark is parsed from text, so it is compared within 0.01.
        assertEquals(answer.get("UserMark").getAsDouble(), Double.parseDouble(mark.getText().toString()), 0.01);
        // Each section's card shows the marks of its questions, which add up to the answer's mark.
        GridSheetLayout sheet = resultPage.findViewById(R.id.gridSheetLayout);
        // The section cards fill in asynchronously; the paper has two sections.
        waitFor(() -> sheet.getSheetSectionList().size() == 2);
        assertEquals(2, sheet.getSheetSectionList().size());
        double sum = 0;
        for (SheetSection section : sheet.getSheetSectionList()) sum += section.getMark();
        assertEquals(answer.get("UserMark").getAsDouble(), sum, 0.01);

        // The second section's card opens the paper in review at that question, showing its kept recording, and records
        // and submits nothing.
        AdapterView<?> secondCard = ((ViewGroup) sheet.getChildAt(0)).getChildAt(1).findViewById(R.id.sectionSheetView);
        // An item click on position 0 opens the review at that card's first question.
        secondCard.performItemClick(secondCard.getAdapter().getView(0, null, secondCard), 0, 0);
        ListenSpeakController review = open(ListenSpeakController.class, nextStarted(ListenSpeakController.class));
        ViewPager pager = review.findViewById(R.id.pagerContainer);
        // A one-element array lets the wait's lambda keep the fragment it found.
        QuestionPagerFragment[] shown = new QuestionPagerFragment[1];
        // Waits until the adapter exists and the fragment of the current page has built its
        // question view.
        waitFor(() -> pager.getAdapter() != null && (shown[0] = (QuestionPagerFragment) ((QuestionPagerAdapter) pager.getAdapter())
                .getItem(pager.getCurrentItem())).getCurrentQuestionView() != null);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(shown[0].getCurrentQuestionView() instanceof OralExpressionReviewLayout);
        // The outer AnswerInfo is parsed as JSON directly. Its inner AnswerInfo field is
        // URL-decoded and then parsed to reach the answer sheet.
        JsonObject sheetInfo = JsonParser.parseString(TextFormatUtil.urlDecode(JsonParser.parseString(answer.get("AnswerInfo").getAsString())
                .getAsJsonObject().get("AnswerInfo").getAsString())).getAsJsonObject();
        // The second topic's first answer must carry the same UserContent (the kept recording) as
        // the review page shows.
        assertEquals(sheetInfo.getAsJsonArray("TopicList").get(1).getAsJsonObject().getAsJsonArray("QuestionList").get(0).getAsJsonObject()
                        .getAsJsonArray("Answers").get(0).getAsJsonObject().get("UserContent").getAsString(),
                shown[0].getCurrentQuestionView().getQuestionViewEntry().getQuestionEntries().get(0).getAnswerEntries().get(0).getUserContent());
        // its recording, played from the server, shows its row
        assertEquals(View.VISIBLE, shown[0].getCurrentQuestionView().findViewById(R.id.playSelfRecord).getVisibility());
        review.findViewById(R.id.cons_toolbar_Back).performClick();
        // Leaving the review must not create a local record or resubmit: the server's AnswerDate
        // stays the same.
        assertNull(local.findAnswerRecord("T0001", null, "P004", null, null, null));
        assertEquals(answer.get("AnswerDate"), kept("P004").get("AnswerDate"));

        // 重新答题 on the result page runs a new attempt, which the scoring service scores and submits.
        resultPage.findViewById(R.id.tvActionLeft).performClick();
        DialogPromptWindow[] prompt = new DialogPromptWindow[1];
        // The confirmation prompt is a fragment added asynchronously under the tag
        // dialogPromptWindow.
        waitFor(() -> (prompt[0] = (DialogPromptWindow) resultPage.getSupportFragmentManager().findFragmentByTag("dialogPromptWindow")) != null);
        // The prompt's right button confirms the new attempt.
        prompt[0].getDialog().findViewById(R.id.tvActionRight).performClick();
        open(ListenSpeakController.class, nextStarted(ListenSpeakController.class));
        open(ListenSpeakLastController.class, nextStarted(ListenSpeakLastController.class));
        // The new attempt is again saved locally before scoring.
        assertNotNull(local.findAnswerRecord("T0001", null, "P004", null, null, null));
        // The service is started again from the intent captured after the first attempt.
        ServiceController<ListenSpeakService> rescoring = Robolectric.buildService(ListenSpeakService.class, started).create().startCommand(0, 1);
        waitFor(() -> local.findAnswerRecord("T0001", null, "P004", null, null, null) == null);
        assertNull(local.findAnswerRecord("T0001", null, "P004", null, null, null));
        rescoring.destroy();
        assertEquals("1", kept("P004").get("DataStatus").getAsString());
        View redoneRow = row(open(ListenSpeakSampleController.class, sampleList).findViewById(R.id.recyclerView), 1);
        // Once rescored, the paper's row shows its score, and its 未提交 prompt is hidden.
        waitFor(() -> redoneRow.findViewById(R.id.tvScore).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, redoneRow.findViewById(R.id.tvSamplePrompt).getVisibility());
    }

    /**
     * Reads the whole of oralanswers.json and returns the last entry whose QCode matches. It
     * returns null if the file cannot be read or no entry matches.
     */
    private static JsonObject kept(String question) {
        JsonObject kept = null;
        String all;
        try {
            all = new String(Files.readAllBytes(new File(TestBackend.dataDir(), "oralanswers.json").toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return null;
        }
        for (JsonElement e : JsonParser.parseString(all).getAsJsonArray()) {
            if (question.equals(e.getAsJsonObject().get("QCode").getAsString())) kept = e.getAsJsonObject();
        }
        return kept;
    }
}
