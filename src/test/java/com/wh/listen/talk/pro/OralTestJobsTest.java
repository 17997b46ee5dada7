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
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.branovia.config.BranoViaConfig;
import app.listen.talk.file.TalkFileUtils;
import app.mine.MineJobsTest;
import app.util.NumberFormatter;
import app.util.TextFormatUtil;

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

    @Before
    public void storageWithRoom() {
        TestBackend.storageWithRoom();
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
        Intent part = takeFirstPaper(2, new File(TalkFileUtils.getFilePath("3", "OQ4")));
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
        // the score the scoring of the spoken retelling gave, as the server keeps it
        TextView score = first.findViewById(R.id.tvScore);
        double mark = kept("OQ4").get("UserMark").getAsDouble();
        assertTrue(String.valueOf(mark), mark > 0);
        assertEquals(mark, Double.parseDouble(score.getText().toString()), 0.01);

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
        Intent part = takeFirstPaper(3, new File(TalkFileUtils.getFilePath("4", "OQ6"), BranoViaConfig.partAFolderName));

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
        // each part's score and the total are the scoring's, as the server keeps them
        JsonObject answer = kept("OQ6");
        JsonObject scored = JsonParser.parseString(TextFormatUtil.urlDecode(answer.get("AnswerInfo").getAsString())).getAsJsonObject();
        String partCMark = scored.getAsJsonObject("ScoreInfo").getAsJsonObject("OralAnswerInfo").getAsJsonObject("PartC")
                .getAsJsonObject("Info").get("Score").getAsString();
        double mark = answer.get("UserMark").getAsDouble();
        assertTrue(answer.toString(), Double.parseDouble(partCMark) > 0 && mark >= Double.parseDouble(partCMark));
        assertEquals(NumberFormatter.parseToIntString(partCMark), partC.getText().toString()); // the part scores are shown whole
        assertEquals(mark, Double.parseDouble(((TextView) total.findViewById(R.id.tvAllScore)).getText().toString()), 0.01);
        // the summed answer went up with the three parts' recordings
        String files = answer.get("AudioFiles").getAsString();
        assertTrue(files, files.contains("partA") && files.contains("partB") && files.contains("partC"));
        // part C's mark is its question's 0-100 score scaled to the full mark its result page opens with
        double overall = scored.getAsJsonObject("ScoreInfo").getAsJsonObject("OralAnswerInfo").getAsJsonObject("PartC")
                .getAsJsonObject("Info").getAsJsonArray("QuestionList").get(0).getAsJsonObject().get("Score").getAsDouble();
        total.findViewById(R.id.rlPartC).performClick();
        double full = Double.parseDouble(nextStarted(QuestionResultActivity.class).getStringExtra("FullScore"));
        assertEquals(overall / 100 * full, Double.parseDouble(partCMark), 0.01);

        // the list reads the kept answer
        BranoViaSampleActivity papers = open(BranoViaSampleActivity.class, part);
        RecyclerView list = papers.findViewById(R.id.listView);
        waitFor(() -> list.getChildCount() > 0 && ((TextView) list.getChildAt(0).findViewById(R.id.tvScore)).getText().toString().endsWith("分"));
        // (the list shows one decimal)
        assertEquals(mark, Double.parseDouble(((TextView) list.getChildAt(0).findViewById(R.id.tvScore)).getText().toString().replace("分", "")), 0.05);
    }

    /** Logged in, the first paper of the oral test's part in that row: downloaded (off Wi-Fi the app asks first),
     *  unpacked and opened, its steps run and recorded (the reference texts in answers quoting what someone said), and
     *  handed to scoring. Returns the part's paper list intent. */
    private Intent takeFirstPaper(int row, File answers) throws Exception {
        MineJobsTest.login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // the microphone hears speech: syllables of 200 ms voiced, 100 ms pause, a little noise
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            private final java.util.Random noise = new java.util.Random(7);
            private long at;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, at++) {
                    double t = at / (double) record.getSampleRate();
                    double v = (t % 0.3) < 0.2 ? Math.sin(2 * Math.PI * 150 * t) + 0.5 * Math.sin(2 * Math.PI * 300 * t) : 0;
                    data[offset + i] = (short) (0.3 * 32767 * v / 1.5 + noise.nextGaussian() * 20);
                }
                return size;
            }
        });
        BranoViaActivity parts = open(BranoViaActivity.class, new Intent());
        clickRow(parts.findViewById(R.id.listView), row);
        Intent part = nextStarted(BranoViaSampleActivity.class);
        BranoViaSampleActivity papers = open(BranoViaSampleActivity.class, part);
        clickRow(papers.findViewById(R.id.listView), 0);
        waitFor(() -> papers.getSupportFragmentManager().findFragmentByTag("downloadpromptdialog") != null);
        ((DialogFragment) papers.getSupportFragmentManager().findFragmentByTag("downloadpromptdialog")).getDialog()
                .findViewById(R.id.btnActionLeft).performClick();
        open(BranoViaQuestionActivity.class, nextStarted(BranoViaQuestionActivity.class));
        for (File text : answers.listFiles((dir, name) -> name.matches("Answer\\d+\\.txt"))) {
            Files.writeString(text.toPath(), "Tom said, \"My school is big and beautiful.\"");
        }
        open(QuestionPagerUploadActivity.class, nextStarted(QuestionPagerUploadActivity.class));
        return part;
    }

    /** The oral answer to that question the server keeps for the teacher. */
    private static JsonObject kept(String question) throws Exception {
        JsonObject kept = null;
        for (JsonElement e : JsonParser.parseString(Files.readString(new File(TestBackend.dataDir(), "oralanswers.json").toPath())).getAsJsonArray()) {
            if (question.equals(e.getAsJsonObject().get("QCode").getAsString())) kept = e.getAsJsonObject();
        }
        return kept;
    }
}
