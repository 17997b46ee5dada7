/*
 * Robolectric tests of the listening-special screens, run against a fake backend that is started
 * once per class and given Room storage before each test. They call the unit API directly, walk
 * the screens from categories to unit list, download prompt, question pager and result, open a
 * review from hand-built JSON, force a downloaded unit to be fetched again, tap a tab during
 * loading, and split a topic text into lines. Screens are not started by Robolectric, so
 * nextStarted() takes each Intent a screen sent and open() builds the next activity from it. The
 * helpers poll while running the main looper, because network replies come back on worker threads
 * and are posted to it. answerLoadsAndClose() waits until OkGo has no running calls before
 * destroying a screen, so that no reply reaches a later test.
 */
package app.listen.special;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.teacher.TestBackend;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.wh.listen.special.ListenSpecialActivity;
import com.wh.listen.special.ListenSpecialFirstActivity;
import com.wh.listen.special.ListenSpecialQuestionActivity;
import com.wh.listen.special.ListenSpecialResultActivity;
import com.wh.listen.special.ListenSpecialUnitActivity;
import com.wh.listen.special.R;
import com.wh.listen.special.bean.ListenSpecialQuestion;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.listen.special.api.ListenSpecialApi;
import app.mine.MineJobsTest;
import app.util.AppUtils;
import app.util.JsonUtils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A listening unit from the categories screen (which the home tab's hidden listening tile opens): its item, the unit
 * downloaded, a question answered, leaving asked about, the card submitted and the result shown. A listening unit's
 * answer saved through the app's API comes back on the unit list; a second reset is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ListenSpecialJobsTest {

    /**
     * Runs once for the whole class, before any test.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.start();
    }

    @Before
    public void storageWithRoom() {
        // Runs before each test, so every test starts from its own storage.
        TestBackend.storageWithRoom();
    }

    @Test
    public void savedAnswerShowsOnTheUnitAndResetsOnce() throws Exception {
        ListenSpecialApi api = new ListenSpecialApi();
        // One slot for each reply body; callback() sets it to null again each time, so await()
        // waits for the new reply and not the last one.
        String[] body = new String[1];
        api.saveAnswer("t", "LU1", "80", "[]", "T0001", "dev", callback(body));
        // "0000" is the code the save must return for the unit list to show it afterwards.
        assertEquals("0000", JsonUtils.fromJson(await(body), BaseInfo.class).getCode());

        api.getUnits("t", "1", "11", "T0001", "dev", callback(body));
        // The first row of Data.Table is unit LU1, the one saved above with rate "80".
        JSONObject unit = new JSONObject(await(body)).getJSONObject("Data").getJSONArray("Table").getJSONObject(0);
        assertEquals("true", unit.getString("IsAnswered"));
        assertEquals("80", unit.getString("RightRate"));

        api.resetQuestion("t", "LU1", "T0001", "dev", callback(body));
        assertEquals("0000", JsonUtils.fromJson(await(body), BaseInfo.class).getCode());
        // The first reset returns "0000"; a second one on the same unit returns "2009", so a unit
        // can be reset only once after it was answered.
        api.resetQuestion("t", "LU1", "T0001", "dev", callback(body));
        assertEquals("2009", JsonUtils.fromJson(await(body), BaseInfo.class).getCode());
    }

    @Test
    public void aUnitIsDownloadedAnsweredAndItsResultShown() throws Exception {
        MineJobsTest.login();
        // Every media source reports a 1000 ms duration, so the question screen's audio players
        // can prepare without real files.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ListenSpecialActivity cates = Robolectric.buildActivity(ListenSpecialActivity.class).setup().get();
        waitFor(() -> cates.findViewById(R.id.listView) != null);
        row(cates.findViewById(R.id.listView), 0).performClick();
        // The first category opens the unit list for item "11".
        Intent item = nextStarted(ListenSpecialUnitActivity.class);
        assertEquals("11", item.getStringExtra("ItemID"));
        ListenSpecialUnitActivity units = open(ListenSpecialUnitActivity.class, item);
        row(units.findViewById(R.id.listView), 0).findViewById(R.id.consContainer).performClick();
        // off Wi-Fi the app asks first; then the unit is downloaded and unpacked and opens
        dialog(units, "downloadpromptdialog").findViewById(R.id.btnActionLeft).performClick();
        // The question screen is opened from the Intent the download flow started.
        ListenSpecialQuestionActivity answer = open(ListenSpecialQuestionActivity.class, nextStarted(ListenSpecialQuestionActivity.class));
        ViewPager pager = answer.findViewById(R.id.topic_pager);
        waitFor(() -> pager.getAdapter() != null);
        // The jump is made without animation, so the second page is current at once and visible()
        // can find its option B.
        pager.setCurrentItem(1, false);
        waitFor(() -> visible(pager, R.id.ll_optionB) != null);
        visible(pager, R.id.ll_optionB).performClick();
        // Back asks before leaving; the left action of that dialog is pressed, and the test then
        // goes on answering on the same screen.
        answer.onBackPressed();
        assertEquals("确定要退出答题吗？", text(dialog(answer, "backwindowdialog")));
        dialog(answer, "backwindowdialog").findViewById(R.id.tvActionLeft).performClick();
        // The last page of the pager holds the submit button.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        waitFor(() -> visible(pager, R.id.submit_result) != null);
        visible(pager, R.id.submit_result).performClick();
        open(ListenSpecialResultActivity.class, nextStarted(ListenSpecialResultActivity.class));

        // the unit now opens its intro page with the kept rate; a redo resets it and answers again
        ListenSpecialUnitActivity units2 = open(ListenSpecialUnitActivity.class, item);
        RecyclerView unitList = units2.findViewById(R.id.listView);
        // Waits until the first row's score ends in "%", which means the saved answer has come
        // back on the list.
        waitFor(() -> unitList.getChildCount() > 0 && ((android.widget.TextView) unitList.getChildAt(0).findViewById(R.id.tvScore)).getText().toString().endsWith("%"));
        row(unitList, 0).findViewById(R.id.consContainer).performClick();
        ListenSpecialFirstActivity first = open(ListenSpecialFirstActivity.class, nextStarted(ListenSpecialFirstActivity.class));
        // The intro page shows "50", the rate kept from the submission above.
        assertEquals("50", ((android.widget.TextView) first.findViewById(R.id.tvScore)).getText().toString());
        first.findViewById(R.id.btnReQuestion).performClick();
        // The redo button restarts the answering for unit LU1.
        assertEquals("LU1", nextStarted(ListenSpecialQuestionActivity.class).getStringExtra("UnitCode"));
        String[] body = new String[1];
        new ListenSpecialApi().getUnits("t", "1", "11", "T0001", "dev", callback(body));
        // After the redo the unit reads as not answered again.
        assertEquals("false", new JSONObject(await(body)).getJSONObject("Data").getJSONArray("Table").getJSONObject(0).getString("IsAnswered"));
    }

    /**
     * A topic of many questions reviewed from the result page's card: scrolled through, each row's boxes mark its own
     * question's right and wrong options and show the other options' letters, in rows reused from other questions too.
     */
    @Test
    public void aReviewedTopicMarksEachRowForItsOwnQuestion() throws Exception {
        StringBuilder questions = new StringBuilder();
        // Twelve questions: the right letter cycles A, B, C by i % 3; even i choose it, odd i
        // choose the next letter. For example, i = 1 has right B and chosen C, and i = 3 has right
        // A and chosen B.
        for (int i = 0; i < 12; i++) {
            String right = "ABC".substring(i % 3, i % 3 + 1);
            String chosen = i % 2 == 0 ? right : "ABC".substring((i + 1) % 3, (i + 1) % 3 + 1);
            questions.append(i == 0 ? "" : ",").append("{\"QuestionCode\":\"LUXQ").append(i).append("\",\"QuestionText\":\"Question ")
                    .append(i).append("\",\"ItemA\":\"one\",\"ItemB\":\"two\",\"ItemC\":\"three\",\"RightAnswer\":\"").append(right)
                    .append("\",\"UserAnswer\":\"").append(chosen).append("\",\"SortNum\":\"").append(i + 1).append("\"}");
        }
        ListenSpecialQuestion unit = JsonUtils.fromJson("{\"ItemID\":\"11\",\"UnitCode\":\"LUX\",\"UnitName\":\"时间\",\"sectionText\":\"\","
                + "\"TopicList\":[{\"TopicCode\":\"LUXT1\",\"TopicAudio\":\"Topic1.mp3\",\"TopicText\":\"\",\"QuestionList\":[" + questions + "]}]}",
                ListenSpecialQuestion.class);
        // The review is opened straight from these extras, with the unit itself passed as a
        // Parcelable-style extra, so no download is needed.
        Intent review = new Intent().putExtra("ListenSpecialQuestion", unit).putExtra("ItemID", "11").putExtra("UnitCode", "LUX")
                .putExtra("UnitName", "时间").putExtra("WorkID", "").putExtra("Progress", 1).putExtra("ModelType", 2);
        ActivityController<ListenSpecialQuestionActivity> screen = Robolectric.buildActivity(ListenSpecialQuestionActivity.class, review).setup();
        ViewPager pager = screen.get().findViewById(R.id.topic_pager);
        waitFor(() -> visible(pager, R.id.questionView) != null);
        RecyclerView list = (RecyclerView) visible(pager, R.id.questionView);
        // A height of 600 px fits only a few rows, so scrolling must reuse row views for other
        // questions.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 600);
        int[] boxes = {R.id.checkbox_tag_optionA, R.id.checkbox_tag_optionB, R.id.checkbox_tag_optionC};
        int seen = 0;
        // Forty steps of 150 px each are enough to bring every one of the twelve rows on screen.
        for (int step = 0; step < 40; step++) {
            for (int c = 0; c < list.getChildCount(); c++) {
                View row = list.getChildAt(c);
                // The row's adapter position picks the question it must show, so a reused row is
                // checked against its new question.
                ListenSpecialQuestion.TopicListBean.QuestionListBean question = unit.getTopicList().get(0).getQuestionList()
                        .get(list.getChildAdapterPosition(row));
                for (int b = 0; b < 3; b++) {
                    String letter = "ABC".substring(b, b + 1);
                    android.widget.TextView box = row.findViewById(boxes[b]);
                    // A marked box shows no letter. The right option gets ic_correct, a wrong
                    // chosen option gets ic_wrong and the rest keep the normal shape; for i = 1, B
                    // is correct, C is wrong and A shows "A".
                    boolean marked = letter.equals(question.getRightAnswer()) || letter.equals(question.getUserAnswer());
                    assertEquals(question.getSortNum() + " " + letter, marked ? "" : letter, box.getText().toString());
                    assertEquals(question.getSortNum() + " " + letter, letter.equals(question.getRightAnswer()) ? R.drawable.ic_correct
                            : marked ? R.drawable.ic_wrong : R.drawable.shape_question_option_bg_normal,
                            shadowOf(box.getBackground()).getCreatedFromResId());
                }
                // Records the furthest question that has been bound.
                seen = Math.max(seen, list.getChildAdapterPosition(row));
            }
            list.scrollBy(0, 150);
            // After each scroll the list is laid out again, so the newly visible rows are bound
            // before the next check.
            list.layout(0, 0, 720, 600);
        }
        // Position 11 is the last of the twelve questions, so every question was reached.
        assertEquals(11, seen);
        answerLoadsAndClose(screen);
    }

    /** A downloaded unit whose content changed on the server since is offered for download again, not opened as it was. */
    @Test
    public void aDownloadedUnitChangedOnTheServerIsDownloadedAgain() throws Exception {
        MineJobsTest.login();
        Intent item = new Intent().putExtra("CateID", "1").putExtra("ItemID", "11").putExtra("ItemName", "时间");
        ActivityController<ListenSpecialUnitActivity> screen = Robolectric.buildActivity(ListenSpecialUnitActivity.class, item).setup();
        // The second unit, LU3, is downloaded through the prompt's left action and opens.
        row(screen.get().findViewById(R.id.listView), 1).findViewById(R.id.consContainer).performClick();
        dialog(screen.get(), "downloadpromptdialog").findViewById(R.id.btnActionLeft).performClick();
        nextStarted(ListenSpecialQuestionActivity.class);
        // just downloaded, it reads as downloaded
        assertEquals("未练习", ((android.widget.TextView) row(screen.get().findViewById(R.id.listView), 1).findViewById(R.id.tvScore)).getText().toString());
        // The screen is destroyed so that a fresh one reads the download state again.
        screen.pause().stop().destroy();
        // the download holds the content's hash of that time; the server's unit has changed since
        com.lzy.okserver.OkDownload.getInstance().getTask("T0001LU3").progress.extra3 = "0";

        screen = Robolectric.buildActivity(ListenSpecialUnitActivity.class, item).setup();
        RecyclerView units = screen.get().findViewById(R.id.listView);
        View unit = row(units, 1);
        // The changed unit shows the download prompt instead of a score.
        assertEquals(View.VISIBLE, unit.findViewById(R.id.tvDownloadPrompt).getVisibility());
        assertEquals(View.GONE, unit.findViewById(R.id.tvScore).getVisibility());
        unit.findViewById(R.id.consContainer).performClick();
        // This time the prompt is answered with its right action, and the test then drains the
        // loads it started.
        dialog(screen.get(), "downloadpromptdialog").findViewById(R.id.btnActionRight).performClick();

        answerLoadsAndClose(screen);
    }

    /** A tab tapped while the categories are still loading is selected. */
    @Test
    public void aTabTappedBeforeTheCategoriesLoadIsSelected() throws Exception {
        // setup() starts the category loads; the tab is tapped before their replies arrive.
        ActivityController<ListenSpecialActivity> screen = Robolectric.buildActivity(ListenSpecialActivity.class).setup();
        ListenSpecialActivity cates = screen.get();
        cates.findViewById(R.id.llBranoViaTwo).performClick();
        // The tapped tab's title turns white, the selected colour.
        assertEquals(AppUtils.getColor(R.color.white), ((android.widget.TextView) cates.findViewById(R.id.tvBranoViaTitleTwo)).getCurrentTextColor());

        // the loads it started are answered here and the screen goes with this test, so that no answer reaches the next one
        answerLoadsAndClose(screen);
    }

    /**
     * Repeats until OkHttp has no running calls: it runs the looper, waits up to 5 s for the calls
     * to end, then runs the looper again so their posted callbacks run; a callback that starts a
     * new call sends the loop round again.
     */
    private static void answerLoadsAndClose(ActivityController<?> screen) throws Exception {
        okhttp3.Dispatcher calls = com.lzy.okgo.OkGo.getInstance().getOkHttpClient().dispatcher();
        do {
            shadowOf(Looper.getMainLooper()).idle();
            TestBackend.waitFor(() -> calls.runningCallsCount() == 0, 5000);
            shadowOf(Looper.getMainLooper()).idle();
        } while (calls.runningCallsCount() > 0);
        screen.pause().stop().destroy();
    }

    /**
     * At most 3000 rounds of a 10 ms sleep plus 50 ms of looper time, so about 30 s of real time.
     * It returns quietly when time runs out, and the caller's next step then fails.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static Intent nextStarted(Class<?> type) throws Exception {
        // This class's own waitFor is passed as the way to wait for the activity to be started.
        return TestBackend.nextStarted(type, ListenSpecialJobsTest::waitFor);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Waits until the adapter has that position, then measures and lays out the list at 720 x
     * 1280, so that a view holder exists for the position.
     */
    private static View row(RecyclerView list, int position) throws Exception {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static android.app.Dialog dialog(FragmentActivity activity, String tag) throws Exception {
        // The dialog fragment is added asynchronously, so the helper waits for its tag before
        // reading its Dialog.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static String text(android.app.Dialog dialog) {
        return ((android.widget.TextView) dialog.findViewById(R.id.tvDialogContent)).getText().toString();
    }

    /** The view of that id on the pager's current page. */
    private static View visible(ViewPager pager, int id) {
        // The page whose left edge equals the pager's scroll offset is the current one; if the id
        // is on no such page, the result is null.
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View v = pager.getChildAt(i).findViewById(id);
            if (v != null && pager.getChildAt(i).getLeft() == pager.getScrollX()) page = v;
        }
        return page;
    }

    private static StringCallback callback(String[] body) {
        // Clears the slot for each new request.
        body[0] = null;
        return new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Only a successful reply fills the slot; a failed one leaves it null.
                body[0] = response.body();
            }
        };
    }

    private static String await(String[] body) throws Exception {
        // At most 500 rounds of 10 ms, about 5 s; it returns null if no reply came.
        for (int i = 0; i < 500 && body[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return body[0];
    }

    /** The topic text's last speaker says nothing: each tag still gets its line, the last one the bare tag. */
    @Test
    public void topicTextEndingWithASpeakerTagSplitsIntoLines() {
        // The fragment is driven by hand with no view inflated, so its list view is set just
        // before onDataLoaded, which fills it.
        TopicTextFragment fragment = new TopicTextFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putString("TopicText", "W:Where is it? M:");
        fragment.setArguments(args);
        fragment.initListeners();
        fragment.loadDataInBackground();
        fragment.topicListView = new android.widget.ListView(org.robolectric.RuntimeEnvironment.getApplication());
        fragment.onDataLoaded();
        // "W:Where is it? M:" splits into two lines at each speaker tag; the first keeps its
        // trailing space, and the last is the bare tag "M:".
        assertEquals(2, fragment.topicListView.getAdapter().getCount());
        assertEquals("W:Where is it? ", fragment.topicListView.getAdapter().getItem(0));
        assertEquals("M:", fragment.topicListView.getAdapter().getItem(1));
    }
}
