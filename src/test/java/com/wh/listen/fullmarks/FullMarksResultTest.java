/*
 * Checks the result screen against a record saved straight to the backend: paper P001 is fetched
 * through the parse presenter, its first answer is set right, and a record with a fixed mark is
 * built by hand and saved through CourseApi. The result activity is then started with that answer
 * code, and the test waits for its answer sheet to fill. It then reads the mark label and the
 * result type of the first question in the first two sheet sections. Only the answer code links
 * the saved record to the screen, so the same value is used in both places.
 */
package com.wh.listen.fullmarks;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.ixritix.constant.AnswerTypeEntry;
import com.gardavio.eng100.teacher.TestBackend;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.wh.listen.fullmarks.presenter.FullMarksParseJsonPresenter;
import com.wh.tlbfb.qv.data.ResultType;
import com.wh.tlbfb.qv.ui.GridSheetLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.answer.remote.CourseApi;
import app.exam.model.Answer;
import app.exam.model.Group;
import app.exam.model.QuestionExecuteOrder;
import app.exam.model.QuestionPagerModel;
import app.exam.model.Section;
import app.exam.model.SheetSection;
import app.exam.model.Slide;
import app.exam.model.Topic;
import app.mine.MineJobsTest;
import app.quiz.callback.ReviewView;
import app.util.TextFormatUtil;

import static org.junit.Assert.assertEquals;

/**
 * /fullmarks/result: a FullMarks answer saved to the server (first answer right, the rest left blank) is read back through
 * /Answer/GetAnswerInfo/ by the result screen, which shows the saved mark and marks the answered blank correct on its sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class FullMarksResultTest {

    @BeforeClass
    public static void backend() throws Exception {
        TestBackend.start();
    }

    /**
     * Waits up to 5000 ms through TestBackend for the given condition.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        TestBackend.waitFor(done, 5000);
    }

    @Test
    public void savedAnswerReachesTheResultScreen() throws Exception {
        // Signs in through another test class's helper before any request is made.
        MineJobsTest.login();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<QuestionPagerModel> papers = new ArrayList<>();
        ReviewView<QuestionPagerModel> paperView = new ReviewView<QuestionPagerModel>() {
            public void showReviewUrl(String reviewUrl) { }
            public void showExecuteItems(List<QuestionExecuteOrder> executeList) { }
            public void showMessage(String msg) { }
            public void onResult(QuestionPagerModel t) { papers.add(t); }
            public void onResult(String result) { }
        };
        FullMarksParseJsonPresenter parse = new FullMarksParseJsonPresenter(activity);
        parse.attachView(paperView);
        // Same paper request as in the answer test; the parsed paper arrives through onResult.
        parse.readQuestionJson("T0001", "B001", "P001", 1, "", 0, "", "dev", true);
        waitFor(() -> !papers.isEmpty());

        // The answer record in the form the answer screen saves: its topics with the user's answers.
        List<Topic> topics = new ArrayList<>();
        // Flattens every topic of every group, slide and section in order, so index 0 is the
        // paper's first topic.
        for (Section section : papers.get(0).getSections())
            for (Slide slide : section.getSlides())
                for (Group group : slide.getGroupList()) topics.addAll(group.getTopicList());
        Answer first = topics.get(0).getQuestionList().get(0).getAnswers().get(0);
        // Copying Content into UserContent makes this answer right; it is the only answer the test
        // fills.
        first.setUserContent(first.getContent());
        // The inner answer info: paper code plus the topics, serialized by Gson with their user
        // answers.
        JsonObject info = new JsonObject();
        info.addProperty("QPCode", "P001");
        info.add("TopicList", new Gson().toJsonTree(topics));
        String answerCode = TextFormatUtil.randomUuid();
        JsonObject record = new JsonObject();
        record.addProperty("AnswerCode", answerCode);
        record.addProperty("QuestionCode", "P001");
        record.addProperty("BookCode", "B001");
        // AnswerType is stored as the string form of the PRACTICE type, the same type given to the
        // screen as its answerType extra.
        record.addProperty("AnswerType", String.valueOf(AnswerTypeEntry.PRACTICE.getType()));
        // The mark is set here, not computed, so the label check "2.5分" shows that the screen
        // displays the stored value.
        record.addProperty("UserMark", 2.5);
        record.addProperty("RightRate", 25);
        // The inner JSON is URL-encoded into AnswerInfo; the result screen has to decode it to
        // rebuild the sheet.
        record.addProperty("AnswerInfo", TextFormatUtil.urlEncode(info.toString()));
        record.addProperty("AnswerDate", "2026-12-16 11:00:00");
        record.addProperty("Version", "4");
        List<String> saved = new ArrayList<>();
        // Only onSuccess adds to saved, so a failed save leaves the list empty and the wait runs
        // to its limit.
        new CourseApi().saveAnswerData("fmresult", "T0001", "P001", record.toString(), "dev", new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) { saved.add(response.body()); }
        });
        waitFor(() -> !saved.isEmpty());

        // The extras name the book, paper and answer code saved above, with the same PRACTICE
        // answer type.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullMarksResultController.class)
                .putExtra("bookCode", "B001").putExtra("qPCode", "P001").putExtra("qPTitle", "Unit 1")
                .putExtra("answerCode", answerCode).putExtra("partID", 1).putExtra("partSign", 3).putExtra("level", 0)
                .putExtra("questionPosition", 0).putExtra("answerType", AnswerTypeEntry.PRACTICE.getType());
        FullMarksResultController controller = Robolectric.buildActivity(FullMarksResultController.class, intent).setup().get();
        GridSheetLayout sheet = controller.findViewById(R.id.gridSheetLayout);
        // The sheet sections appear only after the screen has fetched and parsed the record, so
        // this one wait covers the whole load.
        waitFor(() -> !sheet.getSheetSectionList().isEmpty());

        assertEquals("2.5分", ((TextView) controller.findViewById(R.id.tvMark)).getText().toString());
        SheetSection section = sheet.getSheetSectionList().get(0);
        // Section 0's first question holds the answer filled right and is marked correct; section
        // 1's first question was never answered and is blank.
        assertEquals(ResultType.correct.getType(), section.getQuestionList().get(0).getResultType());
        assertEquals(ResultType.blank.getType(), sheet.getSheetSectionList().get(1).getQuestionList().get(0).getResultType());
    }
}
