package app.homework;

import com.gardavio.eng100.base.app.App;

import androidx.appcompat.app.AppCompatActivity;

import com.wh.teacher.homework.bean.ClassBean;

import app.homework.presenter.ActionPresenter;
import app.homework.presenter.ClassAnalysisPresenter;
import app.homework.presenter.ClassDetailPresenter;
import app.homework.presenter.ClassListPresenter;
import app.homework.presenter.ClassSettingPresenter;
import app.homework.presenter.HomeworkDetailPresenter;
import app.homework.presenter.HomeworkListPresenter;
import app.homework.presenter.HomeworkPresenter;
import app.homework.presenter.QuestionPresenter;
import app.homework.view.ClassAnalysisView;
import app.homework.view.ClassDetailView;
import app.homework.view.ClassListView;
import app.homework.view.ClassView;
import app.homework.view.HomeworkCommitView;
import app.homework.view.HomeworkModifyView;
import app.homework.view.HomeworkView;
import app.homework.view.QuestionView;
import app.homework.view.ReviewView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The homework and class jobs through their presenters, against a local server with fixed answers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class HomeworkJobsTest {
    private FormServer server;
    private AppCompatActivity activity;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new FormServer();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void waitFor(String call) throws InterruptedException {
        FormServer.await(() -> calls.toString().contains(call));
    }

    @Test
    public void homeworkTabListsAndDeletes() throws Exception {
        server.answers.put("/HomeWork/GetHomeWork/", "{\"Code\":\"0000\",\"Data\":{\"Table\":[{\"WorkID\":\"w1\",\"Status\":\"1\"}]}}");
        server.answers.put("/HomeWork/DeleteWork/", "{\"Code\":\"0000\",\"Msg\":\"ok\"}");
        HomeworkListPresenter presenter = new HomeworkListPresenter(activity);
        presenter.attachView(FormServer.recorder(HomeworkView.class, calls));
        presenter.loadHomework(0, "u1", "", -1, "", "");
        waitFor("showHomeworkList");
        presenter.removeHomework(3, "w1", "u1", "t1");
        waitFor("showHomeworkPosition");
        assertTrue(calls.toString(), calls.contains("showHomeworkList[0, list1]") && calls.contains("showHomeworkPosition[3]"));
        assertEquals("w1", server.forms.get("/HomeWork/DeleteWork/").get("workid"));
    }

    @Test
    public void creatingAClassThatExistsShowsTheServersMessage() throws Exception {
        server.answers.put("/ClassCode/verifyClass/", "{\"Code\":\"0000\",\"Msg\":\"班级已存在\",\"Data\":\"true\"}");
        ClassListPresenter presenter = new ClassListPresenter(activity);
        presenter.attachView(FormServer.recorder(ClassView.class, calls));
        ClassBean.TableBean bean = new ClassBean.TableBean();
        bean.setGrade(1);
        bean.setClassStr("3班");
        presenter.checkClass("u1", bean, "t1");
        waitFor("showClassTip");
        assertTrue(calls.toString(), calls.contains("showClassTip[班级已存在]"));
        assertEquals("3班", server.forms.get("/ClassCode/verifyClass/").get("classstr"));
    }

    @Test
    public void classDetailListsStudents() throws Exception {
        server.answers.put("/ClassCode/GetStudentStatisticData/", "{\"Code\":\"0000\",\"Data\":{\"Table\":[{\"StudentName\":\"张三\",\"FinishRate\":\"50\",\"RightRate\":\"80\"}]}}");
        ClassDetailPresenter presenter = new ClassDetailPresenter(activity);
        presenter.attachView(FormServer.recorder(ClassDetailView.class, calls));
        presenter.requestStudents("c1", "u1", "t1");
        waitFor("showStudentList");
        assertTrue(calls.toString(), calls.contains("showStudentList[list1]"));
        assertEquals("c1", server.forms.get("/ClassCode/GetStudentStatisticData/").get("classcode"));
    }

    @Test
    public void classSettingsDeleteTheClass() throws Exception {
        server.answers.put("/ClassCode/DeleteClass/", "{\"Code\":\"0000\",\"Msg\":\"删除成功\"}");
        ClassSettingPresenter presenter = new ClassSettingPresenter(activity);
        presenter.attachView(FormServer.recorder(HomeworkModifyView.class, calls));
        presenter.queryClassInfo("u1", "c1", "t1");
        waitFor("showModifySuccess");
        assertTrue(calls.toString(), calls.contains("showModifySuccess[删除成功]"));
        assertEquals("c1", server.forms.get("/ClassCode/DeleteClass/").get("classcode"));
    }

    @Test
    public void assigningHomeworkChecksDuplicatesThenSaves() throws Exception {
        server.answers.put("/HomeWork/GetDuplicateWork/", "{\"Code\":\"0000\",\"Data\":{\"HasDuplicateData\":\"false\"}}");
        server.answers.put("/HomeWork/SaveWorkData/", "{\"Code\":\"0000\",\"Msg\":\"布置成功\",\"Data\":\"1\"}");
        HomeworkPresenter presenter = new HomeworkPresenter(activity);
        presenter.attachView(FormServer.recorder(ClassListView.class, calls));
        presenter.requestHomework("u1", "t1", "[{\"QuestionCode\":\"q1\"}]", "[\"c1\"]");
        waitFor("showReturnData");
        presenter.requestHomeworkResultPublic("u1", "t1", "b1", "[{\"QuestionCode\":\"q1\"}]", "[\"c1\"]", "2026-01-01 08:00", "2026-01-02 08:00");
        waitFor("showListMessage");
        assertTrue(calls.toString(), calls.contains("showListMessage[布置成功, 1]"));
        assertEquals("[\"c1\"]", java.net.URLDecoder.decode(server.forms.get("/HomeWork/SaveWorkData/").get("classcodes"), "UTF-8"));
    }

    @Test
    public void createHomeworkLoadsTheTypeTabs() throws Exception {
        server.answers.put("/HomeWork/GetWorkType/", "{\"Code\":\"0000\",\"Data\":{\"Table\":[{\"ID\":\"1\"},{\"ID\":\"2\"}]}}");
        QuestionPresenter presenter = new QuestionPresenter(activity);
        presenter.attachView(FormServer.recorder(QuestionView.class, calls));
        presenter.requestQuestionTabs(1, "u1", "t1");
        waitFor("showQuestionTabs");
        assertTrue(calls.toString(), calls.contains("showQuestionTabs[list2]"));
    }

    @Test
    public void endingHomeworkEarlySendsOver() throws Exception {
        server.answers.put("/HomeWork/UpdateHomeWork/", "{\"Code\":\"0000\",\"Msg\":\"修改成功\"}");
        ActionPresenter presenter = new ActionPresenter(activity);
        presenter.attachView(FormServer.recorder(ReviewView.class, calls));
        presenter.requestAction("u1", "t1", "w1", "2026-01-01 08:00", "2026-01-02 08:00", true);
        waitFor("showReviewMessage");
        assertEquals("1", server.forms.get("/HomeWork/UpdateHomeWork/").get("over"));
        assertEquals("w1", server.forms.get("/HomeWork/UpdateHomeWork/").get("workid"));
    }

    @Test
    public void myCoursesListTheTeachersBooks() throws Exception {
        server.answers.put("/Book/GetTeacherBook/", "{\"Code\":\"0000\",\"Data\":{\"Table\":[{\"BookCode\":\"b1\",\"BookName\":\"七上\"}]}}");
        HomeworkListPresenter presenter = new HomeworkListPresenter(activity);
        presenter.attachView(FormServer.recorder(HomeworkView.class, calls));
        presenter.loadTeacherBooks("u1", "t1");
        waitFor("showTeacherBooks");
        assertTrue(calls.toString(), calls.contains("showTeacherBooks[list1]"));
    }

    @Test
    public void openingHomeworkParsesItsDetail() throws Exception {
        String detail = java.net.URLEncoder.encode("{\"QCode\":\"q1\",\"BookType\":\"2\"}", "UTF-8");
        server.answers.put("/HomeWork/GetQuestionInfo/", "{\"Code\":\"0000\",\"Data\":{\"WorkType\":\"1\",\"IsPay\":\"1\",\"Data\":\"" + detail + "\"}}");
        HomeworkDetailPresenter presenter = new HomeworkDetailPresenter(activity);
        presenter.attachView(FormServer.recorder(HomeworkCommitView.class, calls));
        presenter.requestHomework("u1", "t1", "w1");
        waitFor("showCommitResult");
        assertTrue(calls.toString(), calls.toString().contains("showCommitResult[1, 1, com.wh.teacher.homework.bean.HomeworkQuestionInfo"));
    }

    @Test
    public void classReportListsTheStudentsResults() throws Exception {
        server.answers.put("/HomeWork/GetStuStatisticalData/", "{\"Code\":\"0000\",\"Data\":{\"Table\":[{\"UserCode\":\"s1\",\"RealName\":\"张三\",\"IsAnswered\":\"1\",\"Mark\":8.5}]}}");
        ClassAnalysisPresenter presenter = new ClassAnalysisPresenter(activity);
        presenter.attachView(FormServer.recorder(ClassAnalysisView.class, calls));
        presenter.loadClassAnalysis("u1", "t1", "w1", "c1");
        waitFor("showClassAnalysis");
        assertEquals("w1", server.forms.get("/HomeWork/GetStuStatisticalData/").get("workid"));
        assertEquals("c1", server.forms.get("/HomeWork/GetStuStatisticalData/").get("classcode"));
        assertEquals("u1", server.forms.get("/HomeWork/GetStuStatisticalData/").get("ucode"));
    }
}
