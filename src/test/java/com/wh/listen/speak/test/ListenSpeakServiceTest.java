/*
 * Scores and submits a locally saved, finished speak-test answer through ListenSpeakService. The
 * test writes a one-second WAV recording, saves an AnswerRecord whose URL-encoded paper points at
 * that recording, then starts the service by hand. It polls until the service has cleared the
 * local record. It then checks the server's oralanswers.json for the submitted answer with
 * DataStatus 1 and a mark other than "0". The backend is started once for the class and holds that
 * file in its data directory.
 */
package com.wh.listen.speak.test;

import android.content.Intent;

import com.gardavio.eng100.base.app.App;
import com.gardavio.eng100.teacher.TestBackend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import app.answer.db.AnswerRecordDao;
import app.answer.db.LocalRecordStore;
import app.db.update.model.AnswerRecord;
import app.util.TextFormatUtil;

import static org.junit.Assert.assertTrue;

/**
 * The background service scores the recordings of a locally saved, finished speak-test answer through the speech engine,
 * then submits the scored answer: the server keeps its mark as scored and the local record is cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class ListenSpeakServiceTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // Runs once, before the test, so the service's scoring and submit calls have a server to
        // reach.
        TestBackend.start();
    }

    @Test
    public void savedRecordIsScored() throws Exception {
        // The recording is a real temporary file, because the paper below carries its absolute
        // path as the answer's UserContent.
        File audio = File.createTempFile("answer-F1", ".wav");
        writeTone(audio);
        // One section holding one read-aloud question with one answer F1. Its reference text
        // matches its Content, so the engine has a text to score the recording against.
        String paper = "{\"QPCode\":\"SPK01\",\"Title\":\"Speak 1\",\"Sections\":[{\"Score\":\"10\",\"Slides\":[{\"State\":\"NONULL\","
                + "\"SlideType\":\"question\",\"GroupList\":[{\"GroupCode\":\"G1\",\"TopicList\":[{\"TopicCode\":\"T1\",\"Type\":\"readingaloud\",\"SortNum\":\"1\","
                + "\"QuestionList\":[{\"QuestionCode\":\"Q1\",\"QuestionType\":\"readingaloud\",\"SortNum\":\"1\",\"Score\":\"10\",\"Answers\":[{\"FCode\":\"F1\","
                + "\"Sort\":\"1\",\"Score\":\"10\",\"Content\":\"Good morning\",\"UserContent\":\"" + audio.getPath() + "\",\"ReferenceAnswer\":[{\"OriginalText\":\"Good morning\"}]}]}]}]}]}]}]}";
        AnswerRecord record = new AnswerRecord();
        record.setUserCode("T0001");
        record.setAnswerCode("");
        record.setQCode("SPK01");
        record.setAnswerType("0");
        record.setVersion("1");
        // The paper is stored URL-encoded in AnswerInfo, so whatever reads the record must decode
        // it before parsing the JSON.
        record.setAnswerInfo(TextFormatUtil.urlEncode(paper));
        record.setWrongCount(100);
        // The record must be saved before the service starts, because the service picks it up from
        // local storage rather than from the intent.
        new LocalRecordStore(App.getInstance()).saveAnswer(record);

        ServiceController<ListenSpeakService> service = Robolectric.buildService(ListenSpeakService.class,
                new Intent().putExtra("userId", "T0001").putExtra("deviceToken", "dev"));
        // The service gets no work until startCommand runs; 0 is the flags value and 1 the start
        // id.
        service.create().startCommand(0, 1);
        File answers = new File(TestBackend.dataDir(), "oralanswers.json");
        // Polls for up to 20000 ms until the DAO no longer finds the user's SPK01 record, which is
        // how the service signals that submission finished.
        TestBackend.waitFor(() -> new AnswerRecordDao(App.getInstance()).findAnswerRecord("T0001", null, "SPK01", null, null, null) == null, 20000);
        // The service is destroyed only after the wait, so it does not stop in the middle of
        // scoring or submitting.
        service.destroy();
        assertTrue("local record cleared", new AnswerRecordDao(App.getInstance()).findAnswerRecord("T0001", null, "SPK01", null, null, null) == null);
        String kept = Files.readString(answers.toPath());
        // The spaced "key": "value" form matches pretty-printed JSON. The absence of "UserMark":
        // "0" shows that a non-zero score reached the server.
        assertTrue(kept, kept.contains("\"QCode\": \"SPK01\"") && kept.contains("\"DataStatus\": \"1\"") && !kept.contains("\"UserMark\": \"0\""));
    }

    /** One second of 16 kHz, 16-bit mono audio as a WAV file: a third of silence, then a 440 Hz tone. */
    private static void writeTone(File file) throws Exception {
        int rate = 16000;
        // 16000 samples of 2 bytes each give a 32000-byte PCM buffer; little-endian order is what
        // WAV requires.
        ByteBuffer pcm = ByteBuffer.allocate(rate * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < rate; i++) {
            // The first 16000 / 3 = 5333 samples are zero. The rest follow a sine at amplitude
            // 8000, well inside the short range of ±32767.
            pcm.putShort((short) (i < rate / 3 ? 0 : 8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        ByteBuffer head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // Canonical 44-byte header: RIFF size 36 + 32000 = 32036, a fmt chunk of 16 bytes, format
        // 1 (PCM), 1 channel, 16000 Hz, byte rate 32000, block align 2, 16 bits, then a data chunk
        // of 32000 bytes.
        head.put("RIFF".getBytes()).putInt(36 + rate * 2).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(rate * 2);
        // Header and samples are joined in memory so the file is written in one call.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(head.array());
        out.write(pcm.array());
        try (FileOutputStream f = new FileOutputStream(file)) {
            f.write(out.toByteArray());
        }
    }
}
