/*
 * Checks the wrong-question book against the backend: a hand-built answer for P001 is saved, and
 * the book presenter fetches and parses the book's paper through a shared collecting view. A
 * result presenter then scores a redo and submits it, and the book is fetched again to see what
 * left it. The view and its lists are instance fields, so the book helper clears and reuses them
 * on every fetch within a test. A second test converts one slide by itself and checks the
 * per-topic totals that SectionConverter produces.
 */
package com.wh.listen.fullmarks;


import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.teacher.TestBackend;
import com.google.gson.JsonParser;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.wh.listen.fullmarks.presenter.WrongQuestionAnswerResultPresenter;
import com.wh.listen.fullmarks.presenter.WrongQuestionPresenter;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.answer.remote.CourseApi;
import app.exam.model.Answer;
import app.exam.model.Group;
import app.exam.model.Question;
import app.exam.model.QuestionPagerModel;
import app.exam.model.QuestionViewEntry;
import app.exam.model.Section;
import app.exam.model.Slide;
import app.exam.model.Topic;
import app.listen.view.AnswerSheetView;
import app.paper.convert.SectionConverter;
import app.listen.view.ResultView;
import app.util.TextFormatUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The wrong-question book (/fullmarks/wrongquestion → answer → result): the questions a saved course answer got wrong
 * come back as the book's paper, and redoing one of them right takes it out of the book.
 */
@RunWith(RobolectricTestRunner.class)
public class WrongQuestionBookTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.start();
    }

    private static void waitFor(List<?> list) throws InterruptedException {
        // Returns once a callback has filled the list, or when TestBackend.waitFor stops after
        // 5000 ms.
        TestBackend.waitFor(() -> !list.isEmpty(), 5000);
    }

    /**
     * Collected output of sheetView: raw book JSON, parsed papers, and any messages or results;
     * JUnit makes a new instance for each test, so each test starts with empty lists.
     */
    private final List<String> json = new ArrayList<>();
    private final List<QuestionPagerModel> sheets = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();
    /**
     * Held in a field, so the view stays strongly reachable for the whole test while presenters
     * use it.
     */
    private final AnswerSheetView sheetView = new AnswerSheetView() {
        public void showAnswers(String dataJson) { json.add(dataJson); }
        public void showSheet(QuestionPagerModel t) { sheets.add(t); }
        public void showEntries(List<QuestionViewEntry> list) { }
        public void clearAnswers() { }
        public void onResult(String result) { messages.add(result); }
    };

    /** The book's paper as the answer screen parses it. */
    private QuestionPagerModel book(WrongQuestionPresenter presenter) throws InterruptedException {
        // Both lists are cleared first, so the size-one checks below prove that this fetch
        // answered exactly once.
        json.clear();
        sheets.clear();
        // Fetching and parsing are two steps: the raw JSON comes back through showAnswers and has
        // to be handed to parseJson, which answers through showSheet.
        presenter.fetchQuestionList("B001", "", "", "T0001", "dev");
        waitFor(json);
        assertEquals(messages.toString(), 1, json.size());
        presenter.parseJson(json.get(0), false);
        waitFor(sheets);
        assertEquals(messages.toString(), 1, sheets.size());
        return sheets.get(0);
    }

    /**
     * Flattens every question in section, slide, group and topic order.
     */
    private static List<Question> questions(QuestionPagerModel model) {
        List<Question> out = new ArrayList<>();
        for (Section section : model.getSections())
            for (Slide slide : section.getSlides())
                for (Group group : slide.getGroupList())
                    for (Topic topic : group.getTopicList()) out.addAll(topic.getQuestionList());
        return out;
    }

    private static List<String> codes(QuestionPagerModel model) {
        List<String> out = new ArrayList<>();
        for (Question q : questions(model)) out.add(q.getQuestionCode());
        return out;
    }

    @Test
    public void wrongAnswersFillTheBookAndARightRedoTakesThemOut() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // P001: A01 answered right (B), A02 wrong (C, right is A), B01 left blank.
        String info = "{\"QPCode\":\"P001\",\"GroupList\":[{\"TopicList\":[{\"QuestionList\":["
                + "{\"QuestionCode\":\"P001A01\",\"Answers\":[{\"UserContent\":\"B\"}]},"
                + "{\"QuestionCode\":\"P001A02\",\"Answers\":[{\"UserContent\":\"C\"}]}]}]}]}";
        // The record wraps the URL-encoded answer; B01 has no entry in it at all.
        String record = "{\"AnswerCode\":\"" + TextFormatUtil.randomUuid() + "\",\"QuestionCode\":\"P001\",\"BookCode\":\"B001\","
                + "\"AnswerInfo\":\"" + TextFormatUtil.urlEncode(info) + "\"}";
        List<String> saved = new ArrayList<>();
        // Saved directly through CourseApi; both outcomes add to saved, so the wait ends either
        // way.
        new CourseApi().saveAnswerData("save", "T0001", "P001", record, "dev", new StringCallback() {
            public void onSuccess(Response<String> response) { saved.add(response.body()); }
            public void onError(Response<String> response) { super.onError(response); saved.add("error"); }
        });
        waitFor(saved);
        // The body has to contain Code "0000"; on any other reply the whole body is printed.
        assertTrue(saved.toString(), saved.get(0).contains("\"Code\":\"0000\""));

        WrongQuestionPresenter presenter = new WrongQuestionPresenter(activity);
        presenter.attachView(sheetView);
        QuestionPagerModel model = book(presenter);
        // The wrong A02 and the blank B01 must both be in the book.
        assertTrue(codes(model).toString(), codes(model).contains("P001A02"));
        assertTrue(codes(model).toString(), codes(model).contains("P001B01"));

        // Redo: A02 now answered right, the rest left as they are; the result is built and sent as the answer screen does.
        for (Question q : questions(model)) {
            // Every answer of A02 is set to A; the other questions keep the user content the
            // book's paper came with.
            if ("P001A02".equals(q.getQuestionCode())) for (Answer a : q.getAnswers()) a.setUserContent("A");
        }
        List<String> results = new ArrayList<>();
        List<String> submitted = new ArrayList<>();
        WrongQuestionAnswerResultPresenter resultPresenter = new WrongQuestionAnswerResultPresenter(activity);
        ResultView resultView = new ResultView() {
            public void showResult(String result) { results.add(result); }
            public void showResultDetail(String result) { submitted.add(result); }
            public void showQuestionCount(Integer qCount) { }
            public void showStatus(String msg) { messages.add(msg); submitted.add("status"); }
            public void onResult(String result) { messages.add(result); }
        };
        resultPresenter.attachView(resultView);
        // Builds the result JSON for the redone paper under a fresh answer code; it comes back
        // through showResult.
        resultPresenter.organizationResultData(model, TextFormatUtil.randomUuid(), "B001", "", "", "", 0L);
        waitFor(results);
        assertEquals(messages.toString(), 1, results.size());
        // the mark is the score of the one part now answered right
        float redone = 0f;
        // Sums the Score strings of A02's answers; the total must be above zero, or the mark check
        // below could pass on zero.
        for (Question q : questions(model)) {
            if ("P001A02".equals(q.getQuestionCode())) for (Answer a : q.getAnswers()) redone += Float.parseFloat(a.getScore());
        }
        assertTrue(redone > 0f);
        // A tolerance of 0.01 absorbs float rounding between the summed scores and the parsed
        // UserMark.
        assertEquals(redone, JsonParser.parseString(results.get(0)).getAsJsonObject().get("UserMark").getAsFloat(), 0.01f);
        // The result JSON is URL-encoded before it is submitted, as the saved record's AnswerInfo
        // was.
        resultPresenter.submitBookResult("B001", TextFormatUtil.urlEncode(results.get(0)), "T0001", "dev");
        waitFor(submitted);
        // An empty showResultDetail string means success; a showStatus call would put "status"
        // first and fail this check.
        assertEquals(messages.toString(), "", submitted.get(0));

        // A new fetch after the redo: A02 must have left the book, and B01 must still be in it.
        List<String> after = codes(book(presenter));
        assertFalse(after.toString(), after.contains("P001A02"));
        assertTrue(after.toString(), after.contains("P001B01"));
    }

    /** A slide whose group holds two scored topics: each topic's entry carries its own marks and score, not the sums so far. */
    @Test
    public void eachTopicEntryCarriesItsOwnTotals() {
        // Two topics in one group: the first has questions scoring 2 of 3 and 1 of 2, the second
        // one question scoring 1 of 3.
        String json = "{\"State\":\"NONULL\",\"SlideType\":\"question\",\"Text\":\"Part\",\"GroupList\":[{\"TopicList\":["
                + "{\"Type\":\"shorttopic_single\",\"QuestionList\":[{\"SortNum\":\"1\",\"UserMark\":\"2\",\"Score\":\"3\"},"
                + "{\"SortNum\":\"2\",\"UserMark\":\"1\",\"Score\":\"2\"}]},"
                + "{\"Type\":\"shorttopic_single\",\"QuestionList\":[{\"SortNum\":\"3\",\"UserMark\":\"1\",\"Score\":\"3\"}]}]}]}";
        Slide slide = new com.google.gson.Gson().fromJson(json, Slide.class);
        List<QuestionViewEntry> entries = new ArrayList<>();
        new SectionConverter().convert(slide, entries);
        // One entry per topic: the first gets 2 + 1 = 3.0 of 3 + 2 = 5.0 and the second 1.0 of
        // 3.0; running sums would give the second 4.0 of 8.0.
        assertEquals(2, entries.size());
        assertEquals("3.0", entries.get(0).getOverall());
        assertEquals("5.0", entries.get(0).getScore());
        assertEquals("1.0", entries.get(1).getOverall());
        assertEquals("3.0", entries.get(1).getScore());
    }
}
