/*
 * Checks ListenSpeakResultPresenter against the test backend. The first test saves an answer
 * through OralApi, reads the answer code from the server's reply and asks the presenter for that
 * answer's result. It then compares the ResultData handed to showResult with what was saved. The
 * second test asks the presenter to reset an answer the server does not have, and expects the
 * server's message with no reset. Each view records only the callbacks under test. A shared wait
 * ends on success or on a message.
 */
package com.wh.listen.speak.test.presenter;


import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.teacher.TestBackend;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.exam.model.ChartPieData;
import app.exam.model.ResultData;
import app.exam.model.SheetSection;
import app.network.OralApi;
import app.quiz.callback.ResultView;
import app.util.JsonUtils;

import static org.junit.Assert.assertEquals;

/** A speak-test answer saved through OralApi comes back from the server to the result screen's presenter (/listenspeak/result). */
@RunWith(RobolectricTestRunner.class)
public class ListenSpeakResultPresenterTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // Starts the backend once for both tests.
        TestBackend.start();
    }

    /**
     * Either list filling ends the wait, capped at 5000 ms, so a failure reported through a
     * message does not stall the test.
     */
    private static void waitFor(List<?> a, List<?> b) throws InterruptedException {
        TestBackend.waitFor(() -> !a.isEmpty() || !b.isEmpty(), 5000);
    }

    @Test
    public void savedAnswerReachesTheResult() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> saved = new ArrayList<>();
        // The record is sent as JSON text with paper P003 and AnswerType 2, which the result must
        // echo back.
        String record = "{\"AnswerCode\":\"\",\"QuestionCode\":\"P003\",\"QuestionTitle\":\"中考听说模拟 一\",\"BookCode\":\"B002\","
                + "\"BookType\":\"3\",\"BookCate\":\"1\",\"AnswerType\":\"2\",\"UserMark\":0.0,\"Star\":0,\"RightRate\":0.0,"
                + "\"AnswerInfo\":\"\",\"AnswerDate\":\"2026-12-16 10:00:00\",\"Version\":\"1\"}";
        // The reply body is a BaseInfo whose Data parses to a string map; its AnswerCode is the
        // code the server assigned.
        new OralApi().saveAnswer("save", "T0001", "dev", "2", record, Collections.<String, String>emptyMap(), new StringCallback() {
            public void onSuccess(Response<String> response) {
                BaseInfo info = JsonUtils.fromJson(response.body(), BaseInfo.class);
                saved.add(JsonUtils.parseStringMap(info.getData()).get("AnswerCode"));
            }
        });
        // Only the save callback can fill this list, so an empty list stands in for the failure
        // side.
        waitFor(saved, Collections.emptyList());
        assertEquals(1, saved.size());

        List<ResultData> shown = new ArrayList<>();
        List<String> messages = new ArrayList<>();
        ResultView view = new ResultView() {
            public void showResult(ResultData result, String resultData) { shown.add(result); }
            public void showSectionResults(List<SheetSection> sectionResultList) { }
            public void onResultReset() { }
            public void onPagerChanged(int pagerIndex) { }
            public void showChartPie(ChartPieData chartPieData) { }
            public void onResult(String result) { messages.add(result); }
        };
        ListenSpeakResultPresenter presenter = new ListenSpeakResultPresenter(activity);
        presenter.setToken("ListenSpeakResultController");
        presenter.attachView(view);
        // The presenter is asked for the answer under the code the server has just returned.
        presenter.getNetResultData(saved.get(0), "T0001", "dev");
        waitFor(shown, messages);
        // Any messages are printed in the failure text, which shows why no result arrived.
        assertEquals(messages.toString(), 1, shown.size());
        assertEquals(saved.get(0), shown.get(0).getAnswerCode());
        assertEquals("P003", shown.get(0).getQuestionCode());
        assertEquals("2", shown.get(0).getAnswerType());
    }

    /** A homework reset the server refuses (no answer to reset) shows its message and opens no new attempt. */
    @Test
    public void refusedResetOpensNoNewAttempt() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> reset = new ArrayList<>();
        List<String> messages = new ArrayList<>();
        ResultView view = new ResultView() {
            public void showResult(ResultData result, String resultData) { }
            public void showSectionResults(List<SheetSection> sectionResultList) { }
            public void onResultReset() { reset.add("reset"); }
            public void onPagerChanged(int pagerIndex) { }
            public void showChartPie(ChartPieData chartPieData) { }
            public void onResult(String result) { messages.add(result); }
        };
        ListenSpeakResultPresenter presenter = new ListenSpeakResultPresenter(activity);
        presenter.setToken("ListenSpeakResultController");
        presenter.attachView(view);
        // W-NONE names an answer the server holds no record of.
        presenter.resetAnswer("T0001", "W-NONE", "dev");
        waitFor(reset, messages);
        assertEquals(Collections.emptyList(), reset);
        // The server's message must be the only callback, and onResultReset must never fire.
        assertEquals(Collections.singletonList("没有可重置的答题记录"), messages);
    }
}
