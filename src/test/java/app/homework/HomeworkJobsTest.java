/*
 * Drives the homework and class presenters against the test backend, which is started once for the
 * whole class, with a bare AppCompatActivity as their context and a recording view from ViewCalls
 * attached. Each test calls a presenter method, waits with awaitAnswer for the view call the
 * presenter makes, and then compares that call's string form or reads its arguments with arg. Many
 * tests first assign homework with ViewCalls.assign and use the work id it returns. Nothing here
 * resets the backend between tests, so most checks look for their own ids rather than exact
 * counts.
 */
package app.homework;

import com.gardavio.eng100.base.app.App;
import com.gardavio.eng100.teacher.TestBackend;

import androidx.appcompat.app.AppCompatActivity;

import com.wh.teacher.homework.bean.ClassAnalysisBean;
import com.wh.teacher.homework.bean.ClassBean;
import com.wh.teacher.homework.bean.ClassListBean;
import com.wh.teacher.homework.bean.HomeworkBookInfo;
import com.wh.teacher.homework.bean.HomeworkBean;
import com.wh.teacher.homework.bean.HomeworkQuestionInfo;
import com.wh.teacher.homework.bean.HomeworkReturnData;
import com.wh.teacher.homework.bean.StuAnalysisBean;
import com.wh.teacher.homework.bean.TeacherBookBean;

import app.homework.presenter.ActionPresenter;
import app.homework.presenter.AnalysisPresenter;
import app.homework.presenter.BookPresenter;
import app.homework.presenter.ClassAnalysisPresenter;
import app.homework.presenter.ClassDetailPresenter;
import app.homework.presenter.ClassListPresenter;
import app.homework.presenter.ClassSettingPresenter;
import app.homework.presenter.HomeworkDetailPresenter;
import app.homework.presenter.HomeworkListPresenter;
import app.homework.presenter.HomeworkPresenter;
import app.homework.presenter.QuestionPresenter;
import app.homework.view.ClassAnalysisView;
import app.homework.view.HomeworkBookView;
import app.homework.view.ClassDetailView;
import app.homework.view.ClassListView;
import app.homework.view.ClassView;
import app.homework.view.HomeworkCommitView;
import app.homework.view.HomeworkModifyView;
import app.homework.view.HomeworkView;
import app.homework.view.QuestionView;
import app.homework.view.ReviewView;
import app.homework.view.SampleAnalysisView;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import homework.network.AnswerSaveRequest;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static app.homework.ViewCalls.CLASS;
import static app.homework.ViewCalls.DEVICE;
import static app.homework.ViewCalls.TEACHER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The homework and class jobs through their presenters, against the backend replacement and its seeded teacher and class. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class HomeworkJobsTest {
    /**
     * Rebuilt before every test by setUp. It serves both as the presenters' context and as the
     * context passed to ViewCalls.assign.
     */
    private AppCompatActivity activity;
    /**
     * JUnit 4 makes a new test instance for each test method, so every test starts with its own
     * recorder and sees no calls left over from another test.
     */
    private final ViewCalls v = new ViewCalls();

    @BeforeClass
    public static void startBackend() throws Exception {
        // Runs once, before any presenter in this class sends a request. Every test depends on the
        // backend's seeded teacher, class, books and papers.
        TestBackend.start();
    }

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the presenters get a
        // live activity.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * Loads page 0 of the teacher's homework with the given status and returns the work ids shown.
     * The answer must begin with the 0 that was passed in. Status -1 is what the listing tests
     * use, and 2 is what the early-ending test uses to find ended work.
     */
    private List<String> workIds(HomeworkListPresenter presenter, int status) throws Exception {
        presenter.loadHomework(0, TEACHER, DEVICE, status, "", "");
        String answer = v.awaitAnswer();
        assertTrue(answer, answer.startsWith("showHomeworkList[0, "));
        List<String> ids = new ArrayList<>();
        // Argument 1 of showHomeworkList is the row list. A row of any other type throws
        // ClassCastException and fails the test.
        for (Object row : (List<?>) v.arg("showHomeworkList", 1)) ids.add(((HomeworkBean.TableBean) row).getWorkID());
        return ids;
    }

    /**
     * Fills in only the grade and the class name. The create message names the class by a grade
     * label followed by the name, as the expected 高二7班 for grade 2 shows.
     */
    private static ClassBean.TableBean classOf(int grade, String name) {
        ClassBean.TableBean bean = new ClassBean.TableBean();
        bean.setGrade(grade);
        bean.setClassStr(name);
        return bean;
    }

    @Test
    public void homeworkTabListsAndDeletes() throws Exception {
        String work = ViewCalls.assign(activity, "B001", "P001", "1");
        HomeworkListPresenter presenter = new HomeworkListPresenter(activity);
        presenter.attachView(v.view(HomeworkView.class));
        assertTrue(workIds(presenter, -1).contains(work));
        // The 3 is only a list position, and the presenter echoes it back in showHomeworkPosition.
        // It is not checked against where the work really sits in the list.
        presenter.removeHomework(3, work, TEACHER, DEVICE);
        assertEquals("showHomeworkPosition[3]", v.awaitAnswer());
        // Reloading the list proves the server deleted the work, not just the view.
        assertFalse(workIds(presenter, -1).contains(work));
    }

    @Test
    public void creatingAClassThatExistsShowsTheServersMessage() throws Exception {
        ClassListPresenter presenter = new ClassListPresenter(activity);
        presenter.attachView(v.view(ClassView.class));
        // The first check must find no such class. If this grade-2 class already existed in the
        // backend, the test would fail here.
        presenter.checkClass(TEACHER, classOf(2, "7班"), DEVICE);
        assertTrue(v.calls.toString(), v.awaitAnswer().startsWith("showClassItem["));
        presenter.saveClassTable(Collections.singletonList(classOf(2, "7班")), TEACHER, DEVICE);
        assertTrue(v.calls.toString(), v.awaitAnswer().startsWith("showClassId[创建成功：高二7班"));
        // The same check, run after the save, now returns the server's tip instead of the item.
        presenter.checkClass(TEACHER, classOf(2, "7班"), DEVICE);
        assertEquals("showClassTip[班级已存在]", v.awaitAnswer());
    }

    @Test
    public void classDetailListsStudents() throws Exception {
        ClassDetailPresenter presenter = new ClassDetailPresenter(activity);
        presenter.attachView(v.view(ClassDetailView.class));
        presenter.requestStudents(CLASS, TEACHER, DEVICE);
        assertEquals("showStudentList[list2]", v.awaitAnswer());
    }

    @Test
    public void classSettingsDeleteTheClass() throws Exception {
        ClassListPresenter create = new ClassListPresenter(activity);
        create.attachView(v.view(ClassView.class));
        // Creates a grade-3 class that no other test uses, so deleting it cannot disturb the
        // seeded class.
        create.saveClassTable(Collections.singletonList(classOf(3, "9班")), TEACHER, DEVICE);
        assertTrue(v.calls.toString(), v.awaitAnswer().startsWith("showClassId["));
        HomeworkListPresenter list = new HomeworkListPresenter(activity);
        list.attachView(v.view(HomeworkView.class));
        list.loadClassList(TEACHER, DEVICE);
        assertTrue(v.calls.toString(), v.awaitAnswer().startsWith("showHomeworkClasses["));
        String code = null;
        // Argument 0 of showHomeworkClasses is the class list. The new class is found by its grade
        // label and name. If no row matches, code stays null and the queries below run with null.
        for (Object row : (List<?>) v.arg("showHomeworkClasses", 0)) {
            ClassListBean.TableBean c = (ClassListBean.TableBean) row;
            if ("高三".equals(c.getGradeStr()) && "9班".equals(c.getClassStr())) code = c.getClassCode();
        }
        ClassSettingPresenter presenter = new ClassSettingPresenter(activity);
        presenter.attachView(v.view(HomeworkModifyView.class));
        // Against this backend the first query deletes the class and reports success. The second
        // finds nothing and reports the missing class, so the call gives a different answer when
        // repeated.
        presenter.queryClassInfo(TEACHER, code, DEVICE);
        assertEquals("showModifySuccess[班级已删除]", v.awaitAnswer());
        presenter.queryClassInfo(TEACHER, code, DEVICE);
        assertEquals("showModifyError[班级不存在]", v.awaitAnswer());
    }

    @Test
    public void assignedHomeworkIsKeptAndFoundAsADuplicate() throws Exception {
        String work = ViewCalls.assign(activity, "B001", "P002", "1");
        JsonObject kept = null;
        // Reads the homework store the backend writes into its data directory, and keeps the entry
        // whose WorkID is the new work.
        for (JsonElement w : JsonParser.parseString(Files.readString(new File(TestBackend.dataDir(), "homework.json").toPath())).getAsJsonArray()) {
            if (work.equals(w.getAsJsonObject().get("WorkID").getAsString())) kept = w.getAsJsonObject();
        }
        // If no entry matched, the message shows "null" and the get call then throws, so a missing
        // record still fails the test.
        assertEquals(String.valueOf(kept), "P002", kept.get("QuestionCode").getAsString());
        assertEquals("[\"" + CLASS + "\"]", kept.get("ClassCodes").toString());
        HomeworkPresenter presenter = new HomeworkPresenter(activity);
        presenter.attachView(v.view(ClassListView.class));
        // Asks to assign the same book and paper to the same class again. The answer marks this as
        // a duplicate, with the flag as the string "true", and the first duplicate names the
        // seeded class.
        presenter.requestHomework(TEACHER, DEVICE, "[{\"WorkType\":\"1\",\"BookCode\":\"B001\",\"QuestionCode\":\"P002\"}]", "[\"" + CLASS + "\"]");
        assertTrue(v.calls.toString(), v.awaitAnswer().startsWith("showReturnData["));
        HomeworkReturnData data = (HomeworkReturnData) v.arg("showReturnData", 0);
        assertEquals("true", data.getHasDuplicateData());
        assertEquals(CLASS, data.getDuplicateData().get(0).getClassCode());
    }

    @Test
    public void createHomeworkLoadsTheTypeTabs() throws Exception {
        QuestionPresenter presenter = new QuestionPresenter(activity);
        presenter.attachView(v.view(QuestionView.class));
        presenter.requestQuestionTabs(1, TEACHER, DEVICE);
        assertEquals("showQuestionTabs[list6]", v.awaitAnswer());
    }

    @Test
    public void endingHomeworkEarlyMovesItToTheEnded() throws Exception {
        String work = ViewCalls.assign(activity, "B001", "P001", "1");
        ActionPresenter presenter = new ActionPresenter(activity);
        presenter.attachView(v.view(ReviewView.class));
        // moved to tomorrow, it has not begun when it is ended
        presenter.requestAction(TEACHER, DEVICE, work, ViewCalls.time(24), ViewCalls.time(48), false);
        assertEquals("showReviewMessage[作业已更新]", v.awaitAnswer());
        // The trailing true, together with a start in the past, is the call that ends the work
        // early. It then shows up in the status-2 list.
        presenter.requestAction(TEACHER, DEVICE, work, ViewCalls.time(-1), ViewCalls.time(24), true);
        assertEquals("showReviewMessage[作业已更新]", v.awaitAnswer());
        HomeworkListPresenter list = new HomeworkListPresenter(activity);
        list.attachView(v.view(HomeworkView.class));
        assertTrue(workIds(list, 2).contains(work));
    }

    @Test
    public void categoryFourBooksOfferTheirHomeworkParts() throws Exception {
        BookPresenter presenter = new BookPresenter(activity);
        presenter.attachView(v.view(HomeworkBookView.class));
        presenter.loadBookInfo(TEACHER, DEVICE);
        assertEquals("showBookList[list6]", v.awaitAnswer());
        List<String> parts = new ArrayList<>();
        // Collects "code sign type" for each part of every category-4 book. The expected string
        // depends on the seeded books and on the order the server returns them.
        for (Object row : (List<?>) v.arg("showBookList", 0)) {
            HomeworkBookInfo.TableBean book = (HomeworkBookInfo.TableBean) row;
            if ("4".equals(book.getBookCate())) {
                for (HomeworkBookInfo.TableBean.PartInfoBean part : book.getPartInfo()) {
                    parts.add(book.getBookCode() + " " + part.getPartSign() + " " + part.getWorkType());
                }
            }
        }
        // For example, B004 gives two parts, sign 3 with work type 10 and sign 5 with work type
        // 15. Type 15 is the type the wrong-question test assigns.
        assertEquals("[B004 3 10, B004 5 15, B005 5 15, B007 3 10]", parts.toString());
    }

    @Test
    public void samplePaperReportShowsRatesAsPercentagesAndTheUnansweredAsSuch() throws Exception {
        AnalysisPresenter presenter = new AnalysisPresenter(activity);
        presenter.attachView(v.view(SampleAnalysisView.class));
        List<String> rows = new ArrayList<>();
        for (String paper : new String[]{"P001", "P002"}) {
            // Paper P001 has seeded answers, while P002 has none. For P002 both students come back
            // with mark -1.0 and rate 0.0, as the last two expected rows show.
            presenter.loadStuAnalysis(CLASS, paper, "2", DEVICE);
            assertEquals("showStuAnalysisList[list2]", v.awaitAnswer());
            for (Object row : (List<?>) v.arg("showStuAnalysisList", 0)) {
                StuAnalysisBean.TableBean student = (StuAnalysisBean.TableBean) row;
                rows.add(student.getRealName() + " " + student.getMark() + " " + student.getRightRate());
            }
        }
        // Rates are compared as percentages, such as 100.0 and 43.0, not as fractions.
        assertEquals("[李明 10.5 100.0, 张华 4.5 43.0, 李明 -1.0 0.0, 张华 -1.0 0.0]", rows.toString());
    }

    @Test
    public void myCoursesListTheTeachersBooks() throws Exception {
        // Assigning B001 to the seeded class makes sure the teacher has at least that course,
        // whatever other tests have done.
        ViewCalls.assign(activity, "B001", "P001", "1");
        HomeworkListPresenter presenter = new HomeworkListPresenter(activity);
        presenter.attachView(v.view(HomeworkView.class));
        presenter.loadTeacherBooks(TEACHER, DEVICE);
        assertTrue(v.calls.toString(), v.awaitAnswer().startsWith("showTeacherBooks["));
        List<String> books = new ArrayList<>();
        for (Object row : (List<?>) v.arg("showTeacherBooks", 0)) {
            books.add(((TeacherBookBean.TableBean) row).getBookCode() + " " + ((TeacherBookBean.TableBean) row).getClassCode());
        }
        assertTrue(books.toString(), books.contains("B001 " + CLASS));
    }

    @Test
    public void openingHomeworkParsesItsDetailAndAPaidBookStaysUnpaid() throws Exception {
        String free = ViewCalls.assign(activity, "B001", "P001", "1");
        String paid = ViewCalls.assign(activity, "B002", "P003", "2");
        HomeworkDetailPresenter presenter = new HomeworkDetailPresenter(activity);
        presenter.attachView(v.view(HomeworkCommitView.class));
        presenter.requestHomework(TEACHER, DEVICE, free);
        // The answer for the B001 work begins with 1, 1 and carries the question info in argument
        // 2, whose code must be P001.
        assertTrue(v.calls.toString(), v.awaitAnswer().startsWith("showCommitResult[1, 1, "));
        assertEquals("P001", ((HomeworkQuestionInfo) v.arg("showCommitResult", 2)).getQCode());
        presenter.requestHomework(TEACHER, DEVICE, paid);
        // The B002 work, assigned with type "2", answers 2, 0 instead. The 0 is what the test
        // takes as the paid book staying unpaid.
        assertTrue(v.calls.toString(), v.awaitAnswer().startsWith("showCommitResult[2, 0, "));
    }

    @Test
    public void classReportListsTheStudentsResults() throws Exception {
        String work = ViewCalls.assign(activity, "B001", "P002", "1");
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals.
        boolean[] saved = new boolean[1];
        new AnswerSaveRequest().saveAnswerWithMarks("t", work, "S0001", DEVICE, "{\"UserMark\":\"8\",\"RightRate\":\"80\",\"Star\":\"3\"}",
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Only a body containing 0000 counts as saved. A failed request never
                        // calls onSuccess, so the wait below runs out after 30 seconds and the
                        // test fails.
                        saved[0] = response.body().contains("0000");
                    }
                });
        TestBackend.waitFor(() -> saved[0], 30_000);
        ClassAnalysisPresenter presenter = new ClassAnalysisPresenter(activity);
        presenter.attachView(v.view(ClassAnalysisView.class));
        presenter.loadClassAnalysisOnline(TEACHER, DEVICE, work, CLASS);
        assertTrue(v.calls.toString(), v.awaitAnswer().startsWith("showClassAnalysis["));
        // The rows come back in the order S0001, S0002, and only S0001 has a saved answer.
        List<ClassAnalysisBean.TableBean> rows = ((ClassAnalysisBean) v.arg("showClassAnalysis", 0)).getTable();
        // the report's list and its result links read the flag with Boolean.valueOf
        assertEquals("S0001 true", rows.get(0).getUserCode() + " " + rows.get(0).getIsAnswered());
        assertEquals("S0002 false", rows.get(1).getUserCode() + " " + rows.get(1).getIsAnswered());
        assertEquals(2, rows.size());
    }

    @Test
    public void wrongQuestionWorkReportsTheStudentsWrongQuestionsOfItsRange() throws Exception {
        ClassAnalysisPresenter presenter = new ClassAnalysisPresenter(activity);
        presenter.attachView(v.view(ClassAnalysisView.class));
        List<String> figures = new ArrayList<>();
        for (String end : new String[]{"2024-09-13", "2024-09-12"}) {
            // Here the second argument is a JSON fragment of homework fields rather than a paper
            // code. It assigns a wrong-question work of type 15 whose range starts on the same day
            // both times and ends either on the day the questions were seeded or one day earlier.
            String work = ViewCalls.assign(activity, "B004", "\"WorkType\":\"15\",\"BookCode\":\"B004\",\"QuestionCode\":\"\",\"QuestionVersion\":\"1\","
                    + "\"QuestionTitle\":\"错题作业\",\"RangeBeginTime\":\"2024-09-01\",\"RangeEndTime\":\"" + end + "\"");
            presenter.loadClassAnalysisOnline(TEACHER, DEVICE, work, CLASS);
            assertTrue(v.calls.toString(), v.awaitAnswer().startsWith("showClassAnalysis["));
            for (ClassAnalysisBean.StudentsDataBean s : ((ClassAnalysisBean) v.arg("showClassAnalysis", 0)).getStudentsData()) {
                // Remain and reduce are read per student. With the earlier range end the seeded
                // questions fall outside the range, so both figures drop to 0.
                figures.add(s.getRealName() + " " + s.getRemain() + " " + s.getReduce());
            }
        }
        // S0002's seeded wrong questions were added on 2024-09-13: three left, one corrected
        assertEquals("[李明 0 0, 张华 3 1, 李明 0 0, 张华 0 0]", figures.toString());
    }
}
