package com.wh.listen.talk.pro;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.teacher.TestBackend;
import com.wh.listen.talk.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.mine.MineJobsTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The oral test from its part list: 故事复述 → a paper → its package downloaded → the timed steps with the recording →
 * scoring and upload → the part's result; then the paper's intro page shows the kept score. A mock test (模拟试题) is
 * scored part by part in the background and its total opens.
 */
@RunWith(RobolectricTestRunner.class)
public class OralTestJobsTest {

    @BeforeClass
    public static void backend() throws Exception {
        TestBackend.start();
    }

    /** Lets the app's threads and its clock run (the clock ten times as fast), until done or about a minute has passed. */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 6000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static Intent nextStarted(Class<?> type) throws Exception {
        return TestBackend.nextStarted(type, OralTestJobsTest::waitFor);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void clickRow(RecyclerView list, int position) throws Exception {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.consContainer).performClick();
    }

    @Test
    public void aRetellingIsTakenScoredAndShown() throws Exception {
        Intent part = takeFirstPaper(2);
        assertEquals("3", part.getStringExtra("Part"));
        Intent result = nextStarted(QuestionResultActivity.class);
        assertEquals("OQ4", result.getStringExtra("QCode"));
        open(QuestionResultActivity.class, result);

        // the list now reads the kept answer; its intro page shows the score and offers the redo
        BranoViaSampleActivity papers = open(BranoViaSampleActivity.class, part);
        RecyclerView list = papers.findViewById(R.id.listView);
        waitFor(() -> list.getChildCount() > 0 && ((TextView) list.getChildAt(0).findViewById(R.id.tvScore)).getText().toString().endsWith("分"));
        clickRow(list, 0);
        BranoViaFirstActivity first = open(BranoViaFirstActivity.class, nextStarted(BranoViaFirstActivity.class));
        TextView score = first.findViewById(R.id.tvScore);
        assertEquals("0", score.getText().toString());

        // a redo resets the answer and opens the paper again, which loads its steps anew
        first.findViewById(R.id.btnReQuestion).performClick();
        waitFor(() -> first.getSupportFragmentManager().findFragmentByTag("backwindowdialog") != null);
        ((DialogFragment) first.getSupportFragmentManager().findFragmentByTag("backwindowdialog")).getDialog()
                .findViewById(R.id.tvActionRight).performClick();
        BranoViaQuestionActivity again = open(BranoViaQuestionActivity.class, nextStarted(BranoViaQuestionActivity.class));
        TextView prompt = again.findViewById(R.id.tvPromptContent);
        waitFor(() -> prompt.getText().length() > 0);
        assertEquals("听录音", prompt.getText().toString());
    }

    @Test
    public void aMockTestIsScoredPartByPartAndTotalled() throws Exception {
        Intent part = takeFirstPaper(3);

        // as the device, run the scoring service each time the upload page starts it (parts 1 to 3)
        ServiceController<?>[] engine = new ServiceController<?>[1];
        waitFor(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (started != null) {
                engine[0] = (engine[0] == null ? Robolectric.buildService(EngineServer.class, started).create() : engine[0].withIntent(started))
                        .startCommand(0, 1);
            }
            return engine[0] != null && shadowOf(engine[0].get()).isStoppedBySelf();
        });
        QuestionTestLastResultActivity total = open(QuestionTestLastResultActivity.class, nextStarted(QuestionTestLastResultActivity.class));
        TextView partC = total.findViewById(R.id.tvPartCScore);
        waitFor(() -> partC.getText().length() > 0);
        assertEquals("0", partC.getText().toString());
        assertEquals("0.0", ((TextView) total.findViewById(R.id.tvAllScore)).getText().toString());
        // the summed answer went up with the three parts' recordings
        String files = "";
        for (com.google.gson.JsonElement a : com.google.gson.JsonParser.parseString(new String(java.nio.file.Files.readAllBytes(
                new java.io.File(TestBackend.dataDir(), "oralanswers.json").toPath()), "UTF-8")).getAsJsonArray()) {
            if (a.getAsJsonObject().get("AnswerInfo").getAsString().contains("ScoreInfo")) {
                files = a.getAsJsonObject().get("AudioFiles").getAsString();
            }
        }
        assertTrue(files, files.contains("partA") && files.contains("partB") && files.contains("partC"));

        // the list reads the kept answer
        BranoViaSampleActivity papers = open(BranoViaSampleActivity.class, part);
        RecyclerView list = papers.findViewById(R.id.listView);
        waitFor(() -> list.getChildCount() > 0 && ((TextView) list.getChildAt(0).findViewById(R.id.tvScore)).getText().toString().endsWith("分"));
        assertEquals("0分", ((TextView) list.getChildAt(0).findViewById(R.id.tvScore)).getText().toString());
    }

    /** Logged in, the first paper of the oral test's part in that row: downloaded (off Wi-Fi the app asks first),
     *  unpacked and opened, its steps run and recorded, and handed to scoring. Returns the part's paper list intent. */
    private Intent takeFirstPaper(int row) throws Exception {
        MineJobsTest.login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        BranoViaActivity parts = open(BranoViaActivity.class, new Intent());
        clickRow(parts.findViewById(R.id.listView), row);
        Intent part = nextStarted(BranoViaSampleActivity.class);
        BranoViaSampleActivity papers = open(BranoViaSampleActivity.class, part);
        clickRow(papers.findViewById(R.id.listView), 0);
        waitFor(() -> papers.getSupportFragmentManager().findFragmentByTag("downloadpromptdialog") != null);
        ((DialogFragment) papers.getSupportFragmentManager().findFragmentByTag("downloadpromptdialog")).getDialog()
                .findViewById(R.id.btnActionLeft).performClick();
        open(BranoViaQuestionActivity.class, nextStarted(BranoViaQuestionActivity.class));
        open(QuestionPagerUploadActivity.class, nextStarted(QuestionPagerUploadActivity.class));
        return part;
    }
}
