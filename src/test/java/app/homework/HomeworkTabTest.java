/*
 * Robolectric tests that drive the teacher app's homework, class and "mine" tabs, and the screens
 * reached from them, against the backend replacement started before each test. Every screen a test
 * opens goes through openMain, follow or a direct build, and its controller is recorded in the
 * shared screens list so closeScreens can destroy them afterwards. A step is a tap, then await,
 * which advances the main looper's clock in 20 ms slices until a condition holds. follow then
 * takes the intent the tapped screen started and builds that activity from it. views and texts
 * search the shown view tree by id or exact text, and clickable climbs from a found label to the
 * view that handles its tap.
 */
package app.homework;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.base.app.App;
import com.gardavio.eng100.teacher.TestBackend;
import com.gardavio.eng100.teacher.pro.main.view.MainActivity;
import com.gardavio.eng100.ixritix.pro.question.QuestionResultDetailActivity;
import com.gardavio.eng100.ixritix.pro.question.QuestionV1Activity;
import com.wh.eng100.teacher.hw.R;
import com.wh.listen.speak.test.ListenSpeakController;
import com.wh.teacher.homework.ClassAnalysisActivity;
import com.wh.teacher.homework.ClassDetailActivity;
import com.wh.teacher.homework.ConformHomeworkActivity;
import com.wh.teacher.homework.CreateClassActivity;
import com.wh.teacher.homework.EditHomeworkActivity;
import com.wh.teacher.homework.HomeworkBookListActivity;
import com.wh.teacher.homework.HomeworkFullmarkActivity;
import com.wh.teacher.homework.HomeworkDownloadActivity;
import com.wh.teacher.homework.HomeworkQuestionListActivity;
import com.wh.teacher.homework.HomeworkReviewActivity;
import com.wh.teacher.homework.MyCourseActivity;
import com.wh.teacher.homework.SampleListActivity;

import app.homework.main.ClassCreateDialog;
import app.homework.main.ClassManageFragment;
import app.homework.main.HomeworkMainFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.gardavio.eng100.teacher.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The homework and class tabs of the main screen, and the jobs reached from them, as a teacher runs them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class HomeworkTabTest {
    /**
     * Static, so it outlives each test instance; closeScreens empties it. A screen built without
     * being added here is never destroyed by the teardown.
     */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * Runs before every test, so each test starts against a freshly started backend.
     */
    @Before
    public void startBackend() throws Exception {
        TestBackend.start();
    }

    /** The screens a test opened go, so that their fragments leave the app-wide EventBus before the next test posts to it. */
    @After
    public void closeScreens() {
        // Walks from the newest controller back, so screens started from others are torn down
        // before the screens that started them. Screens already destroyed by leave or
        // closeFinished are skipped.
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<?> c = screens.get(i);
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        screens.clear();
        // Sticky events stay on the default bus after their subscribers go, and would otherwise be
        // delivered to screens registering in the next test.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * Signs the teacher in before the activity is built, so the session is there when setup runs
     * create, start and resume. A single idle after the tab tap lets the tab switch and its
     * fragment's first layout run before callers look the fragment up.
     */
    private static MainActivity openMain(int tabId) {
        TestBackend.signIn(ViewCalls.TEACHER);
        ActivityController<MainActivity> opened = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(opened);
        MainActivity main = opened.get();
        main.findViewById(tabId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Returns the root view of the first attached fragment of that type. If none is attached, for
     * example when the tab tap hasn't switched fragments, the test fails with an AssertionError
     * naming the type.
     */
    private static View tab(FragmentActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Lets the app run, its clock going on as on a device (the screens' frames and delayed steps), until done. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Each poll moves the main looper's clock on 20 ms, running the posted and delayed
        // messages due in that slice, before checking the condition. The poll and 30_000 go to
        // TestBackend.waitFor.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            return done.getAsBoolean();
        }, 30_000);
    }

    /** The screen the app started from there, opened as the system would. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T follow(Activity from, Class<T> type) throws InterruptedException {
        // The one-element array lets the lambda hand out the intent it found. The activity's own
        // starts are checked before the application's, since a screen may start the next one
        // through either context. getNextStartedActivity takes the intent off the queue, so one
        // start is never followed twice.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // On failure, the message carries every text the source screen was showing, which shows
        // where the flow stopped.
        assertNotNull("nothing started from " + from + " showing " + texts(from.getWindow().getDecorView()), next[0]);
        // Only the target's class name is compared, so a start of any other activity fails here
        // before a wrong screen is built.
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        // Building from the captured intent passes its extras to the new screen's onCreate. Adding
        // the controller to screens gives it to the teardown.
        ActivityController<T> opened = Robolectric.buildActivity(type, next[0]).setup();
        screens.add(opened);
        return opened.get();
    }

    /** The job's screen is in front: the tabs' screen goes (its fragments' reloads on the job's events are not the job's part). */
    private static void leave(MainActivity main) {
        // finish only marks the activity. closeFinished then takes it through pause, stop and
        // destroy, so its fragments stop reacting to what the job does.
        main.finish();
        closeFinished();
    }

    /** Closes the screens the app finished, as the system does. */
    private static void closeFinished() {
        // Only screens that have called finish and are not yet destroyed are closed; the rest stay
        // open.
        for (ActivityController<?> c : screens) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) c.pause().stop().destroy();
        }
    }

    /**
     * Depth first, a parent's text before its children's, this collects the text of every shown
     * TextView. It only feeds follow's failure message.
     */
    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root instanceof TextView && root.isShown()) out.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    /** The shown views under root with that id, or (id 0) the text views showing that text. */
    private static List<View> views(View root, int id, String text) {
        List<View> out = new ArrayList<>();
        // With a non-zero id only the id is compared and text may be null. With id 0 the view must
        // be a TextView whose whole text equals text exactly. Views that are not shown are never
        // collected, but their children are still searched.
        if (root.isShown() && (id != 0 ? root.getId() == id : root instanceof TextView && text.equals(((TextView) root).getText().toString()))) {
            out.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(views(((ViewGroup) root).getChildAt(i), id, text));
        }
        return out;
    }

    /**
     * The found view itself is returned when it has a listener. Otherwise this climbs parents, as
     * from a row's inner label up to the row that takes the tap.
     */
    private static View clickable(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    @Test
    public void homeworkTabListsTheTeachersHomework() throws Exception {
        // The homework (book B001, paper P003, "1") is given from a throwaway activity before the
        // main screen opens, so the tab's first load already includes it.
        ViewCalls.assign(Robolectric.buildActivity(AppCompatActivity.class).setup().get(), "B001", "P003", "1");
        View tab = tab(openMain(com.gardavio.eng100.teacher.R.id.tvTabHomework), HomeworkMainFragment.class);
        RecyclerView list = tab.findViewById(R.id.listView);
        // the newest first: the one just given, begun an hour ago, is running
        await(() -> !views(list, R.id.tvStatus, null).isEmpty());
        assertEquals("进行中", ((TextView) views(list, R.id.tvStatus, null).get(0)).getText().toString());
        // its full mark, 1.5 a question of the paper's seven
        assertEquals("10.5", ((TextView) views(list, R.id.tvAllScore, null).get(0)).getText().toString());
    }

    /** A correct-rate homework's class row whose class has no correct rate yet shows it empty. */
    @Test
    public void aClassWithoutACorrectRateIsShownInARateHomework() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // One homework parsed from JSON with WorkType "3" and a single class of two students, none
        // answered, with no correct-rate field at all.
        com.wh.teacher.homework.bean.HomeworkBean.TableBean homework = app.util.JsonUtils.fromJson("{\"WorkType\":\"3\","
                + "\"BeginTime\":\"2024-09-12 08:00:00\",\"EndTime\":\"2024-09-19 08:00:00\",\"FullMark\":\"10.5\","
                + "\"ClassList\":[{\"ClassCode\":\"520131\",\"ClassStr\":\"1班\",\"StuCount\":\"2\",\"AnsweredCount\":\"0\"}]}",
                com.wh.teacher.homework.bean.HomeworkBean.TableBean.class);
        List<com.wh.teacher.homework.bean.HomeworkBean.TableBean> homeworks = new ArrayList<>();
        homeworks.add(homework);
        app.homework.adapter.HomeworkListAdapter adapter = new app.homework.adapter.HomeworkListAdapter(activity, homeworks);
        // ClassScoreAdapter is an inner class, so it is created through the outer adapter
        // instance.
        android.widget.BaseAdapter rows = adapter.new ClassScoreAdapter(homework, homework.getClassList());
        // Row 0 is inflated with no recycled view, under a bare FrameLayout standing in for the
        // list.
        View row = rows.getView(0, null, new android.widget.FrameLayout(activity));
        assertEquals("", ((TextView) row.findViewById(R.id.tvScore)).getText().toString());
        assertEquals("1班", ((TextView) row.findViewById(R.id.tvGradeClass)).getText().toString());
    }

    @Test
    public void classTabCreatesADefaultClassAndANamedOne() throws Exception {
        MainActivity main = openMain(com.gardavio.eng100.teacher.R.id.tvTabClassManage);
        View tab = tab(main, ClassManageFragment.class);
        // The class rows must have loaded before the add button is tapped.
        await(() -> !views(tab, R.id.tvGradeClass, null).isEmpty());
        tab.findViewById(R.id.consBtnContainer).performClick();
        CreateClassActivity create = follow(main, CreateClassActivity.class);
        // The create screen is built, so the main screen can close.
        leave(main);
        GridView grid = create.findViewById(R.id.classGridView);
        // Waits for the grade's class cells before tapping any.
        await(() -> grid.getAdapter() != null && grid.getCount() > 0);
        // The first cell is a class the teacher already has, so picking it ends in the "班级已存在"
        // toast rather than a new chip.
        grid.performItemClick(grid, 0, 0);
        await(() -> "班级已存在".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The second cell is picked, starting the class check that the grade tap below races.
        grid.performItemClick(grid, 1, 1);
        // another grade tapped while the class's check runs: the class stays in the grade it was picked in
        create.findViewById(R.id.llClassThreeContainer).performClick();
        // Exactly one chip (one llDelete) means only the second cell's class was added.
        await(() -> views(create.getWindow().getDecorView(), R.id.llDelete, null).size() == 1);
        // Back to the grade the named class should join; the toast below expects both classes
        // under "高一".
        create.findViewById(R.id.llClassOneContainer).performClick();

        create.findViewById(R.id.btnAddClass).performClick();
        ClassCreateDialog dialog = (ClassCreateDialog) create.getSupportFragmentManager().findFragmentByTag("AddNewClassDialogFragment");
        // The fragment's view can be null when its content lives only in the dialog window, so the
        // window's decor view is searched instead.
        View determine = dialog.getView() != null ? dialog.getView() : dialog.getDialog().getWindow().getDecorView();
        determine.findViewById(R.id.tvActionDetermine).performClick();
        // With the name field empty, the confirm tap warns at once and adds no chip.
        assertEquals("班级名称不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) determine.findViewById(R.id.editNewClass)).setText("火箭班");
        determine.findViewById(R.id.tvActionDetermine).performClick();
        // The named class makes two chips, and the count reads "2".
        await(() -> views(create.getWindow().getDecorView(), R.id.llDelete, null).size() == 2);
        assertEquals("2", ((TextView) create.findViewById(R.id.tvClassNum)).getText().toString());

        create.findViewById(R.id.btnFinishCreate).performClick();
        // Saving is asynchronous; the final toast lists the created classes, "高一2班" from the grid
        // and "高一火箭班" from the typed name.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("创建成功"));
        String saved = String.valueOf(ShadowToast.getTextOfLatestToast());
        assertTrue(saved, saved.startsWith("创建成功：高一2班") && saved.contains("、高一火箭班"));
    }

    @Test
    public void classDetailNamesItsPointsAfterTheAnsweredPapers() throws Exception {
        // a book's homework on P002 (长对话), which no one answered, beside the seeded, answered one on P001 (短对话)
        ViewCalls.assign(Robolectric.buildActivity(AppCompatActivity.class).setup().get(), "B001", "P002", "1");
        MainActivity main = openMain(com.gardavio.eng100.teacher.R.id.tvTabClassManage);
        View tab = tab(main, ClassManageFragment.class);
        // The class row is found by its label, and clickable climbs to the row's click handler.
        await(() -> !views(tab, 0, "高一1班").isEmpty());
        clickable(views(tab, 0, "高一1班").get(0)).performClick();
        ClassDetailActivity detail = follow(main, ClassDetailActivity.class);
        leave(main);
        // Waits for at least one point name before all of them are collected.
        await(() -> views(detail.getWindow().getDecorView(), R.id.tvTypeName, null).size() >= 1);
        List<String> points = new ArrayList<>();
        for (View name : views(detail.getWindow().getDecorView(), R.id.tvTypeName, null)) points.add(((TextView) name).getText().toString());
        // Exactly one point, from the answered P001; the unanswered P002 gives the detail no
        // point.
        assertEquals("[短对话]", points.toString());
    }

    @Test
    public void aSpeakTestBooksPartListsItsPapers() throws Exception {
        MainActivity main = openMain(com.gardavio.eng100.teacher.R.id.tvTabHomework);
        // The create button of the homework tab opens the book list.
        tab(main, HomeworkMainFragment.class).findViewById(R.id.btnCreateHomework).performClick();
        HomeworkBookListActivity books = follow(main, HomeworkBookListActivity.class);
        leave(main);
        await(() -> !views(books.getWindow().getDecorView(), 0, "听说考试模拟").isEmpty());
        clickable(views(books.getWindow().getDecorView(), 0, "听说考试模拟").get(0)).performClick();
        // This book leads to its parts screen instead of straight to a question list.
        HomeworkFullmarkActivity parts = follow(books, HomeworkFullmarkActivity.class);
        await(() -> !views(parts.getWindow().getDecorView(), 0, "听说考试").isEmpty());
        clickable(views(parts.getWindow().getDecorView(), 0, "听说考试").get(0)).performClick();
        HomeworkQuestionListActivity questions = follow(parts, HomeworkQuestionListActivity.class);
        await(() -> !views(questions.getWindow().getDecorView(), 0, "听说考试模拟 一").isEmpty());
        // A single add button means the part lists exactly one paper.
        assertEquals(1, views(questions.getWindow().getDecorView(), R.id.tvAddQuestion, null).size());
    }

    @Test
    public void homeworkIsSetFromABookThenListedAndOpened() throws Exception {
        MainActivity main = openMain(com.gardavio.eng100.teacher.R.id.tvTabHomework);
        View tab = tab(main, HomeworkMainFragment.class);
        tab.findViewById(R.id.btnCreateHomework).performClick();
        HomeworkBookListActivity books = follow(main, HomeworkBookListActivity.class);
        leave(main);
        await(() -> !views(books.getWindow().getDecorView(), 0, "八年级上册同步听说").isEmpty());
        clickable(views(books.getWindow().getDecorView(), 0, "八年级上册同步听说").get(0)).performClick();
        HomeworkQuestionListActivity questions = follow(books, HomeworkQuestionListActivity.class);
        // Two add buttons means both of the book's papers have bound.
        await(() -> views(questions.getWindow().getDecorView(), R.id.tvAddQuestion, null).size() == 2);
        assertEquals("八年级上册同步听说", ((TextView) questions.findViewById(R.id.toolbarTitle)).getText().toString());
        // Only the second paper is added; llHomeworkRight then moves on to confirming.
        views(questions.getWindow().getDecorView(), R.id.tvAddQuestion, null).get(1).performClick();
        questions.findViewById(R.id.llHomeworkRight).performClick();

        ConformHomeworkActivity confirm = follow(questions, ConformHomeworkActivity.class);
        // The class name view exists only once the class list has loaded.
        await(() -> confirm.findViewById(R.id.tvClassName) != null);
        confirm.findViewById(R.id.tvClassName).performClick();
        // With a class chosen but no end time, confirming stops at a toast.
        confirm.findViewById(R.id.llHomeworkRight).performClick();
        assertEquals("请选择截止时间!", ShadowToast.getTextOfLatestToast());
        confirm.findViewById(R.id.rlEndTime).performClick();
        // Accepting the date picker's preset value sets the end time.
        clickable(views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 0, "确定").get(0)).performClick();
        confirm.findViewById(R.id.llHomeworkRight).performClick();
        // The second confirm tap opens a prompt, and "确认布置" in it sends the homework.
        clickable(views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 0, "确认布置").get(0)).performClick();

        // The confirm screen finishes once the homework is saved. A newly opened main screen then
        // loads the list with it.
        await(confirm::isFinishing);
        closeFinished();
        main = openMain(com.gardavio.eng100.teacher.R.id.tvTabHomework);
        RecyclerView list = tab(main, HomeworkMainFragment.class).findViewById(R.id.listView);
        await(() -> !views(list, 0, "Unit 1 长对话理解").isEmpty());
        // Opens the action menu of the top row, which the wait above found to be the new paper's
        // homework.
        views(list, R.id.llPopup, null).get(0).performClick();
        View screen = main.getWindow().getDecorView();
        await(() -> !views(screen, 0, "编辑").isEmpty());
        // The menu shows "编辑" exactly once.
        assertEquals(1, views(screen, 0, "编辑").size());
        clickable(views(screen, 0, "预览").get(0)).performClick();
        HomeworkDownloadActivity download = follow(main, HomeworkDownloadActivity.class);
        // The download screen forwards to the review screen, whose URL the check below reads.
        HomeworkReviewActivity review = follow(download, HomeworkReviewActivity.class);
        assertTrue(review.reviewUrl, review.reviewUrl.contains("/HomeWork/Preview/"));
    }

    /** 布置作业 tapped before the class list has come asks for a class, as with none chosen. */
    @Test
    public void confirmBeforeTheClassListAsksForAClass() {
        TestBackend.signIn(ViewCalls.TEACHER);
        // Built with no intent extras and without waiting for loads, so the class list is still
        // empty when the button is tapped.
        ActivityController<ConformHomeworkActivity> opened = Robolectric.buildActivity(ConformHomeworkActivity.class).setup();
        screens.add(opened);
        opened.get().findViewById(R.id.llHomeworkRight).performClick();
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        // The warning leaves the button enabled, so the teacher can tap it again.
        assertTrue(opened.get().findViewById(R.id.llHomeworkRight).isEnabled());
    }

    /** Ending a homework, put aside at its prompt (取消 or back), can be asked for again. */
    @Test
    public void aHomeworksEndPutAsideCanBeAskedForAgain() throws Exception {
        ViewCalls.assign(Robolectric.buildActivity(AppCompatActivity.class).setup().get(), "B001", "P003", "1");
        MainActivity main = openMain(com.gardavio.eng100.teacher.R.id.tvTabHomework);
        RecyclerView list = tab(main, HomeworkMainFragment.class).findViewById(R.id.listView);
        // Waits for a row with its action menu before opening it.
        await(() -> !views(list, R.id.llPopup, null).isEmpty());
        views(list, R.id.llPopup, null).get(0).performClick();
        View screen = main.getWindow().getDecorView();
        await(() -> !views(screen, 0, "编辑").isEmpty());
        clickable(views(screen, 0, "编辑").get(0)).performClick();
        EditHomeworkActivity edit = follow(main, EditHomeworkActivity.class);
        leave(main);
        View end = edit.findViewById(R.id.tvEndHomework);
        end.performClick();
        // "取消" puts the end prompt aside. Idling the looper lets the dialog's dismiss handling run
        // before the button is checked.
        clickable(views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 0, "取消").get(0)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(end.isEnabled());
        end.performClick();
        android.app.Dialog prompt = ShadowDialog.getLatestDialog();
        // cancel() closes the prompt as a back press would, not through its buttons.
        prompt.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(end.isEnabled());
        end.performClick();
        // A third tap must show a new prompt, not leave the cancelled one as the latest.
        assertTrue(ShadowDialog.getLatestDialog() != prompt && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aSpeakTestHomeworksPreviewShowsThePaperAsAReview() throws Exception {
        // A speak-test paper (B004, P004, "10"), so the preview path differs from a book
        // homework's.
        ViewCalls.assign(Robolectric.buildActivity(AppCompatActivity.class).setup().get(), "B004", "P004", "10");
        MainActivity main = openMain(com.gardavio.eng100.teacher.R.id.tvTabHomework);
        RecyclerView list = tab(main, HomeworkMainFragment.class).findViewById(R.id.listView);
        await(() -> !views(list, 0, "听说考试模拟 一").isEmpty());
        views(list, R.id.llPopup, null).get(0).performClick();
        View screen = main.getWindow().getDecorView();
        await(() -> !views(screen, 0, "预览").isEmpty());
        clickable(views(screen, 0, "预览").get(0)).performClick();
        HomeworkDownloadActivity download = follow(main, HomeworkDownloadActivity.class);
        ListenSpeakController review = follow(download, ListenSpeakController.class);
        // The review screen receives the paper code and the review flag.
        assertEquals("P004 true", review.qPCode + " " + review.isTestReview);
        // The download screen finishes itself once it has handed over.
        assertTrue(download.isFinishing());
    }

    @Test
    public void aStudentsResultOpensFromTheSampleReportOfMyCourses() throws Exception {
        ViewCalls.assign(Robolectric.buildActivity(AppCompatActivity.class).setup().get(), "B001", "P001", "1");
        MainActivity main = openMain(com.gardavio.eng100.teacher.R.id.tvTabMineCenter);
        main.findViewById(com.gardavio.eng100.teacher.R.id.consMyScourse).performClick();
        MyCourseActivity courses = follow(main, MyCourseActivity.class);
        leave(main);
        await(() -> !views(courses.getWindow().getDecorView(), 0, "八年级上册同步听说").isEmpty());
        // The book title's parent holds that book's class entries, so the class is looked up under
        // this book only.
        View book = (View) views(courses.getWindow().getDecorView(), 0, "八年级上册同步听说").get(0).getParent();
        clickable(views(book, 0, "高一1班").get(0)).performClick();
        SampleListActivity papers = follow(courses, SampleListActivity.class);
        await(() -> !views(papers.getWindow().getDecorView(), 0, "Unit 1 短对话理解").isEmpty());
        View paper = clickable(views(papers.getWindow().getDecorView(), 0, "Unit 1 短对话理解").get(0));
        // The paper's row gives the number of students who answered it.
        assertEquals("共 2 个学生答题", ((TextView) paper.findViewById(R.id.tvStuCount)).getText().toString());
        paper.performClick();
        ClassAnalysisActivity report = follow(papers, ClassAnalysisActivity.class);
        // Two rows, one for each student who answered.
        await(() -> views(report.getWindow().getDecorView(), R.id.rlItemContainer, null).size() == 2);
        // a row's values stand on one line, its mark under the header's 分数
        View row = views(report.getWindow().getDecorView(), R.id.rlItemContainer, null).get(0);
        // Each array holds x then y on screen. The assertion checks three things at once: the
        // header text is "分数", the mark's x equals the header's x, and the mark's y equals the
        // name's y.
        int[] name = new int[2], mark = new int[2], markLabel = new int[2];
        row.findViewById(R.id.tvStuName).getLocationOnScreen(name);
        row.findViewById(R.id.tvStuMark).getLocationOnScreen(mark);
        report.findViewById(R.id.tvStuCommon).getLocationOnScreen(markLabel);
        assertEquals("分数 " + markLabel[0] + " " + name[1], ((TextView) report.findViewById(R.id.tvStuCommon)).getText() + " " + mark[0] + " " + mark[1]);
        // The second student's row opens their result.
        views(report.getWindow().getDecorView(), R.id.rlItemContainer, null).get(1).performClick();

        QuestionResultDetailActivity result = follow(report, QuestionResultDetailActivity.class);
        GridView sectionTwo = result.findViewById(R.id.questionSectionTwoView);
        await(() -> sectionTwo.getAdapter() != null);
        // Section one has 5 cards and section two has 2.
        assertEquals("5 2", ((GridView) result.findViewById(R.id.questionSectionOneView)).getCount() + " " + sectionTwo.getCount());
        // the cards are numbered through the paper: section two's two questions are its sixth and seventh
        assertEquals("7", ((TextView) sectionTwo.getAdapter().getView(1, null, sectionTwo).findViewById(R.id.tvQuestionIndicator)).getText().toString());
        String marks = "";
        // The total, the two section marks and the class rank are joined with trailing spaces,
        // giving "4.5 3 1.5 2 ".
        for (int id : new int[]{R.id.tvMark, R.id.tvSectionOneMark, R.id.tvSectionTwoMark, R.id.tvClassRank}) {
            marks += ((TextView) result.findViewById(id)).getText() + " ";
        }
        assertEquals("4.5 3 1.5 2 ", marks);
        // Taps section two's first card; the item click doesn't use the view, so null is passed.
        sectionTwo.performItemClick(null, 0, 0);
        Intent review = shadowOf(result).getNextStartedActivity();
        assertEquals(QuestionV1Activity.class.getName(), review.getComponent().getClassName());
        // PagerIndex 5 is zero-based: section two's first card is the sixth question, after
        // section one's five.
        assertEquals("3 5", review.getIntExtra("ModelType", 0) + " " + review.getIntExtra("PagerIndex", 0));
    }
}
