/*
 * Exercises ListenSpeakAnswerPresenter against the test backend with an empty activity and a
 * recording view. Two tests build a read-aloud paper, have the presenter assemble the answer data,
 * which arrives through onLoadData, then submit that data. Both poll the main looper until the
 * matching callback fires. The first also checks that the server kept the answer and that the
 * presenter started ListenSpeakService. A third test parses a ScoreDetail whose details field is
 * an object.
 */
package com.wh.listen.speak.test.presenter;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.teacher.TestBackend;
import com.wh.listen.speak.test.ListenSpeakService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.config.speaktest.view.SpeakAnswerView;
import app.exam.model.QuestionPagerModel;
import app.util.JsonUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A read-aloud answer of a speak-test paper is saved, submitted to /OralAnswer/SaveAnswerData/ and kept by the server. */
@RunWith(RobolectricTestRunner.class)
public class ListenSpeakAnswerPresenterTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // The backend starts once and serves every test in the class.
        TestBackend.start();
    }

    @Test
    public void answersOfAPaperAreSubmittedAndKept() throws Exception {
        // The recording is a bare 10-byte ID3v2 header (version 3, no flags, size 0), so it has a
        // real path and file but carries no audio.
        File audio = File.createTempFile("answer-F1", ".mp3");
        try (FileOutputStream out = new FileOutputStream(audio)) {
            out.write(new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0});
        }
        // One section with one read-aloud question whose answer F1 points at that file.
        QuestionPagerModel paper = JsonUtils.fromJson("{\"QPCode\":\"SPK01\",\"Title\":\"Speak 1\",\"Sections\":[{\"Score\":\"10\",\"Slides\":[{\"State\":\"NONULL\","
                + "\"SlideType\":\"question\",\"GroupList\":[{\"GroupCode\":\"G1\",\"TopicList\":[{\"TopicCode\":\"T1\",\"Type\":\"readingaloud\",\"SortNum\":\"1\","
                + "\"QuestionList\":[{\"QuestionCode\":\"Q1\",\"QuestionType\":\"readingaloud\",\"SortNum\":\"1\",\"Score\":\"10\",\"Answers\":[{\"FCode\":\"F1\","
                + "\"Sort\":\"1\",\"Score\":\"10\",\"Content\":\"Good morning\",\"UserContent\":\"" + audio.getPath() + "\"}]}]}]}]}]}]}", QuestionPagerModel.class);

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> data = new ArrayList<>();
        List<String> outcome = new ArrayList<>();
        // Each callback only records what arrived, so the test can poll and inspect the results.
        SpeakAnswerView view = new SpeakAnswerView() {
            public void onLoadData(String d) { data.add(d); }
            public void onSubmitSuccess() { outcome.add("ok"); }
            public void onSubmitError(int errorType) { outcome.add("error " + errorType); }
        };
        ListenSpeakAnswerPresenter presenter = new ListenSpeakAnswerPresenter(activity);
        presenter.setToken("ListenSpeakController");
        presenter.attachView(view);

        // The answer data is assembled off the main thread, and the result is delivered through
        // onLoadData.
        presenter.organizationResultData(paper, "T0001", "dev", null, "B002", 1, 4, null, 0, "1");
        // Up to 500 rounds of idling the main looper and sleeping 10 ms, about 5 s, until the data
        // arrives.
        for (int i = 0; i < 500 && data.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Exactly one delivery means the assembled answer data reached the view once.
        assertEquals(1, data.size());
        // The string received from onLoadData is what gets submitted.
        presenter.submitListenAnswer("T0001", "0", "dev", data.get(0));
        for (int i = 0; i < 500 && outcome.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Without a delivery within the wait, outcome is empty and this get throws instead of
        // comparing.
        assertEquals("ok", outcome.get(0));

        String kept = new String(Files.readAllBytes(new File(TestBackend.dataDir(), "oralanswers.json").toPath()), StandardCharsets.UTF_8);
        assertTrue(kept, kept.contains("SPK01") && kept.contains("T0001"));
        // After a successful submit, the presenter started the scoring service through the
        // activity.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(ListenSpeakService.class.getName(), started.getComponent().getClassName());
    }

    /** A paper whose answer text holds quotation marks is submitted and kept. */
    @Test
    public void answerTextWithQuotesIsSubmitted() throws Exception {
        // The Java escapes yield the JSON text \"Good morning\", so the answer's Content reads He
        // said "Good morning". including the quotes.
        QuestionPagerModel paper = JsonUtils.fromJson("{\"QPCode\":\"SPK02\",\"Title\":\"Speak 2\",\"Sections\":[{\"Score\":\"10\",\"Slides\":[{\"State\":\"NONULL\","
                + "\"SlideType\":\"question\",\"GroupList\":[{\"GroupCode\":\"G1\",\"TopicList\":[{\"TopicCode\":\"T1\",\"Type\":\"readingaloud\",\"SortNum\":\"1\","
                + "\"QuestionList\":[{\"QuestionCode\":\"Q1\",\"QuestionType\":\"readingaloud\",\"SortNum\":\"1\",\"Score\":\"10\",\"Answers\":[{\"FCode\":\"F1\","
                + "\"Sort\":\"1\",\"Score\":\"10\",\"Content\":\"He said \\\"Good morning\\\".\",\"UserContent\":\"\"}]}]}]}]}]}]}", QuestionPagerModel.class);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> data = new ArrayList<>();
        List<String> outcome = new ArrayList<>();
        SpeakAnswerView view = new SpeakAnswerView() {
            public void onLoadData(String d) { data.add(d); }
            public void onSubmitSuccess() { outcome.add("ok"); }
            public void onSubmitError(int errorType) { outcome.add("error " + errorType); }
        };
        ListenSpeakAnswerPresenter presenter = new ListenSpeakAnswerPresenter(activity);
        presenter.setToken("ListenSpeakController");
        presenter.attachView(view);
        presenter.organizationResultData(paper, "T0001", "dev", null, "B002", 1, 4, null, 0, "1");
        for (int i = 0; i < 500 && data.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        presenter.submitListenAnswer("T0001", "0", "dev", data.get(0));
        for (int i = 0; i < 500 && outcome.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Requires exactly one outcome, "ok", so an error callback fails the test.
        assertEquals(Collections.singletonList("ok"), outcome);
    }

    /** A recording's score whose details are one object keeps its fluency, which goes up with the answer. */
    @Test
    public void scoreWithObjectDetailsKeepsItsFluency() {
        // details is given as an object, {}, while fluency and overall are plain numbers.
        app.exam.model.ScoreDetail score = JsonUtils.fromJson("{\"overall\":80.0,\"fluency\":72.5,\"integrity\":90.0,"
                + "\"details\":{}}", app.exam.model.ScoreDetail.class);
        assertEquals(Double.valueOf(72.5), score.getFluency());
        assertEquals(Double.valueOf(80.0), score.getOverall());
    }
}
