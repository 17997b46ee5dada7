package com.gardavio.eng100.ixritix.pro.sample;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.ixritix.R;
import com.gardavio.eng100.ixritix.pro.book.BookListActivity;
import com.gardavio.eng100.ixritix.pro.common.CommonQuestionActivity;
import com.gardavio.eng100.ixritix.bean.QuestionInfo;
import com.gardavio.eng100.ixritix.bean.SampleQuestionInfo;
import com.gardavio.eng100.ixritix.pro.question.QuestionNewRealModelActivity;
import com.gardavio.eng100.ixritix.pro.question.QuestionRealModelActivity;
import com.gardavio.eng100.ixritix.pro.question.QuestionResultDetailActivity;
import com.gardavio.eng100.ixritix.pro.question.QuestionV1Activity;
import com.gardavio.eng100.base.app.App;
import com.gardavio.eng100.teacher.TestBackend;
import com.gardavio.eng100.teacher.pro.main.view.MainActivity;
import com.wh.tlbfb.qv.question.QuestionController;
import com.wh.tlbfb.qv.question.QuestionResultController;
import com.wh.tlbfb.qv.ui.TableLayout;
import app.listen.request.QuestionViewModel;
import android.widget.TextView;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A book opened from the book list shows its papers, asked for by book code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class SampleTestActivityTest {

    /** Each test gets a fresh event bus, as a new app process would: paper lists that earlier tests left open stay
     *  subscribed to the old one and would reload on another test's download. */
    @Before
    public void freshEventBus() throws Exception {
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** The home tile 高考真题 lists the free sample papers (book type 1) the server keeps, as their own rows. */
    @Test
    public void freeSamplesOpenFromTheHomeTile() throws Exception {
        TestBackend.start();
        TestBackend.signIn("T0001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        TestBackend.waitFor(() -> main.findViewById(com.gardavio.eng100.teacher.R.id.rlZT) != null, 10_000);
        main.findViewById(com.gardavio.eng100.teacher.R.id.rlZT).performClick();
        Intent tile = shadowOf(main).getNextStartedActivity();
        assertEquals(SampleTestActivity.class.getName(), tile.getComponent().getClassName());
        SampleTestActivity samples = Robolectric.buildActivity(SampleTestActivity.class, tile).setup().visible().get();
        RecyclerView list = samples.findViewById(R.id.sample_list_view);
        TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2 && list.getChildCount() > 0, 10_000);
        assertEquals("2024 全国卷 听力第一节", ((TextView) list.getChildAt(0).findViewById(R.id.tv_sample_title)).getText().toString());
        list.scrollToPosition(1);
        TestBackend.waitFor(() -> list.findViewHolderForAdapterPosition(1) != null, 5000);
        TextView second = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_sample_title);
        assertEquals("2024 全国卷 听力第二节", second.getText().toString());

        // answered, a sample (downloaded alone) opens each section with its opening from the paper's own folder
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        paperRow(samples, 0, "2024 全国卷 听力第一节").findViewById(R.id.tvAnswer).performClick();
        download(samples);
        QuestionRealModelActivity exam = Robolectric.buildActivity(QuestionRealModelActivity.class, shadowOf(samples).getNextStartedActivity()).setup().visible().get();
        androidx.viewpager2.widget.ViewPager2 pager = exam.findViewById(R.id.topic_pager);
        TestBackend.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getItemCount() == 9, 10_000);
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        StringBuilder openings = new StringBuilder();
        for (int page : new int[]{0, 6}) {
            pager.setCurrentItem(page, false);
            TestBackend.waitFor(() -> pages.findViewHolderForAdapterPosition(page) != null
                    && pages.findViewHolderForAdapterPosition(page).itemView.findViewById(R.id.tvTopicTitle) != null, 5000);
            openings.append(((TextView) pages.findViewHolderForAdapterPosition(page).itemView.findViewById(R.id.tvTopicTitle)).getText()).append('|');
        }
        assertTrue(openings.toString(), openings.toString().startsWith("第一节") && openings.toString().contains("|第二节"));
    }


    /** A version-1 paper of a book, downloaded from the book's list, opens for practice and plays its topic's audio; a card
     *  event without its card turns the paper to that page. */
    @Test
    public void downloadedPaperPracticePlaysItsAudio() throws Exception {
        TestBackend.start();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // as on a device, a call in a state the player can't take goes to the error state
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        SampleTestActivity samples = firstBooksPapers();
        RecyclerView list = samples.findViewById(R.id.sample_list_view);
        TestBackend.waitFor(() -> list.findViewHolderForAdapterPosition(1) != null, 10_000);
        assertEquals("Unit 1 短对话理解", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_sample_title)).getText().toString());
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvPractice).performClick();
        download(samples);
        Intent practice = shadowOf(samples).getNextStartedActivity();
        assertEquals(QuestionV1Activity.class.getName(), practice.getComponent().getClassName());
        QuestionV1Activity question = Robolectric.buildActivity(QuestionV1Activity.class, practice).setup().visible().get();
        TestBackend.waitFor(() -> question.findViewById(R.id.topic_pager) != null && ((androidx.viewpager2.widget.ViewPager2) question.findViewById(R.id.topic_pager)).getAdapter() != null, 10_000);
        question.findViewById(R.id.imageButton).performClick();
        Field player = QuestionV1Activity.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        TestBackend.waitFor(() -> {
            try {
                return ((com.pili.pldroid.player.PLMediaPlayer) player.get(question)).isPlaying();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }, 10_000);
        assertTrue(((com.pili.pldroid.player.PLMediaPlayer) player.get(question)).isPlaying());
        // as back sends it while a record's card is looked at: no card to remove, the page and the card window shown
        org.greenrobot.eventbus.EventBus.getDefault().post(new com.gardavio.eng100.base.bean.eventbus.EventBusAction1());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, question.findViewById(R.id.llQCardWindow).getVisibility());

        // opened again, the downloaded paper (the book's and the paper's hash kept with the download) asks for no new download
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvPractice).performClick();
        TestBackend.waitFor(() -> shadowOf(samples).peekNextStartedActivity() != null, 10_000);
        assertEquals(QuestionV1Activity.class.getName(), shadowOf(samples).getNextStartedActivity().getComponent().getClassName());
    }
    /** The real-exam paper answered in test mode (one question left out) shows its result; a wrong question's type opens
     *  similar questions, whose answer reaches the server. Its recording played out (after the screen went off and on), it
     *  keeps the screen awake no more, and a phone call's end plays it no more. */
    @Test
    public void testModeResultLeadsToSimilarQuestions() throws Exception {
        TestBackend.start();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        java.util.concurrent.atomic.AtomicInteger players = new java.util.concurrent.atomic.AtomicInteger();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.incrementAndGet());
        SampleTestActivity samples = firstBooksPapers();
        paperRow(samples, 4, "Unit 2 真题模拟").findViewById(R.id.tvAnswer).performClick();
        download(samples);
        QuestionRealModelActivity exam = Robolectric.buildActivity(QuestionRealModelActivity.class, shadowOf(samples).getNextStartedActivity()).setup().visible().get();
        androidx.viewpager2.widget.ViewPager2 pager = exam.findViewById(R.id.topic_pager);
        TestBackend.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getItemCount() == 9, 10_000);
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        exam.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        exam.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));   // the paper's recording plays out
        Field lock = app.util.WakeLockUtil.class.getDeclaredField("wakeLock");
        lock.setAccessible(true);
        assertFalse(((android.os.PowerManager.WakeLock) lock.get(null)).isHeld());
        int played = players.get();
        exam.sendBroadcast(new Intent(android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED)   // a call ends: the phone is idle
                .putExtra(android.telephony.TelephonyManager.EXTRA_STATE, android.telephony.TelephonyManager.EXTRA_STATE_IDLE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(played, players.get());
        // section two's opening (page 6) reads its text from the book package's common/Section_Two_Begin.txt
        pager.setCurrentItem(6, false);
        TestBackend.waitFor(() -> pages.findViewHolderForAdapterPosition(6) != null
                && pages.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.tvTopicTitle) != null, 5000);
        assertTrue(((TextView) pages.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.tvTopicTitle)).getText().toString().startsWith("第二节"));
        // pages 1-5 are section one's topics, 7 section two's (0 and 6 the sections' openings); topic E (page 5) left out
        for (int page : new int[]{1, 2, 3, 4, 7, 8}) {
            pager.setCurrentItem(page, false);
            TestBackend.waitFor(() -> pages.findViewHolderForAdapterPosition(page) != null, 5000);
            android.view.View shown = pages.findViewHolderForAdapterPosition(page).itemView;
            if (page == 8) {   // the answer sheet: one card a question of the paper (the openings' copies left out)
                android.widget.GridView sheet = shown.findViewById(R.id.sheetGridView);
                TestBackend.waitFor(() -> sheet.getAdapter() != null, 5000);
                assertEquals(6, sheet.getAdapter().getCount());
            }
            shown.findViewById(page == 8 ? R.id.submitResult : R.id.ll_optionA).performClick();
        }
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvActionLeft) != null, 5000);
        assertEquals("你还有1道题没有答，是否要提交？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogContent)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tvActionLeft).performClick();
        TestBackend.waitFor(() -> shadowOf(exam).peekNextStartedActivity() != null, 10_000);
        QuestionResultDetailActivity result = Robolectric.buildActivity(QuestionResultDetailActivity.class, shadowOf(exam).getNextStartedActivity()).setup().visible().get();
        android.widget.ListView wrong = result.findViewById(R.id.wrongQuestionListView);
        TestBackend.waitFor(() -> wrong.getAdapter() != null && wrong.getChildCount() == 4, 10_000);
        // A (Coffee), B (To the school) and D (Rainy) are wrong, E unanswered: C and section two's question right
        assertEquals("3", ((TextView) result.findViewById(R.id.tvMark)).getText().toString());
        assertEquals("地点", ((TextView) wrong.getChildAt(1).findViewById(R.id.tvTestPointTitle)).getText().toString());
        wrong.getChildAt(1).findViewById(R.id.btnCommonQuestion).performClick();
        CommonQuestionActivity similar = Robolectric.buildActivity(CommonQuestionActivity.class, TestBackend.nextStarted(CommonQuestionActivity.class,
                done -> TestBackend.waitFor(done, 5000))).setup().visible().get();
        RecyclerView questions = similar.findViewById(R.id.questionListView);
        TestBackend.waitFor(() -> questions.getChildCount() > 0, 10_000);
        assertEquals("Where is the book?", ((TextView) questions.getChildAt(0).findViewById(R.id.tv_subject_title)).getText().toString());
        questions.getChildAt(0).findViewById(R.id.ll_optionC).performClick();
        java.io.File answers = new java.io.File(TestBackend.dataDir(), "similaranswers.json");
        TestBackend.waitFor(() -> answers.exists(), 10_000);
        assertTrue(new String(java.nio.file.Files.readAllBytes(answers.toPath()), StandardCharsets.UTF_8).contains("\"RightRate\": \"100.0\""));
    }

    /** The real-exam screens given the paper's tables again (a second result) keep its nine pages, the openings' copies
     *  put in once; the newer screen, moved on to a later page, keeps the tables it shows and that page, and once closed
     *  takes no wake lock when the screen comes on. */
    @Test
    public void realExamTablesGivenAgainKeepTheirPages() throws Exception {
        TestBackend.start();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        TestBackend.signIn("T0001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        TestBackend.waitFor(() -> main.findViewById(com.gardavio.eng100.teacher.R.id.rlZT) != null, 10_000);
        main.findViewById(com.gardavio.eng100.teacher.R.id.rlZT).performClick();
        SampleTestActivity samples = Robolectric.buildActivity(SampleTestActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        paperRow(samples, 1, "2024 全国卷 听力第二节").findViewById(R.id.tvAnswer).performClick();
        download(samples);
        Intent open = shadowOf(samples).getNextStartedActivity();
        QuestionRealModelActivity exam = Robolectric.buildActivity(QuestionRealModelActivity.class, open).setup().visible().get();
        androidx.viewpager2.widget.ViewPager2 pager = exam.findViewById(R.id.topic_pager);
        TestBackend.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getItemCount() == 9, 10_000);
        List<SampleQuestionInfo.TableBean> tables = new ArrayList<>(ViewModelProviders.of(exam).get(QuestionViewModel.class).getTables());
        tables.remove(0);
        tables.remove(5);
        exam.onSampleListLoaded(new ArrayList<>(), tables);
        assertEquals(9, pager.getAdapter().getItemCount());

        org.robolectric.android.controller.ActivityController<QuestionNewRealModelActivity> opened = Robolectric.buildActivity(
                QuestionNewRealModelActivity.class, new Intent(open).setClass(App.getInstance(), QuestionNewRealModelActivity.class)).setup().visible();
        QuestionNewRealModelActivity newer = opened.get();
        androidx.viewpager.widget.ViewPager pages = newer.findViewById(R.id.topic_pager);
        TestBackend.waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 9, 10_000);
        pages.setCurrentItem(2);
        androidx.viewpager.widget.PagerAdapter shown = pages.getAdapter();
        Field info = QuestionNewRealModelActivity.class.getDeclaredField("questionInfo");
        info.setAccessible(true);
        newer.showQuestion((QuestionInfo) info.get(newer));
        TestBackend.waitFor(() -> pages.getAdapter() != shown, 10_000);
        assertEquals(9, pages.getAdapter().getCount());
        assertEquals(2, pages.getCurrentItem());
        opened.pause().stop().destroy();
        App.getInstance().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        Field lock = QuestionNewRealModelActivity.class.getDeclaredField("wakeLock");
        lock.setAccessible(true);
        assertFalse(((android.os.PowerManager.WakeLock) lock.get(newer)).isHeld());
    }

    /** A version-2 paper in practice: its page count shows under the pager; a finger on the table question's second row
     *  makes it the one the answer typed below goes to; submitted, the practice result shows its answer sheet on white,
     *  without the score plate. */
    @Test
    public void versionTwoPracticeAnswersTheTappedTableRow() throws Exception {
        TestBackend.start();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        SampleTestActivity samples = firstBooksPapers();
        paperRow(samples, 3, "Unit 2 听力综合训练").findViewById(R.id.tvPractice).performClick();
        download(samples);
        QuestionController practice = Robolectric.buildActivity(QuestionController.class,
                TestBackend.nextStarted(QuestionController.class, done -> TestBackend.waitFor(done, 5000))).setup().visible().get();
        androidx.viewpager.widget.ViewPager pager = practice.findViewById(R.id.pagerContainer);
        TestBackend.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 7, 10_000);
        TextView count = practice.findViewById(R.id.tvPagerCount);
        int[] at = new int[2];
        count.getLocationOnScreen(at);
        assertEquals("6", count.getText().toString());
        assertTrue(at[1] + " " + count.getHeight(), count.getHeight() > 0 && at[1] + count.getHeight() <= pager.getRootView().getHeight());
        pager.setCurrentItem(4, false);   // section two's table
        TestBackend.waitFor(() -> practice.findViewById(R.id.llQuestionAnswerContainer) != null, 5000);
        android.view.ViewGroup rows = practice.findViewById(R.id.llQuestionAnswerContainer);
        EditText second = rows.getChildAt(1).findViewById(R.id.editAnswer);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent finger = MotionEvent.obtain(0, 0, action, 10, 10, 0);
            second.dispatchTouchEvent(finger);
            finger.recycle();
        }
        View table = rows;
        while (!(table instanceof TableLayout)) table = (View) table.getParent();
        ((EditText) table.findViewById(R.id.editInputAnswer)).setText("Sunday");
        table.findViewById(R.id.btnResult).performClick();
        assertEquals("Sunday", second.getText().toString());
        assertEquals("", ((EditText) rows.getChildAt(0).findViewById(R.id.editAnswer)).getText().toString());

        pager.setCurrentItem(5, false);
        TestBackend.waitFor(() -> practice.findViewById(R.id.submitResult) != null, 5000);
        practice.findViewById(R.id.submitResult).performClick();
        QuestionResultController result = Robolectric.buildActivity(QuestionResultController.class,
                TestBackend.nextStarted(QuestionResultController.class, done -> TestBackend.waitFor(done, 10_000))).setup().visible().get();
        assertEquals(View.GONE, result.findViewById(R.id.llScorePlate).getVisibility());
        assertEquals(ContextCompat.getColor(result, R.color.white), ((ColorDrawable) result.findViewById(R.id.nestedContainer).getBackground()).getColor());
    }

    /** A paid paper (the second book, 中考听说模拟) in test mode: the book's common audio comes, the paper is refused with
     *  the server's message, and the dialog shows the retry text and its 取消 button. */
    @Test
    public void refusedPaidPaperShowsTheRetryText() throws Exception {
        TestBackend.start();
        SampleTestActivity samples = booksPapers(1);
        paperRow(samples, 1, "中考听说模拟 一").findViewById(R.id.tvAnswer).performClick();
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnActionLeft) != null, 5000);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnActionLeft).performClick();
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvDownload) != null && "下载错误，点击重试"
                .contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDownload)).getText()), 10_000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请先购买《中考听说模拟》", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        TextView retry = ShadowDialog.getLatestDialog().findViewById(R.id.tvDownload);
        TextView cancel = ShadowDialog.getLatestDialog().findViewById(R.id.btnCancelDownload);
        assertTrue(retry.getWidth() + "x" + retry.getHeight(), retry.getWidth() > 0 && retry.getHeight() > 0);
        assertEquals("取消", cancel.getText().toString());
        assertTrue(cancel.getWidth() > 0);
    }

    /** Similar questions: play tapped before the questions have come waits for them, and they still come. */
    @Test
    public void similarQuestionsPlayTappedBeforeTheyLoad() throws Exception {
        TestBackend.start();
        TestBackend.signIn("T0001");
        Intent open = new Intent(App.getInstance(), CommonQuestionActivity.class)
                .putExtra("itemName", "地点").putExtra("questionCode", "P001B01").putExtra("answerCode", "A1");
        CommonQuestionActivity similar = Robolectric.buildActivity(CommonQuestionActivity.class, open).setup().visible().get();
        similar.findViewById(R.id.imageAudioPlay).performClick();
        RecyclerView questions = similar.findViewById(R.id.questionListView);
        TestBackend.waitFor(() -> questions.getChildCount() > 0, 10_000);
        assertEquals("Where will they go today?", ((TextView) questions.getChildAt(0).findViewById(R.id.tv_subject_title)).getText().toString());
    }

    /** Signed in, the home tab's 模拟试题 tile and its first book: the book's paper list. */
    private static SampleTestActivity firstBooksPapers() throws Exception {
        return booksPapers(0);
    }

    /** Signed in, the home tab's 模拟试题 tile and the book at that position: the book's paper list. */
    private static SampleTestActivity booksPapers(int position) throws Exception {
        TestBackend.signIn("T0001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        TestBackend.waitFor(() -> main.findViewById(com.gardavio.eng100.teacher.R.id.rlST) != null, 10_000);
        main.findViewById(com.gardavio.eng100.teacher.R.id.rlST).performClick();
        BookListActivity books = Robolectric.buildActivity(BookListActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        RecyclerView bookList = books.findViewById(R.id.book_list_view);
        TestBackend.waitFor(() -> bookList.findViewHolderForAdapterPosition(position) != null, 10_000);
        bookList.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.consContainer).performClick();
        return Robolectric.buildActivity(SampleTestActivity.class, shadowOf(books).getNextStartedActivity()).setup().visible().get();
    }

    /** The paper list's row at position, scrolled into view, holding the paper of that title. */
    private static View paperRow(SampleTestActivity samples, int position, String title) throws Exception {
        RecyclerView list = samples.findViewById(R.id.sample_list_view);
        TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position, 10_000);
        list.scrollToPosition(position);
        TestBackend.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 5000);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(title, ((TextView) row.findViewById(R.id.tv_sample_title)).getText().toString());
        return row;
    }

    /** The download the list asks for off Wi-Fi, confirmed, until the paper's screen is started. */
    private static void download(SampleTestActivity samples) throws Exception {
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnActionLeft) != null, 5000);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnActionLeft).performClick();
        TestBackend.waitFor(() -> shadowOf(samples).peekNextStartedActivity() != null, 20_000);
    }
}
