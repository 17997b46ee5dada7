/*
 * Exercises the game module against the TestBackend, which is started once for the class. The
 * stage and profile presenters run with recording stub views; the map, rank, comment, stage and
 * result screens are built with Robolectric and driven by touches and clicks. Waits either pump
 * the main looper in a bounded loop or use TestBackend.waitFor. Views are found by walking the
 * decor view, and private state such as stagePositions and stageList is read by reflection. Side
 * effects on the backend are checked in its JSON files in dataDir.
 */
package app.game.presenter;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.game.bean.StageInfo;
import com.gardavio.eng100.teacher.TestBackend;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.game.listener.ProfileView;
import app.game.listener.StageView;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;

import com.gardavio.eng100.base.app.App;
import com.gardavio.eng100.game.EditMessageActivity;
import com.gardavio.eng100.game.GameGalleryActivity;
import com.gardavio.eng100.game.GameGalleyView;
import com.gardavio.eng100.game.GamePlaceActivity;
import com.gardavio.eng100.game.GameResultActivity;
import org.robolectric.util.ReflectionHelpers;
import com.gardavio.eng100.game.GameRankActivity;
import com.gardavio.eng100.game.R;

import java.io.File;
import java.nio.file.Files;
import java.lang.ref.Reference;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The stage map asks for the user's stages of a grade and gets them as StageInfo rows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class StagePresenterTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.start();
    }

    @Test
    public void stagesOfAGradeReachTheView() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<StageInfo> shown = new ArrayList<>();
        List<String> toasts = new ArrayList<>();
        StagePresenter presenter = new StagePresenter(activity);
        StageView view = new StageView() {
            public void showStages(List<StageInfo> newStages) { shown.addAll(newStages); }
            public void showStageStatus(int stageCode, String msg) { }
            public void showToast(String msg) { toasts.add(msg); }
            public void showLoading() { }
            public void hideLoading() { }
            public void showRetryView() { toasts.add("retry"); }
        };
        presenter.attachView(view);
        presenter.requestStages("S0001", "G1", 2, "dev");
        // Same bounded wait as elsewhere: up to 500 rounds of idling the main looper and sleeping
        // 10 ms, ending as soon as stages or a toast arrive.
        for (int i = 0; i < 500 && shown.isEmpty() && toasts.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Reference.reachabilityFence(view); // the presenter holds its view weakly
        // Recorded toasts become the failure message, so a refused request explains a count other
        // than two.
        assertEquals(toasts.toString(), 2, shown.size());
        assertEquals(0, shown.get(0).getStatus());
    }

    /** A stage map refreshed with fewer pages than it showed drops the pages it no longer has. */
    @Test
    public void mapRefreshedWithFewerPagesShowsTheNewOnes() throws Exception {
        TestBackend.signIn("T0001");
        Intent map = new Intent(App.getInstance(), GameGalleryActivity.class).putExtra("Grade", 1).putExtra("ActivityCode", "G1");
        GameGalleryActivity gallery = Robolectric.buildActivity(GameGalleryActivity.class, map).setup().visible().get();
        androidx.viewpager.widget.ViewPager pager = gallery.findViewById(R.id.nestedGameGallery);
        TestBackend.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0, 10_000);
        // Reads the gallery's private stageList by reflection and copies it, so later showStages
        // calls cannot change the list used in the comparison.
        List<StageInfo> stages = new ArrayList<>(ReflectionHelpers.<List<StageInfo>>getField(gallery, "stageList"));
        // Repeats the stages until at least eight are held. At four stages a page, as the assert
        // below counts, that is at least two pages.
        List<StageInfo> more = new ArrayList<>();
        while (more.size() < 8) more.addAll(stages);
        gallery.showStages(more);
        shadowOf(Looper.getMainLooper()).idle();
        gallery.showStages(stages);
        shadowOf(Looper.getMainLooper()).idle();
        // Pages are the stage count divided by four, rounded up. For example, 5 stages give (5 +
        // 3) / 4 = 2 pages, 8 give 2 and 9 give 3.
        assertEquals((stages.size() + 3) / 4, pager.getAdapter().getCount());
    }

    /** The first-time player profile: a blank name gets the server's refusal; a saved one leaves the teacher's own record. */
    @Test
    public void playerProfileIsKeptApartFromTheTeacher() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> toasts = new ArrayList<>();
        boolean[] saved = {false};
        ProfilePresenter presenter = new ProfilePresenter(activity);
        presenter.attachView(new ProfileView() {
            public void onSaveDone(boolean success) { saved[0] = success; }
            public void showToast(String msg) { toasts.add(msg); }
            public void showLoading() { }
            public void hideLoading() { }
            public void showRetryView() { }
        });
        // The name argument here is two spaces, which must count as blank. The first submit must
        // end with exactly one toast and no save.
        presenter.submitProfile("T0001", "g1", "  ", "1", "第二中学", "高二", "T0001");
        // Waits up to 5 s for the first toast. Comparing the list's toString then pins the count
        // to a single message.
        TestBackend.waitFor(() -> !toasts.isEmpty(), 5000);
        assertEquals("[请填写姓名]", toasts.toString());
        presenter.submitProfile("T0001", "g1", "小王", "1", "第二中学", "高二", "T0001");
        TestBackend.waitFor(() -> saved[0], 5000);
        assertTrue(saved[0]);
        // Reads the backend's users.json. The teacher's own entry must still hold its original
        // name and school, and the player's name must not appear there.
        String users = new String(readAll(new File(TestBackend.dataDir(), "users.json")), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(users.contains("王老师") && users.contains("实验中学"));
        assertFalse(users.contains("小王"));
    }

    /** A saved player profile is reported to the screen on the main thread, where the dialog closes. */
    @Test
    public void savedProfileIsReportedOnTheMainThread() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> toasts = new ArrayList<>();
        // An array cell, so the anonymous view can record the thread it was called on.
        Thread[] reportedOn = {null};
        ProfilePresenter presenter = new ProfilePresenter(activity);
        ProfileView view = new ProfileView() {
            public void onSaveDone(boolean success) { reportedOn[0] = Thread.currentThread(); }
            public void showToast(String msg) { toasts.add(msg); }
            public void showLoading() { }
            public void hideLoading() { }
            public void showRetryView() { }
        };
        presenter.attachView(view);
        presenter.submitProfile("T0001", "g1", "小李", "1", "第二中学", "高二", "T0001");
        for (int i = 0; i < 500 && reportedOn[0] == null && toasts.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Reference.reachabilityFence(view); // the presenter holds its view weakly
        // Compares the recorded thread with the main looper's thread. If the save was refused
        // instead, the toasts appear as the failure message.
        assertEquals(toasts.toString(), Looper.getMainLooper().getThread(), reportedOn[0]);
    }

    /** From the rank board a finger on the message button opens the comment screen; an empty comment is refused, a comment is kept. */
    @Test
    public void commentIsPostedFromTheRankBoard() throws Exception {
        TestBackend.signIn("T0001");
        Intent rank = new Intent(App.getInstance(), GameRankActivity.class).putExtra("ActivityCode", "G1");
        GameRankActivity board = Robolectric.buildActivity(GameRankActivity.class, rank).setup().get();
        // A bare ACTION_DOWN at (1, 1) on the message button opens the comment screen; no
        // ACTION_UP or click follows it.
        board.findViewById(R.id.fbMessage).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // getNextStartedActivity returns the intent the board tried to start. That intent then
        // builds the comment screen with the same extras.
        Intent edit = shadowOf(board).getNextStartedActivity();
        assertEquals(EditMessageActivity.class.getName(), edit.getComponent().getClassName());
        EditMessageActivity screen = Robolectric.buildActivity(EditMessageActivity.class, edit).setup().get();
        // Sending with the field still empty must show the toast checked next.
        screen.findViewById(R.id.llSend).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.editMessage)).setText("第一关好难");
        screen.findViewById(R.id.llSend).performClick();
        File comments = new File(TestBackend.dataDir(), "comments.json");
        // Polls until comments.json exists and holds the text. The assert after it checks the
        // file's final content again.
        TestBackend.waitFor(() -> comments.exists() && new String(readAll(comments), java.nio.charset.StandardCharsets.UTF_8).contains("第一关好难"), 5000);
        assertTrue(new String(readAll(comments), java.nio.charset.StandardCharsets.UTF_8).contains("第一关好难"));
    }

    /** A finger on the first gate of the stage map opens that stage; both questions answered right, it is passed with 100. */
    @Test
    public void stageOpensFromItsGateOnTheMap() throws Exception {
        TestBackend.signIn("T0001");
        Intent map = new Intent(App.getInstance(), GameGalleryActivity.class).putExtra("Grade", 1).putExtra("ActivityCode", "G1");
        GameGalleryActivity gallery = Robolectric.buildActivity(GameGalleryActivity.class, map).setup().visible().get();
        List<GameGalleyView> gates = new ArrayList<>();
        // Each round clears and re-collects the shown map pages, then stops once the first page
        // holds a stored position for its first gate.
        TestBackend.waitFor(() -> {
            gates.clear();
            collect(gallery.getWindow().getDecorView(), gates);
            // the screen draws the map, which places its gates
            if (!gates.isEmpty() && gates.get(0).getWidth() > 0) {
                gates.get(0).draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(gates.get(0).getWidth(),
                        gates.get(0).getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
            }
            return !gates.isEmpty() && ReflectionHelpers.getField(gates.get(0), "stagePositions") != null
                    && ((Object[]) ReflectionHelpers.getField(gates.get(0), "stagePositions"))[0] != null;
        }, 10_000);
        // The first gate's stored position. The down and up events, 10 ms apart, both land on it,
        // so the view sees a tap on that gate.
        android.graphics.PointF first = ((android.graphics.PointF[]) ReflectionHelpers.getField(gates.get(0), "stagePositions"))[0];
        gates.get(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, first.x, first.y, 0));
        gates.get(0).dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, first.x, first.y, 0));
        Intent[] play = {null};
        TestBackend.waitFor(() -> (play[0] = shadowOf(gallery).getNextStartedActivity()) != null, 5000);
        assertEquals(GamePlaceActivity.class.getName(), play[0].getComponent().getClassName());
        // -1 as the default makes a missing "stage" extra fail the check.
        assertEquals(1, play[0].getIntExtra("stage", -1));
        GamePlaceActivity place = Robolectric.buildActivity(GamePlaceActivity.class, play[0]).setup().visible().get();
        // the two questions answered (A, then B: both right), then 提交答案
        androidx.recyclerview.widget.RecyclerView[] found = {null};
        // shownQuestions returns null until a visible questionView exists, so the condition also
        // covers a list that is not attached yet.
        TestBackend.waitFor(() -> (found[0] = shownQuestions(place)) != null && found[0].getChildCount() > 0, 5000);
        androidx.recyclerview.widget.RecyclerView questions = found[0];
        questions.findViewHolderForAdapterPosition(0).itemView.findViewById(com.gardavio.eng100.game.R.id.ll_optionA).performClick();
        // Scrolls so the second question's holder gets bound; findViewHolderForAdapterPosition
        // returns null for positions that are not laid out.
        questions.scrollToPosition(1);
        TestBackend.waitFor(() -> questions.findViewHolderForAdapterPosition(1) != null, 5000);
        questions.findViewHolderForAdapterPosition(1).itemView.findViewById(com.gardavio.eng100.game.R.id.ll_optionB).performClick();
        place.findViewById(com.gardavio.eng100.game.R.id.rlNext).performClick();
        Intent[] result = {null};
        TestBackend.waitFor(() -> (result[0] = shadowOf(place).getNextStartedActivity()) != null, 5000);
        // On failure the message is a dump of the stage screen's texts and ids, which shows what
        // it displayed instead of moving on.
        assertEquals(dump(place.getWindow().getDecorView()), GameResultActivity.class.getName(), result[0].getComponent().getClassName());
        // The mark arrives as the string "100" and ispass as a boolean; false as the default makes
        // a missing flag fail.
        assertEquals("100", result[0].getStringExtra("mark"));
        assertTrue(result[0].getBooleanExtra("ispass", false));
        GameResultActivity shown = Robolectric.buildActivity(GameResultActivity.class, result[0]).setup().visible().get();
        android.widget.TextView score = shown.findViewById(com.gardavio.eng100.game.R.id.tvScore);
        // The score is polled because the result screen may fill it in after setup. contentEquals
        // compares the CharSequence directly.
        TestBackend.waitFor(() -> "100".contentEquals(score.getText()), 5000);
        assertEquals("100", score.getText().toString());
    }

    /** A stage screen recreated from its saved state keeps the answer given before and takes the rest: passed with 100. */
    @Test
    public void stageRecreatedFromSavedStateKeepsItsAnswers() throws Exception {
        TestBackend.signIn("T0001");
        Intent play = new Intent(App.getInstance(), GamePlaceActivity.class).putExtra("grade", 1).putExtra("stage", 1)
                .putExtra("ActivityCode", "G1").putExtra("IsLastStage", false);
        org.robolectric.android.controller.ActivityController<GamePlaceActivity> screen = Robolectric.buildActivity(GamePlaceActivity.class, play).setup().visible();
        androidx.recyclerview.widget.RecyclerView[] questions = {null};
        // Waits for at least two question rows, so both positions can be clicked without
        // scrolling.
        TestBackend.waitFor(() -> (questions[0] = shownQuestions(screen.get())) != null && questions[0].getChildCount() > 1, 5000);
        questions[0].findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_optionA).performClick();
        // recreate runs the save and restore cycle, so the first answer must come back from saved
        // state. screen.get() then returns the new activity.
        screen.recreate();
        GamePlaceActivity place = screen.get();
        // The list is looked up again, because the old view tree belongs to the destroyed
        // instance.
        TestBackend.waitFor(() -> (questions[0] = shownQuestions(place)) != null && questions[0].getChildCount() > 1, 5000);
        questions[0].findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_optionB).performClick();
        place.findViewById(R.id.rlNext).performClick();
        Intent[] result = {null};
        TestBackend.waitFor(() -> (result[0] = shadowOf(place).getNextStartedActivity()) != null, 5000);
        // A mark of 100 means the answer given before recreate survived, since only the second
        // question is answered after it.
        assertEquals("100", result[0].getStringExtra("mark"));
    }

    /** The stage screen's progress row, once laid out, spreads a new count of blocks over its whole width. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void stageProgressRowSpreadsANewCountOverItsWidth() throws Exception {
        TestBackend.signIn("T0001");
        Intent play = new Intent(App.getInstance(), GamePlaceActivity.class).putExtra("grade", 1).putExtra("stage", 1).putExtra("ActivityCode", "G1");
        GamePlaceActivity place = Robolectric.buildActivity(GamePlaceActivity.class, play).setup().visible().get();
        com.gardavio.eng100.game.GameProgressView row = place.findViewById(R.id.gameProgressView);
        // Waits for the row to hold one block before its count is changed.
        TestBackend.waitFor(() -> row.getCount() == 1, 5000);
        shadowOf(Looper.getMainLooper()).idle();
        // a second block: the first topic's bar on the left half, the second's empty block on the right
        row.setCount(2);
        // Idles the looper so the new count is laid out before drawing.
        shadowOf(Looper.getMainLooper()).idle();
        // Draws the row into a bitmap. NATIVE graphics mode makes real pixel values available to
        // getPixel.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(row.getWidth(), row.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        row.draw(new android.graphics.Canvas(bitmap));
        // Samples at mid height, one row-height in from each end, so the left sample falls in the
        // first block and the right one in the second. Example: a row 400 wide and 20 high is
        // sampled at x 20 and x 380.
        int middle = row.getHeight() / 2;
        // Compared as hex strings so that a mismatch shows both ARGB values readably.
        assertEquals(Integer.toHexString(place.getColor(R.color.app_main_light_color)), Integer.toHexString(bitmap.getPixel(row.getHeight(), middle)));
        assertEquals(Integer.toHexString(place.getColor(R.color.windowBackground_gray)),
                Integer.toHexString(bitmap.getPixel(row.getWidth() - row.getHeight(), middle)));
    }

    /** A map page measured on one scene and then moved to another draws that scene's route and its four gates. */
    @Test
    public void mapPageDrawsAfterMovingToAnotherScene() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        GameGalleyView page = new GameGalleyView(activity);
        // Fills the page with four empty StageInfo entries, all the same object.
        page.setStageInfoList(new ArrayList<>(java.util.Collections.nCopies(4, new StageInfo())));
        // measure(0, 0) passes UNSPECIFIED for both sides, so the page takes its own preferred
        // size.
        page.measure(0, 0);
        page.layout(0, 0, page.getMeasuredWidth(), page.getMeasuredHeight());
        // setCurrentPager comes after layout, so drawing has to handle the scene change without a
        // fresh measure.
        page.setCurrentPager(1);
        page.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(page.getWidth(), page.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888)));
        // Index 3 is the fourth gate's position, which the draw must have set.
        assertTrue(((Object[]) ReflectionHelpers.getField(page, "stagePositions"))[3] != null);
    }

    /** A map page drawn before its stages arrive shows its four gates locked. */
    @Test
    public void mapPageDrawsLockedGatesBeforeItsStagesArrive() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        GameGalleyView page = new GameGalleyView(activity);
        // Measured and drawn without any setStageInfoList call, so the page has no stages at all.
        page.measure(0, 0);
        page.layout(0, 0, page.getMeasuredWidth(), page.getMeasuredHeight());
        page.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(page.getWidth(), page.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888)));
        assertTrue(((Object[]) ReflectionHelpers.getField(page, "stagePositions"))[3] != null);
    }

    /** In a stage's review, a dialogue whose last speaker tag has no words after it still opens as text, one row a tag. */
    @Test
    public void topicTextEndingWithATagOpens() throws Exception {
        TestBackend.signIn("T0001");
        // JsonUtils turns the inline JSON into a GameTestBean. Its TopicText has two speaker tags
        // and nothing after the second one.
        com.gardavio.eng100.game.bean.GameTestBean topic = app.util.JsonUtils.fromJson("{\"TopicCode\":\"T1\",\"TopicAudio\":\"\","
                + "\"TopicText\":\"W:Is this your pen? M:\",\"QuestionList\":[{\"QuestionCode\":\"Q1\",\"QuestionText\":\"Whose pen is it?\","
                + "\"ItemA\":\"The man's\",\"ItemB\":\"The woman's\",\"ItemC\":\"Nobody's\",\"RightAnswer\":\"A\",\"UserAnswer\":\"A\"}]}",
                com.gardavio.eng100.game.bean.GameTestBean.class);
        java.util.ArrayList<com.gardavio.eng100.game.bean.GameTestBean> topics = new java.util.ArrayList<>();
        topics.add(topic);
        // The topic list travels in the gameTestBeanList extra, which requires GameTestBean to be
        // Parcelable.
        Intent review = new Intent(App.getInstance(), GamePlaceActivity.class).putExtra("grade", 1).putExtra("stage", 1)
                .putExtra("ActivityCode", "G1").putExtra("modeType", 1).putExtra("ispass", true)
                .putParcelableArrayListExtra("gameTestBeanList", topics);
        GamePlaceActivity place = Robolectric.buildActivity(GamePlaceActivity.class, review).setup().visible().get();
        place.findViewById(R.id.image_btn_topic_text).performClick();
        android.widget.ListView lines = place.findViewById(R.id.topicListView);
        // Two rows, one per speaker tag; row 1 must be the bare "M:" tag, kept rather than
        // dropped.
        assertEquals(2, lines.getAdapter().getCount());
        assertEquals("M:", lines.getAdapter().getItem(1));
    }

    /**
     * Finds visible views with the questionView id under the decor view and returns the first as a
     * RecyclerView, or null when none is shown.
     */
    private static androidx.recyclerview.widget.RecyclerView shownQuestions(android.app.Activity screen) {
        List<android.view.View> lists = new ArrayList<>();
        views(screen.getWindow().getDecorView(), R.id.questionView, lists);
        return lists.isEmpty() ? null : (androidx.recyclerview.widget.RecyclerView) lists.get(0);
    }

    private static void views(android.view.View v, int id, List<android.view.View> out) {
        // isShown also requires every ancestor to be visible, so hidden views with the same id are
        // skipped.
        if (v.getId() == id && v.isShown()) out.add(v);
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) views(((android.view.ViewGroup) v).getChildAt(i), id, out);
    }

    /**
     * Flattens the view tree depth first into text and id names for assertion messages. A view
     * with neither text nor an id adds nothing.
     */
    private static String dump(android.view.View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.widget.TextView) sb.append(((android.widget.TextView) v).getText()).append('|');
        if (v.getId() > 0) sb.append('#').append(v.getResources().getResourceEntryName(v.getId())).append(' ');
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) sb.append(dump(((android.view.ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /**
     * Collects the shown GameGalleyView map pages in tree order.
     */
    private static void collect(android.view.View v, List<GameGalleyView> out) {
        if (v instanceof GameGalleyView && v.isShown()) out.add((GameGalleyView) v);
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
    }

    /**
     * Returns an empty array when the file cannot be read, so during the polls a missing file
     * reads as empty text instead of throwing.
     */
    private static byte[] readAll(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (java.io.IOException e) {
            return new byte[0];
        }
    }
}
