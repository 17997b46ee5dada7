/*
 * Drives FullMarks answering against the test backend: a parse presenter fetches paper P001
 * through a view that collects what it reports, the test fills two answers, and an answer
 * presenter scores and submits the record. The record is then read back through CourseApi and its
 * nested URL-encoded JSON layers are checked. A second test builds a small paper from JSON and
 * checks the page numbers the parse presenter gives its audio steps. Every presenter result
 * reaches the assertions only through view callbacks that append to lists, which the tests poll
 * with a five-second limit.
 */
package com.wh.listen.fullmarks;


import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.ixritix.constant.AnswerTypeEntry;
import com.gardavio.eng100.teacher.TestBackend;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.wh.listen.fullmarks.presenter.FullMarksAnswerPresenter;
import com.wh.listen.fullmarks.presenter.FullMarksParseJsonPresenter;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.answer.remote.CourseApi;
import app.exam.model.Answer;
import app.exam.model.QuestionExecuteOrder;
import app.exam.model.QuestionPagerModel;
import app.listen.view.QuestionListView;
import app.quiz.callback.ReviewView;
import app.util.TextFormatUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Answering a FullMarks paper (/fullmarks/answer): the paper comes from the server, one answer is given, and the
 * answer presenter scores and saves it; the server then gives the record back under the same answer code.
 */
@RunWith(RobolectricTestRunner.class)
public class FullMarksAnswerSaveTest {

    /**
     * Runs once before any test in the class, so both tests talk to the same started backend.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.start();
    }

    /**
     * Returns once some callback has added to the list, or when TestBackend.waitFor gives up after
     * 5000 ms; the size and index checks that follow then show what did or did not arrive.
     */
    private static void waitFor(List<?> list) throws InterruptedException {
        TestBackend.waitFor(() -> !list.isEmpty(), 5000);
    }

    @Test
    public void answerIsSavedAndReadBack() throws Exception {
        // A bare activity set up by Robolectric gives the presenters a context; no screen of the
        // app is opened here.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<QuestionPagerModel> papers = new ArrayList<>();
        List<String> messages = new ArrayList<>();
        // Messages and string results share one list, so the size check below can print why no
        // paper arrived.
        ReviewView<QuestionPagerModel> paperView = new ReviewView<QuestionPagerModel>() {
            public void showReviewUrl(String reviewUrl) { }
            public void showExecuteItems(List<QuestionExecuteOrder> executeList) { }
            public void showMessage(String msg) { messages.add(msg); }
            public void onResult(QuestionPagerModel t) { papers.add(t); }
            public void onResult(String result) { messages.add(result); }
        };
        FullMarksParseJsonPresenter parse = new FullMarksParseJsonPresenter(activity);
        // Same token as the answer presenter gets further down, the answer controller's class
        // name.
        parse.setToken(FullMarksAnswerController.class.getName());
        parse.attachView(paperView);
        // Requests paper P001 with the codes the test backend knows; the parsed paper arrives
        // later through onResult(QuestionPagerModel).
        parse.readQuestionJson("T0001", "B001", "P001", 1, "", 0, "", "dev", true);
        waitFor(papers);
        // The message list is the failure text, so a server or parse error shows in the report
        // instead of a bare size mismatch.
        assertEquals(messages.toString(), 1, papers.size());
        QuestionPagerModel paper = papers.get(0);
        assertEquals("P001", paper.getQPCode());
        // First answer of the first question on slide 0 of section 0; copying its Content into
        // UserContent answers it right, which the positive UserMark check below depends on.
        Answer first = paper.getSections().get(0).getSlides().get(0).getGroupList().get(0).getTopicList().get(0)
                .getQuestionList().get(0).getAnswers().get(0);
        first.setUserContent(first.getContent());
        // The answer on slide 1 gets two quotes and a trailing backslash, characters that must be
        // escaped once the text sits inside the JSON answer sheet.
        Answer second = paper.getSections().get(0).getSlides().get(1).getGroupList().get(0).getTopicList().get(0)
                .getQuestionList().get(0).getAnswers().get(0);
        String quoted = "a \"b\" c\\";
        second.setUserContent(quoted);

        // A fresh code each run, so the record read back can only be the one saved here.
        String answerCode = TextFormatUtil.randomUuid();
        FullMarksAnswerPresenter answers = new FullMarksAnswerPresenter(activity);
        List<String> saved = new ArrayList<>();
        QuestionListView answerView = new QuestionListView() {
            public void showData(String data) { }
            // Scoring ends in showQuestions with the record data and this view submits it, so the
            // save only happens through this callback.
            public void showQuestions(String data) { answers.submitAnswerRecord("T0001", "P001", data, "dev"); }
            public void showQuestionCount(Integer qCount) { }
            public void showEmptyState() { }
            // Errors also go into saved, so the wait ends on failure and the check below prints
            // the error type together with the messages.
            public void showError(int errorType) { saved.add("error " + errorType + " " + messages); }
            public void showErrorMessage(int errorType, String msg) { saved.add(msg); }
            public void showContent() { saved.add("ok"); }
            public void refreshList() { }
            public void onResult(String result) { messages.add(result); }
        };
        answers.attachView(answerView);
        answers.setToken(FullMarksAnswerController.class.getName());
        // Scores the filled paper and builds its record under answerCode as a TEST answer; success
        // then ends in showContent after the submit in showQuestions.
        answers.organizationResultData(paper, "T0001", answerCode, "B001", 1, "", 0, "", "", "",
                AnswerTypeEntry.TEST.getType(), 60000L);
        waitFor(saved);
        // Exactly one callback, showContent, must have fired; an error would appear here as its
        // text instead of "ok".
        assertEquals(messages.toString(), "[ok]", saved.toString());
        // the presenters hold their views weakly
        Reference.reachabilityFence(paperView);
        Reference.reachabilityFence(answerView);

        List<String> bodies = new ArrayList<>();
        // Fetches the stored answer apart from the presenters, so the checks cover what the server
        // kept, not what the client built.
        new CourseApi().fetchAnswerInfo("fullmarks-answer", "T0001", answerCode, "dev", new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) { bodies.add(response.body()); }

            @Override
            public void onError(Response<String> response) { bodies.add("error"); }
        });
        waitFor(bodies);
        // Three layers: the response's Data object, its URL-encoded AnswerInfo record, and inside
        // that record a second URL-encoded AnswerInfo holding the answer sheet.
        JsonObject data = JsonParser.parseString(bodies.get(0)).getAsJsonObject().getAsJsonObject("Data");
        assertEquals(answerCode, data.get("AnswerCode").getAsString());
        JsonObject record = JsonParser.parseString(TextFormatUtil.urlDecode(data.get("AnswerInfo").getAsString())).getAsJsonObject();
        assertEquals("P001", record.get("QuestionCode").getAsString());
        // Above zero because the first answer was given its own Content.
        assertTrue(record.get("UserMark").getAsDouble() > 0);
        // an answer with quotes and a backslash keeps the answer sheet readable
        JsonObject sheet = JsonParser.parseString(TextFormatUtil.urlDecode(record.get("AnswerInfo").getAsString())).getAsJsonObject();
        // new JsonPrimitive(quoted) prints the escaped JSON literal, so this holds only if the
        // sheet parsed and its UserContent came back exactly equal to the quoted text.
        assertTrue(sheet.toString(), sheet.toString().contains("\"UserContent\":" + new JsonPrimitive(quoted)));
    }

    /** The audio steps of a paper whose first section holds one slide: each slide of the next section has its own page. */
    @Test
    public void everySlideAfterAOneSlideSectionHasItsOwnPage() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // One question slide with a single audio entry; each copy below becomes one slide of the
        // paper.
        String slide = "{\"State\":\"NONULL\",\"SlideType\":\"question\",\"Audios\":[{\"BeforeTime\":\"1\"}]}";
        // Section 0 holds one slide and section 1 holds two, three slides in all, so pages 0, 1
        // and 2 are expected.
        QuestionPagerModel paper = new Gson().fromJson("{\"QPCode\":\"X01\",\"Sections\":[{\"Slides\":[" + slide + "]},"
                + "{\"Slides\":[" + slide + "," + slide + "]}]}", QuestionPagerModel.class);
        List<List<QuestionExecuteOrder>> steps = new ArrayList<>();
        ReviewView<QuestionPagerModel> view = new ReviewView<QuestionPagerModel>() {
            public void showReviewUrl(String reviewUrl) { }
            public void showExecuteItems(List<QuestionExecuteOrder> executeList) { steps.add(executeList); }
            public void showMessage(String msg) { }
            public void onResult(QuestionPagerModel t) { }
            public void onResult(String result) { }
        };
        FullMarksParseJsonPresenter presenter = new FullMarksParseJsonPresenter(activity);
        presenter.attachView(view);
        // The first argument is a path with nothing behind it; the steps come back through
        // showExecuteItems.
        presenter.createQuestionExecuteOrder("/none", paper);
        waitFor(steps);
        // A TreeSet keeps each page index once and sorted, so steps sharing a page count once and
        // the string compares exactly; "[0, 1]" would mean the two slides of section 1 share a
        // page.
        Set<Integer> pages = new TreeSet<>();
        for (QuestionExecuteOrder step : steps.get(0)) pages.add(step.getPagerIndex());
        assertEquals("[0, 1, 2]", pages.toString());
        Reference.reachabilityFence(view);
    }
}
