package app.homework;

import com.gardavio.eng100.base.app.App;
import com.wh.tlbfb.qv.question.presenter.QuestionResultPresenter;
import com.wh.tlbfb.qv.question.presenter.SubmitQuestionResultPresenter;

import androidx.appcompat.app.AppCompatActivity;

import app.quiz.callback.MessageView;
import app.quiz.callback.ResultView;

import java.net.URLDecoder;
import java.net.URLEncoder;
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

/** The answering engine's submit and reset, through its presenters, against a local server with fixed answers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class QuestionEngineTest {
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

    @Test
    public void submittingHomeworkAnswersReturnsTheResult() throws Exception {
        String info = URLEncoder.encode("{\"AnswerCode\":\"a1\",\"UserMark\":8.0,\"Star\":3,\"RightRate\":0.8}", "UTF-8");
        server.answers.put("/HomeWork/SaveAnswerData/", "{\"Code\":\"0000\",\"Msg\":\"ok\",\"Data\":{\"AnswerCode\":\"a1\",\"UserRank\":\"2\",\"AnswerInfo\":\"" + info + "\"}}");
        SubmitQuestionResultPresenter presenter = new SubmitQuestionResultPresenter(activity);
        presenter.attachView(FormServer.recorder(MessageView.class, calls));
        presenter.submitHomeworkResult("u1", "w1", "{\"UserMark\":\"8\",\"Star\":\"3\",\"RightRate\":\"0.8\"}", "t1");
        FormServer.await(() -> calls.toString().contains("showResultData") || calls.toString().contains("showToast"));
        assertTrue(calls + " " + server.forms.keySet(), calls.toString().contains("showResultData") && calls.toString().contains("\"UserRank\":\"2\""));
        assertEquals("8", server.forms.get("/HomeWork/SaveAnswerData/").get("mark"));
        assertTrue(URLDecoder.decode(server.forms.get("/HomeWork/SaveAnswerData/").get("answerdata"), "UTF-8").contains("RightRate"));
    }

    @Test
    public void resettingAHomeworkAnswerReportsTheReset() throws Exception {
        server.answers.put("/HomeWork/ResetAnswer/", "{\"Code\":\"0000\",\"Msg\":\"ok\"}");
        QuestionResultPresenter presenter = new QuestionResultPresenter(activity);
        presenter.attachView(FormServer.recorder(ResultView.class, calls));
        presenter.resetAnswer("u1", "w1", "t1");
        FormServer.await(() -> calls.toString().contains("onResultReset"));
        assertEquals("w1", server.forms.get("/HomeWork/ResetAnswer/").get("workid"));
    }
}
