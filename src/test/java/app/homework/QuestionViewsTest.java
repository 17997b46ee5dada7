/*
 * Robolectric tests that place each question-type view in a bare AppCompatActivity, hand it a
 * QuestionViewEntry and check what it shows and what it reports. Each view's answers reach an
 * AnswerListener built by recording(), which writes each call as one "type resultType index
 * content" string, so a test can compare the whole list with one assertEquals. Each test sets the
 * content view, then the listener, then the entry. The last test instead opens the FullMarks
 * answer screen through ARouter against TestBackend, and checks that setShowAnswers on the pager's
 * page reaches the question view that page built.
 */
package app.homework;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.gardavio.eng100.base.app.App;
import com.gardavio.eng100.ixritix.constant.AnswerTypeEntry;
import com.gardavio.eng100.teacher.TestBackend;
import com.wh.listen.fullmarks.FullMarksAnswerController;
import com.wh.tlbfb.qv.R;
import com.wh.tlbfb.qv.data.ResultType;
import com.wh.tlbfb.qv.data.TTypeEntry;
import com.wh.tlbfb.qv.data.ValueState;
import com.wh.tlbfb.qv.ui.AskAnswerQuestionLayout;
import com.wh.tlbfb.qv.ui.SoftKeybordView;
import com.wh.tlbfb.qv.ui.TopicBlankLayout;
import com.wh.tlbfb.qv.ui.TrueFalseLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.exam.model.AnswerEntry;
import app.exam.model.CommonEntry;
import app.exam.model.OptionEntry;
import app.exam.model.QuestionEntry;
import app.exam.model.QuestionViewEntry;
import app.exam.model.SignEntry;
import app.quiz.adapter.QuestionPagerAdapter;
import app.ui.base.QuestionPagerFragment;
import app.ui.listener2.AnswerListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Question-type views of the answering engine: a true/false topic and a blank filled through its input report the answer given. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class QuestionViewsTest {

    @Test
    public void softKeyboardViewShowsItsLabelFieldAndKeyboard() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SoftKeybordView keyboard = new SoftKeybordView(activity);
        activity.setContentView(keyboard);
        // The label passed to setOption is what tvOptionOrder must show, here "A".
        keyboard.setOption("A");
        assertEquals("A", ((TextView) keyboard.findViewById(R.id.tvOptionOrder)).getText().toString());
        assertTrue(keyboard.findViewById(R.id.editInputAnswer).isShown());
        assertTrue(keyboard.findViewById(R.id.keyboardView).isShown());
    }

    @Test
    public void trueFalseTopicReportsTheCheckedAnswer() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        QuestionEntry question = trueFalseQuestion(" Is it sunny? ");
        List<String> answers = new ArrayList<>();
        TrueFalseLayout layout = new TrueFalseLayout(activity);
        activity.setContentView(layout);
        layout.setListener(recording(answers));
        layout.setQuestionViewEntry(new QuestionViewEntry(ValueState.NONULL, "", TTypeEntry.shorttopic_truefalse,
                "Listen and judge", "0", "1", Arrays.asList(question), null));

        // The title is the question text trimmed and prefixed with "1、", so " Is it sunny? "
        // becomes "1、Is it sunny?".
        assertEquals("1、Is it sunny?", ((TextView) layout.findViewById(R.id.tvQuestionTitle)).getText().toString());
        ((RadioButton) layout.findViewById(R.id.rbOptionT)).performClick();
        // Clicking T, which is the stored answer, must give exactly one report: the type's name,
        // ResultType.correct's code, question index 0 and content "T".
        assertEquals(Arrays.asList("shorttopic_truefalse " + ResultType.correct.getType() + " 0 T"), answers);
    }

    @Test
    public void blankTakesTheTypedWordForTheFirstGap() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Two gaps, each with its own expected word; the question text marks them {{1}} and {{2}},
        // with one blank SignEntry for each.
        AnswerEntry gap1 = new AnswerEntry("1", "1", "1", "text", "Friday", "", "", null, "", "", null);
        AnswerEntry gap2 = new AnswerEntry("2", "2", "2", "text", "bus", "", "", null, "", "", null);
        QuestionEntry question = new QuestionEntry("1", "The trip is on {{1}}. They take the {{2}}.", "", "", "", "2", "",
                Arrays.asList(new SignEntry("1", "blank", "1", null), new SignEntry("2", "blank", "2", null)), new ArrayList<>(),
                Arrays.asList(gap1, gap2), new CommonEntry(null, null, null, null, null, null));
        List<String> answers = new ArrayList<>();
        TopicBlankLayout layout = new TopicBlankLayout(activity);
        activity.setContentView(layout);
        layout.setListener(recording(answers));
        layout.setQuestionViewEntry(new QuestionViewEntry(ValueState.NONULL, "", TTypeEntry.longtopic_blank,
                "Listen and fill in", "0", "2", Arrays.asList(question), null));

        ((EditText) layout.findViewById(R.id.editInputAnswer)).setText("Friday");
        // The word typed into the shared input field is submitted with btnResult and goes to the
        // first gap, so the report carries index 0.
        layout.findViewById(R.id.btnResult).performClick();
        assertEquals(Arrays.asList("longtopic_blank " + ResultType.correct.getType() + " 0 Friday"), answers);
        // The layout writes the answer into the AnswerEntry it was given, so the test reads it
        // back from gap1 itself.
        assertEquals("Friday", gap1.getUserContent());
    }

    @Test
    public void askAnswerWritesTheAnswerIntoTheTappedRow() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AnswerEntry a1 = new AnswerEntry("1", "1", "1", "text", "At nine.", "", "", null, "", "", null);
        AnswerEntry a2 = new AnswerEntry("1", "1", "1", "text", "On Sunday.", "", "", null, "", "", null);
        CommonEntry common = new CommonEntry(null, null, null, null, null, null);
        // Two questions of one answer each; they become the two rows of llTopicQuestionContainer.
        List<QuestionEntry> questions = Arrays.asList(
                new QuestionEntry("1", "When does it open?", "", "", "", "1", "", null, new ArrayList<>(), Arrays.asList(a1), common),
                new QuestionEntry("1", "When is it closed?", "", "", "", "1", "", null, new ArrayList<>(), Arrays.asList(a2), common));
        List<String> answers = new ArrayList<>();
        AskAnswerQuestionLayout layout = new AskAnswerQuestionLayout(activity);
        activity.setContentView(layout);
        layout.setListener(recording(answers));
        layout.setQuestionViewEntry(new QuestionViewEntry(ValueState.NONULL, "", TTypeEntry.longtopic_askanswer_blank,
                "Listen and answer", "0", "2", questions, null));
        // Runs whatever the layout posted to the main looper while it was binding, so the rows
        // exist before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup rows = layout.findViewById(R.id.llTopicQuestionContainer);
        EditText second = rows.getChildAt(1).findViewById(R.id.editAnswer);
        // Tapping the second row's field makes that row the target, so the report carries index 1
        // and the text lands in row 1 while row 0 stays empty.
        second.performClick();
        ((EditText) layout.findViewById(R.id.editInputAnswer)).setText("On Sunday.");
        layout.findViewById(R.id.btnResult).performClick();
        assertEquals(Arrays.asList("longtopic_askanswer_blank " + ResultType.correct.getType() + " 1 On Sunday."), answers);
        assertEquals("On Sunday.", second.getText().toString());
        assertEquals("", ((EditText) rows.getChildAt(0).findViewById(R.id.editAnswer)).getText().toString());
    }

    @Test
    public void answersShownAgainListEachAnswerOnce() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        QuestionEntry question = trueFalseQuestion("Is it sunny?");
        TrueFalseLayout layout = new TrueFalseLayout(activity);
        activity.setContentView(layout);
        layout.setQuestionViewEntry(new QuestionViewEntry(ValueState.NONULL, "", TTypeEntry.shorttopic_truefalse,
                "Listen and judge", "0", "1", Arrays.asList(question), null));

        // Turning the answers on, off and on again must leave one child in answerResultContainer,
        // so showing them a second time does not add another result view.
        layout.setShowAnswers(true);
        layout.setShowAnswers(false);
        layout.setShowAnswers(true);
        assertEquals(1, ((ViewGroup) layout.findViewById(R.id.answerResultContainer)).getChildCount());
    }

    /** A FullMarks paper in practice: showing the answers on its page reaches the question view built into the page. */
    @Test
    public void aPageShowingItsAnswersShowsThemInItsQuestionView() throws Exception {
        // The fake backend is started and teacher T0001 signed in before the screen asks for its
        // paper.
        TestBackend.start();
        TestBackend.signIn("T0001");
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        // The route is navigated from a plain activity with the extras the answer screen reads;
        // answerType is the PRACTICE code.
        ARouter.getInstance().build("/fullmarks/answer").withString("bookCode", "B001").withString("qPCode", "P001")
                .withInt("partID", 1).withInt("partSign", 1).withInt("level", 1).withString("questionType", "1")
                .withInt("answerType", AnswerTypeEntry.PRACTICE.getType()).navigation(list);
        // Robolectric does not start activities itself, so the Intent that navigation started is
        // taken from TestBackend, waiting up to 10 s, and the controller is built from it.
        FullMarksAnswerController answer = Robolectric.buildActivity(FullMarksAnswerController.class,
                TestBackend.nextStarted(FullMarksAnswerController.class, done -> TestBackend.waitFor(done, 10000))).setup().get();
        ViewPager pager = answer.findViewById(R.id.pagerContainer);
        // A one-element array lets the lambda below keep the page it found.
        QuestionPagerFragment[] page = new QuestionPagerFragment[1];
        // Polls for up to 10 s until the pager has an adapter and the fragment at the current item
        // has built its question view, and keeps that fragment.
        TestBackend.waitFor(() -> pager.getAdapter() != null && (page[0] = (QuestionPagerFragment) ((QuestionPagerAdapter) pager.getAdapter())
                .getItem(pager.getCurrentItem())).getCurrentQuestionView() != null, 10000);
        // A page in practice starts with its answers hidden.
        assertFalse(page[0].getCurrentQuestionView().isShowAnswers());

        // Showing the answers on the page must show them in its question view and also disable
        // that view for input.
        page[0].setShowAnswers(true);
        assertTrue(page[0].getCurrentQuestionView().isShowAnswers());
        assertFalse(page[0].getCurrentQuestionView().isViewEnable());
    }

    /** A listener that writes down each answer the view reports. */
    private static AnswerListener recording(List<String> answers) {
        // Only onUserAnswer is recorded; onEntryResult is left empty because no test here checks
        // it.
        return new AnswerListener() {
            @Override
            public void onUserAnswer(TTypeEntry type, Integer resultType, Integer index, String userContent) {
                answers.add(type + " " + resultType + " " + index + " " + userContent);
            }

            @Override
            public void onEntryResult(Integer index, CommonEntry commonEntry) {
            }
        };
    }

    /** A true/false question with the given text, whose answer is T. */
    private static QuestionEntry trueFalseQuestion(String text) {
        // Options T and F in that order, with "T" as the stored answer, so only a click on T is
        // reported as correct.
        List<OptionEntry> options = Arrays.asList(new OptionEntry("T", "1", ""), new OptionEntry("F", "2", ""));
        AnswerEntry answer = new AnswerEntry("1", "", "1", "", "T", "", "", null, "", "", null);
        return new QuestionEntry("1", text, "", "", "", "1", "", null, options,
                Arrays.asList(answer), new CommonEntry(null, null, null, null, null, null));
    }
}
