/*
 * Drives SpecialAnswerPresenter on a bare Robolectric activity, with a view that only records what
 * showScore receives, then pumps the main looper until that count arrives. One test scores
 * comma-separated answers against a JSON key position by position. The other two go through
 * scoreMultiAnswer for one drill item, with keys whose alternatives are split by || or by /.
 */
package special.answer.presenter;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.ixritix.bean.SpecialItemInfo;
import com.gardavio.eng100.ixritix.bean.SpecialRightAnswerInfo;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import special.answer.view.SpecialAnswerView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A drill's card scores the comma-separated answers against the key, position by position. */
@RunWith(RobolectricTestRunner.class)
public class SpecialAnswerPresenterTest {

    @Test
    public void commaAnswersAreScoredByPosition() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // -1 means showScore has not run yet, so the wait loop below can tell when it has; an
        // array lets the anonymous view write the value.
        int[] count = {-1};
        List<SpecialRightAnswerInfo> rows = new ArrayList<>();
        SpecialAnswerPresenter presenter = new SpecialAnswerPresenter(activity);
        SpecialAnswerView view = new SpecialAnswerView() {
            public void showScore(int c, List<SpecialRightAnswerInfo> list) { count[0] = c; rows.addAll(list); }
            public void showExportedAnswers(String exportedAnswers) { }
        };
        presenter.attachView(view);
        // The key is A,C,B and the answers are A,B,B: positions 1 and 3 match and 2 does not, so
        // the count must be 2, and row 1 (the second) carries the user's B.
        presenter.checkCommaAnswers("[{\"Sort\":\"1\",\"Answer\":\"A\"},{\"Sort\":\"2\",\"Answer\":\"C\"},{\"Sort\":\"3\",\"Answer\":\"B\"}]", "A,B,B");
        // Idles the main looper and sleeps 10 ms, up to 300 times (about 3 s), until showScore
        // sets the count; if it never does, the count stays -1 and the assert fails.
        for (int i = 0; i < 300 && count[0] < 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Reference.reachabilityFence(view); // the presenter holds its view weakly
        assertEquals(2, count[0]);
        assertEquals("B", rows.get(1).getUserAnswer());
    }

    @Test
    public void pipeKeyCountsOnlyAWholeAlternative() throws Exception {
        // Both rows share the key a||the; the user answers are "the book" and "the", and the
        // expected total of 1 means only one of the two rows counts.
        assertEquals(1, scoreMultiAnswer("[{\"Sort\":\"1\",\"Answer\":\"a||the\",\"userAnswer\":\"the book\"},"
                + "{\"Sort\":\"2\",\"Answer\":\"a||the\",\"userAnswer\":\"the\"}]"));
    }

    @Test
    public void slashKeyCountsAnAnswerHoldingOneAlternative() throws Exception {
        // Both rows share the key go/went; the user answers are "went" and "come", and the
        // expected total of 1 means only one of the two rows counts.
        assertEquals(1, scoreMultiAnswer("[{\"Sort\":\"1\",\"Answer\":\"go/went\",\"userAnswer\":\"went\"},"
                + "{\"Sort\":\"2\",\"Answer\":\"go/went\",\"userAnswer\":\"come\"}]"));
    }

    /** The count scoreMultiAnswer shows for one drill item whose rows (answer keys with the user's answers) are given. */
    private static int scoreMultiAnswer(String rows) throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        int[] count = {-1};
        SpecialAnswerPresenter presenter = new SpecialAnswerPresenter(activity);
        SpecialAnswerView view = new SpecialAnswerView() {
            public void showScore(int c, List<SpecialRightAnswerInfo> list) { count[0] = c; }
            public void showExportedAnswers(String exportedAnswers) { }
        };
        presenter.attachView(view);
        // The bean carries all key rows, each with its user's answer under userAnswer, as a single
        // JSON string.
        SpecialItemInfo.TableBean bean = new SpecialItemInfo.TableBean();
        bean.setQCode("SQ8");
        bean.setRightAnswer(rows);
        presenter.scoreMultiAnswer("u1", "P1", "G1", bean);
        for (int i = 0; i < 300 && count[0] < 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Reference.reachabilityFence(view); // the presenter holds its view weakly
        // This is -1 when showScore was not called within the wait.
        return count[0];
    }
}
