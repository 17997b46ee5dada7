/*
 * Checks the FullMarks course screens against the test backend: a course presenter loads courses
 * through a collecting view, and the intro and review activities are started with intents and
 * watched through Robolectric shadows. Expected book names and prices are read from the backend's
 * seed file books.json instead of written into the test, so the tests follow whatever that file
 * holds. The first test waits by idling the main looper itself; the others use TestBackend.waitFor
 * with a five-second limit.
 */
package com.wh.listen.fullmarks;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.ixritix.pro.sample.PayOrderActivity;
import com.gardavio.eng100.teacher.TestBackend;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wh.listen.fullmarks.data.CourseInfo;
import com.wh.listen.fullmarks.data.PartInfo;
import com.wh.listen.fullmarks.data.QuestionData;
import com.wh.listen.fullmarks.data.SpecialData;
import com.wh.listen.fullmarks.presenter.FullMarksPresenter;

import java.io.File;
import java.lang.ref.Reference;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.listen.view.CourseView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The course intro (/fullmarks/into) loads the server's course, an unknown one gets the server's message, and an unbought
 * one leads to paying the server's price; a paper's review page shows the review page the server names for the paper.
 */
@RunWith(RobolectricTestRunner.class)
public class FullMarksCourseTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.start();
    }

    @Test
    public void courseInfoComesFromTheServersBook() throws Exception {
        // A bare activity serves as the presenter's context; no course screen is opened by this
        // test.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<CourseInfo> shown = new ArrayList<>();
        List<String> messages = new ArrayList<>();
        CourseView view = new CourseView() {
            public void showCourse(CourseInfo courseInfo) { shown.add(courseInfo); }
            public void showSpecials(List<SpecialData> specialList) { }
            public void showParts(List<PartInfo> partInfoList) { }
            public void showSpecialDetail(Integer position, String specialID, String specialTitle, List<QuestionData> specialList) { }
            public void selectTab(int tabCell) { }
            public void showSpecialMap(Map<String, ? extends List<QuestionData>> specialMap) { }
            public void showSpecialGroups(Map<String, ? extends List<SpecialData>> specialMap) { }
            public void showSpecialQuestions(List<QuestionData> specialList) { }
            public void onResult(String result) { messages.add(result); }
        };
        FullMarksPresenter presenter = new FullMarksPresenter(activity);
        presenter.attachView(view);
        // The course or a failure message is delivered on the main looper, which is why the loop
        // below idles it.
        presenter.loadCourseInfo("T0001", "dev", "B001", "4");
        // Up to 500 rounds of idling the main looper and sleeping 10 ms, about five seconds,
        // stopping as soon as either a course or a message has arrived.
        for (int i = 0; i < 500 && shown.isEmpty() && messages.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Messages are the failure text, so a server message explains a missing course.
        assertEquals(messages.toString(), 1, shown.size());
        assertEquals("B001", shown.get(0).getBookCode());
        // The name must equal the seed book's BookName, read from books.json at run time.
        assertEquals(book("B001").get("BookName").getAsString(), shown.get(0).getBookName());
        // isPay gives a String; "0" is what this seeded course yields for T0001.
        assertEquals("0", shown.get(0).isPay());

        // An unknown book code; the presenter has to report the server's message instead of
        // calling showCourse.
        presenter.loadCourseInfo("T0001", "dev", "NOPE", "4");
        // Only messages are watched now, because shown already holds the first course.
        for (int i = 0; i < 500 && messages.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Matches the exact message text the backend sends for a missing course.
        assertTrue(messages.toString(), messages.contains("课程不存在"));
        Reference.reachabilityFence(view); // the presenter holds its view weakly
    }

    /** The intro of a course not bought offers it at the server's price; its button leads to paying that price. */
    @Test
    public void unpaidCourseIntroLeadsToItsPayment() throws Exception {
        // The intro screen reads the signed-in user, so sign-in comes before the activity is
        // built.
        TestBackend.signIn("T0001");
        Intent into = new Intent(RuntimeEnvironment.getApplication(), FullMarksIntoController.class)
                .putExtra("bookCode", "K002").putExtra("bookName", "口语精讲课").putExtra("bookUrl", "about:blank");
        FullMarksIntoController page = Robolectric.buildActivity(FullMarksIntoController.class, into).setup().get();
        TextView pay = page.findViewById(R.id.btnPay);
        // The click is held back until the button's text ends with the buy label, so the screen's
        // asynchronous load has taken effect before the button is used.
        TestBackend.waitFor(() -> pay.getText().toString().endsWith("立即购买"), 5000);
        pay.performClick();
        // A one-element array lets the lambda keep the intent it found.
        Intent[] order = {null};
        // getNextStartedActivity removes the intent it returns, so it is stored at the moment it
        // is seen.
        TestBackend.waitFor(() -> (order[0] = shadowOf(page).getNextStartedActivity()) != null, 5000);
        assertEquals(PayOrderActivity.class.getName(), order[0].getComponent().getClassName());
        assertEquals("K002", order[0].getStringExtra("BookCode"));
        String price = book("K002").get("Price").getAsString();
        // A zero price would make the order check say little, so the seed price has to be
        // positive.
        assertTrue(price, Double.parseDouble(price) > 0);
        // The order carries the price as the same string the seed file holds, not a reformatted
        // number.
        assertEquals(price, order[0].getStringExtra("PayPrice"));
    }

    /** The server's book of that code (seed books.json). */
    private static JsonObject book(String code) throws Exception {
        // Reads books.json from the backend's data directory on every call and returns the first
        // object whose BookCode matches.
        for (JsonElement b : JsonParser.parseString(Files.readString(new File(TestBackend.dataDir(), "books.json").toPath())).getAsJsonArray()) {
            if (code.equals(b.getAsJsonObject().get("BookCode").getAsString())) return b.getAsJsonObject();
        }
        // null when no book has the code; the callers above then fail with a NullPointerException
        // on get.
        return null;
    }

    @Test
    public void reviewPageShowsTheServersReviewPage() throws Exception {
        TestBackend.signIn("T0001");
        Intent review = new Intent(RuntimeEnvironment.getApplication(), FullMarksQuestionReviewController.class)
                .putExtra("bookCode", "K002").putExtra("qPCode", "KP05").putExtra("qPTitle", "分级训练 基础一").putExtra("partSign", 3);
        FullMarksQuestionReviewController page = Robolectric.buildActivity(FullMarksQuestionReviewController.class, review).setup().get();
        WebView web = page.findViewById(R.id.reviewQuestionWebView);
        // Waits until the web view has loaded any URL, then compares it with the preview address
        // built from the eng100.api.base system property and the paper code.
        TestBackend.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 5000);
        assertEquals(System.getProperty("eng100.api.base") + "/ExcellentCourse/Preview/?qpcode=KP05", shadowOf(web).getLastLoadedUrl());
    }
}
