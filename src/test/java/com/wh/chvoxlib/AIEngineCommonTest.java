package com.wh.chvoxlib;

import android.app.Application;
import android.content.Context;

import com.lanvatia.aiengine.EvalResult;

import app.recorder.Mp3Recorder;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Recordings supplied through the shadowed AudioRecord are scored by the engine: the word check records them
 * itself, the oral test scores the mp3 file Mp3Recorder wrote.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AIEngineCommonTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        AIEngineCommon.getInstance().destroy();
    }

    @Test
    public void wordCheckScoresWhatWasSaid() throws Exception {
        int spoken = wordScore(speech(1.2, 0.3));
        int quiet = wordScore(speech(1.2, 0.0));
        assertTrue("spoken " + spoken, spoken > 60);
        assertTrue("quiet " + quiet, quiet < 10);
    }

    @Test
    public void oralAnswerMp3IsScored() throws Exception {
        File mp3 = new File(context.getFilesDir(), "partA_record.mp3");
        CountDownLatch drained = supply(speech(3, 0.3));
        Mp3Recorder recorder = new Mp3Recorder(context);
        recorder.setSampleRate(16000);
        recorder.startRecording(mp3.getPath());
        assertTrue(drained.await(20, TimeUnit.SECONDS));
        recorder.stop();
        Thread.sleep(500);
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(mp3)) {
            assertEquals(2, in.read(head));
        }
        assertEquals(0xff, head[0] & 0xff);
        JSONObject result = evaluate(new AIEngineCommon.Builder(context).setAudioPath(mp3.getPath())
                .setCoreType(CoreType.en_pred_exam).setRefText("I like to read books every day").setRank(100));
        assertTrue(result.toString(), result.getInt("overall") > 50);
        assertTrue(result.getInt("wavetime") >= 2900);
    }

    private int wordScore(short[] recording) throws Exception {
        CountDownLatch drained = supply(recording);
        final JSONObject[] result = new JSONObject[1];
        CountDownLatch done = new CountDownLatch(1);
        AIEngineCommon engine = AIEngineCommon.getInstance();
        engine.setBuilder(new AIEngineCommon.Builder(context)
                .setAudioPath(new File(context.getFilesDir(), "word.wav").getPath())
                .setCoreType(CoreType.en_word_score).setRefText("library").setRank(100).setRecordEnable(true)
                .setOnAIEngineListener(listener(result, done)));
        engine.start();
        assertTrue(drained.await(20, TimeUnit.SECONDS));
        engine.stop();
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return result[0].getInt("overall");
    }

    private JSONObject evaluate(AIEngineCommon.Builder builder) throws Exception {
        final JSONObject[] result = new JSONObject[1];
        CountDownLatch done = new CountDownLatch(1);
        AIEngineCommon engine = AIEngineCommon.getInstance();
        engine.setBuilder(builder.setOnAIEngineListener(listener(result, done)));
        engine.start();
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return result[0];
    }

    private static OnAIEngineListener listener(JSONObject[] result, CountDownLatch done) {
        return new OnAIEngineListener() {
            @Override
            public void onResult(EvalResult evalResult) {
                try {
                    result[0] = new JSONObject(evalResult.text()).getJSONObject("result");
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                done.countDown();
            }

            @Override
            public void onError(int errId, String error) {
                throw new AssertionError(errId + " " + error);
            }
        };
    }

    /** 16 kHz syllables: 200 ms of a voiced tone, 100 ms of pause, with a little noise. */
    private static short[] speech(double seconds, double amplitude) {
        short[] pcm = new short[(int) (16000 * seconds)];
        java.util.Random noise = new java.util.Random(7);
        for (int i = 0; i < pcm.length; i++) {
            double t = i / 16000.0;
            double v = (t % 0.3) < 0.2 ? Math.sin(2 * Math.PI * 150 * t) + 0.5 * Math.sin(2 * Math.PI * 300 * t) : 0;
            pcm[i] = (short) (amplitude * 32767 * v / 1.5 + noise.nextGaussian() * 20);
        }
        return pcm;
    }

    /** Lets the shadowed AudioRecord read the recording once; the latch opens when it has all been read. */
    private static CountDownLatch supply(short[] pcm) {
        CountDownLatch drained = new CountDownLatch(1);
        int[] at = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                int n = Math.min(size / 2, pcm.length - at[0]);
                for (int i = 0; i < n; i++) {
                    data[offset + 2 * i] = (byte) pcm[at[0] + i];
                    data[offset + 2 * i + 1] = (byte) (pcm[at[0] + i] >> 8);
                }
                return advance(n, 2);
            }

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                int n = Math.min(size, pcm.length - at[0]);
                System.arraycopy(pcm, at[0], data, offset, n);
                return advance(n, 1);
            }

            private int advance(int n, int unit) {
                at[0] += n;
                if (at[0] >= pcm.length) {
                    drained.countDown();
                }
                return n * unit;
            }
        });
        return drained;
    }
}
