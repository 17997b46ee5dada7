/*
 * Walks a teacher's test-mode path through real activities: an ARouter navigation opens the
 * download screen, which starts the first-pager screen, and its reset and confirm start the answer
 * screen. Media playback is faked with short durations, so the answer pager advances by itself to
 * its last page, where submit and confirm start the result screen. Each hop takes the next started
 * intent from the shadow of the activity or the application and builds that activity with
 * Robolectric, so the test never names the intermediate screens' classes.
 */
package com.wh.listen.fullmarks;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.gardavio.eng100.ixritix.constant.AnswerTypeEntry;
import com.gardavio.eng100.teacher.TestBackend;
import com.wh.tlbfb.qv.question.QuestionLastPager;
import com.wh.tlbfb.qv.ui.DialogPromptWindow;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.mine.MineJobsTest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A paper in test mode, as a teacher reaches it from an answered row: /fullmarks/questiondownload → /fullmarks/firstpager
 * → reset → /fullmarks/answer, whose audio steps (built from the paper's downloaded recording) play through to the last
 * page, where the answers are submitted and /fullmarks/result opens.
 */
@RunWith(RobolectricTestRunner.class)
public class FullMarksTestModeTest {

    @BeforeClass
    public static void backend() throws Exception {
        TestBackend.start();
    }

    /**
     * Sleeps 20 ms and advances the main looper's clock by 200 ms per round, up to 3000 rounds, so
     * delayed posts such as playback completion fire; it returns without failing when the rounds
     * run out.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    /**
     * Checks the activity and then the application, since either can start the next screen;
     * intents without a component are skipped, and each one read is removed from its queue.
     */
    private static Intent next(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> ((next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent() != null)
                || ((next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null && next[0].getComponent() != null));
        return next[0];
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) throws Exception {
        // Builds whatever activity class the intent names; the cast is unchecked, so a wrong T
        // only fails when the result is assigned.
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    @Test
    public void testModePlaysThroughAndSubmits() throws Exception {
        MineJobsTest.login();
        // Every media source reports a 200 ms duration with no preparation delay, so each audio
        // step ends after one 200 ms looper advance.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // A plain activity is the starting context for the route.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        // The extras select paper P001 of book B001 in TEST mode, as a row already answered.
        ARouter.getInstance().build("/fullmarks/questiondownload")
                .withString("bookCode", "B001").withString("bookTitle", "听力理解").withInt("partID", 1).withInt("partSign", 1)
                .withInt("answerType", AnswerTypeEntry.TEST.getType()).withString("specialID", "").withString("title", "Unit 1")
                .withInt("level", 1).withString("qCode", "P001").withString("levelName", "基础").withString("questionType", "1")
                .withString("typeName", "短对话").withInt("cell", 0).withString("isAnswered", "true").withString("answerDate", "2026-12-16 11:00:00")
                .withString("rightRate", "0").withString("userMark", "0").withString("answerCode", "")
                .navigation(list);
        Activity download = open(next(list));
        FullMarksFirstController first = open(next(download));
        // Reset opens a confirm dialog; idling lets its fragment be added before it is found by
        // tag and confirmed with the right action.
        first.findViewById(R.id.btnResetClick).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogPromptWindow) first.getSupportFragmentManager().findFragmentByTag("dialogPromptWindow"))
                .getDialog().findViewById(R.id.tvActionRight).performClick();
        FullMarksAnswerController answer = open(next(first));

        ViewPager pager = answer.findViewById(R.id.pagerContainer);
        // True only once the pager stands on its last page, which it reaches by playing through
        // all the audio steps.
        waitFor(() -> pager.getAdapter() != null && pager.getCurrentItem() == pager.getAdapter().getCount() - 1);
        assertEquals(pager.getAdapter().getCount() - 1, pager.getCurrentItem());
        // The last-page fragment is found among the attached fragments; a later match replaces an
        // earlier one.
        QuestionLastPager last = null;
        for (Fragment f : answer.getSupportFragmentManager().getFragments())
            if (f instanceof QuestionLastPager) last = (QuestionLastPager) f;
        last.getView().findViewById(R.id.submitResult).performClick();
        DialogPromptWindow[] prompt = new DialogPromptWindow[1];
        waitFor(() -> (prompt[0] = (DialogPromptWindow) answer.getSupportFragmentManager().findFragmentByTag("dialogPromptWindow")) != null);
        // On the submit prompt the left action goes on to the result screen.
        prompt[0].getDialog().findViewById(R.id.tvActionLeft).performClick();

        Intent result = next(answer);
        assertEquals(FullMarksResultController.class.getName(), result.getComponent().getClassName());
        // TEST is the type given at the start; promptType 1 is the value the answer screen passes
        // along.
        assertEquals(AnswerTypeEntry.TEST.getType(), result.getIntExtra("answerType", 0));
        assertEquals(1, result.getIntExtra("promptType", 0));
    }
}
