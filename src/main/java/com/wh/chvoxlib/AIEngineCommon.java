/*
 * Runs speech evaluations on the engine through one shared instance. start takes the builder set
 * last and creates the native engine when none exists. It then opens an evaluation with a JSON
 * request and either feeds a whole audio file and stops, or records and feeds each frame as it
 * arrives. Every start makes a new Session whose canceled flag lets callbacks of an older or
 * failed evaluation be dropped. deliver and fail report to the builder's OnAIEngineListener and
 * clear isRunning. playAudio and stopPlayer separately manage one MediaPlayer for playback.
 */
package com.wh.chvoxlib;

import android.content.Context;
import android.media.MediaPlayer;

import com.lanvatia.aiengine.EvalResult;
import com.lanvatia.aiengine.inner.CommonSdk;
import com.lanvatia.aiengine.inner.CommonSdkCallback;
import com.lanvatia.aiengine.inner.ErrIdException;

import app.branovia.config.BranoViaConfig;
import app.recorder.RecordCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One evaluation at a time on the engine (through CommonSdk): either it records with AIRecord and feeds the
 * frames as they come, or it feeds the audio file of the builder. The outcome goes to the builder's
 * OnAIEngineListener; errors of this class itself use errId -1.
 */
public class AIEngineCommon {
    /**
     * Created lazily by getInstance under the class lock. The engine handle, current session and
     * player are shared through it by all callers.
     */
    private static AIEngineCommon instance;

    /**
     * isRunning is set after a successful start and cleared by the final result, a failure or a
     * cancel. isPlayAudio tracks the player. Both are volatile, so a write from a callback is seen
     * by every thread that reads them.
     */
    public volatile boolean isRunning;
    public volatile boolean isPlayAudio;

    private final CommonSdk sdk = new CommonSdk();
    private Builder builder;
    /**
     * Only cancel reads this field. Callbacks hold the Session of their own start, so flags set on
     * one evaluation never reach a later one.
     */
    private Session session;
    private MediaPlayer player;

    /**
     * canceled makes the recorder and result callbacks return early. recording is true from just
     * before startRecord until the recorder reports its end.
     */
    private static class Session {
        volatile boolean canceled;
        volatile boolean recording;
    }

    public static synchronized AIEngineCommon getInstance() {
        if (instance == null) {
            instance = new AIEngineCommon();
        }
        return instance;
    }

    public void setBuilder(Builder builder) {
        this.builder = builder;
    }

    /**
     * setBuilder must have been called first. b and s are captured here, so a later setBuilder or
     * start does not redirect this evaluation's callbacks.
     */
    public synchronized void start() {
        final Builder b = builder;
        final Session s = new Session();
        session = s;
        byte[] audio = null;
        try {
            // With recording off, the whole file at audioPath is read before the engine is
            // touched, so an unreadable file fails with errId -1.
            if (!b.recordEnable) {
                audio = readFile(b.audioPath);
            }
            // The engine is created only while cEngine reports 0, and is reused by later starts.
            if (sdk.cEngine() == 0) {
                sdk.aiengine_new(config(b.context), b.context);
            }
            sdk.aiengine_start(startParams(b, audio), new byte[64], new CommonSdkCallback() {
                @Override
                public void onResult(EvalResult result) {
                    deliver(b, s, result);
                }
            }, b.context);
            isRunning = true;
            // A file goes to the engine in one feed followed by stop. A recording is instead
            // stopped later from onEndRecord.
            if (audio != null) {
                sdk.aiengine_feed(audio, audio.length);
                sdk.aiengine_stop();
            } else {
                record(b, s);
            }
        } catch (ErrIdException e) {
            // Engine errors keep their own errId. File and JSON errors are reported with -1.
            fail(b, s, e.errId, e.getMessage());
        } catch (IOException | JSONException e) {
            fail(b, s, -1, e.toString());
        }
    }

    /**
     * Ends the recording; the evaluation of what was recorded follows.
     */
    public synchronized void stop() {
        // This only stops the recorder. onEndRecord then calls aiengine_stop, so a result still
        // follows. It does nothing in file mode, where the session is never recording.
        if (session != null && session.recording) {
            AIRecord.getInstance().stopRecord();
        }
    }

    /**
     * cancel runs first, so callbacks of the old evaluation are dropped before start replaces the
     * session.
     */
    public synchronized void restart() {
        cancel();
        start();
    }

    public synchronized void destroy() {
        cancel();
        sdk.aiengine_delete();
        stopPlayer();
    }

    /**
     * Plays the recording, or stops it when it is playing.
     */
    public synchronized void playAudio(String path) {
        // A call while playing acts as a toggle: it stops playback and ignores path.
        if (isPlayAudio) {
            stopPlayer();
            return;
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            // On completion the player is released and isPlayAudio is cleared, so the next call
            // plays instead of stopping.
            player.setOnCompletionListener(mp -> stopPlayer());
            player.prepare();
            player.start();
            isPlayAudio = true;
        } catch (IOException e) {
            stopPlayer();
        }
    }

    private synchronized void stopPlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        isPlayAudio = false;
    }

    /**
     * The session is marked canceled before the recorder is stopped, so the onEndRecord that
     * follows returns without calling aiengine_stop or the record listener.
     */
    private void cancel() {
        Session s = session;
        if (s != null) {
            s.canceled = true;
            if (s.recording) {
                AIRecord.getInstance().stopRecord();
            }
        }
        sdk.aiengine_cancel();
        isRunning = false;
    }

    private void record(final Builder b, final Session s) {
        AIRecord.Builder recordBuilder = new AIRecord.Builder(b.context)
                .setAudioPath(b.audioPath)
                .setAudioType("wav")
                .setOnAIRecordListener(new RecordCallback() {
                    @Override
                    public void onStartRecord() {
                        if (b.onAIRecordListener != null) {
                            b.onAIRecordListener.onStartRecord();
                        }
                    }

                    @Override
                    public void onRecording(byte[] data, double volume) {
                        // Frames that arrive after a cancel or a failure are dropped rather than
                        // fed.
                        if (s.canceled) {
                            return;
                        }
                        try {
                            sdk.aiengine_feed(data, data.length);
                        } catch (ErrIdException e) {
                            // fail cancels the session, so later frames return at the check above.
                            fail(b, s, e.errId, e.getMessage());
                        }
                        if (b.onAIRecordListener != null) {
                            // The caller's listener gets the 0-100 loudness computed here in place
                            // of the recorder's volume argument.
                            b.onAIRecordListener.onRecording(data, volume(data));
                        }
                    }

                    @Override
                    public void onEndRecord(String filePath) {
                        // Cleared first, so a cancel or failure after this point does not stop the
                        // recorder a second time.
                        s.recording = false;
                        if (s.canceled) {
                            return;
                        }
                        try {
                            sdk.aiengine_stop();
                        } catch (ErrIdException e) {
                            fail(b, s, e.errId, e.getMessage());
                        }
                        if (b.onAIRecordListener != null) {
                            b.onAIRecordListener.onEndRecord(filePath);
                        }
                    }
                });
        // Set before startRecord, so a stop or cancel during recorder start-up still reaches the
        // recorder.
        s.recording = true;
        AIRecord.getInstance().setBuilder(recordBuilder);
        AIRecord.getInstance().startRecord();
    }

    private void deliver(Builder b, Session s, EvalResult result) {
        if (s.canceled) {
            return;
        }
        // Only the last RESULT clears isRunning and reaches the listener. Earlier results and
        // other non-error types are ignored.
        if (result.type() == EvalResult.Type.RESULT && result.isLast()) {
            isRunning = false;
            if (b.onAIEngineListener != null) {
                b.onAIEngineListener.onResult(result);
            }
        } else if (result.type() == EvalResult.Type.ERROR) {
            JSONObject error;
            try {
                // If the error text is not JSON, the failure is still reported, with errId -1 and
                // an empty message.
                error = new JSONObject(result.text());
            } catch (JSONException e) {
                error = new JSONObject();
            }
            fail(b, s, error.optInt("errId", -1), error.optString("error"));
        }
    }

    private void fail(Builder b, Session s, int errId, String error) {
        // Canceling the session first makes the result and frame callbacks ignore anything that
        // arrives after this failure.
        s.canceled = true;
        if (s.recording) {
            AIRecord.getInstance().stopRecord();
        }
        isRunning = false;
        if (b.onAIEngineListener != null) {
            b.onAIEngineListener.onError(errId, error);
        }
    }

    /**
     * Loudness of a 16-bit PCM frame on a 0-100 scale (-60 dBFS and below is 0).
     */
    private static double volume(byte[] data) {
        double sum = 0;
        // Samples are little-endian byte pairs: the low byte is masked to 0-255 and the high byte
        // keeps its sign. For example, 0x00 then 0x80 gives -32768. An odd trailing byte is
        // ignored.
        int n = data.length / 2;
        for (int i = 0; i < n; i++) {
            double v = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
            sum += v * v;
        }
        double rms = n == 0 ? 0 : Math.sqrt(sum / n);
        // Decibels relative to full scale 32768, with -60 to 0 dB mapped linearly onto 0-100. An
        // RMS of 3277 is about -20 dB and gives about 66.7. An RMS below 1 is fixed at -96 dB and
        // clamps to 0.
        double db = rms < 1 ? -96 : 20 * Math.log10(rms / 32768);
        return Math.max(0, Math.min(100, (db + 60) * 100 / 60));
    }

    private static byte[] readFile(String path) throws IOException {
        File file = new File(path);
        // The array is sized from the file length, and the loop repeats reads because one read may
        // return fewer bytes than asked. It stops when the array is full or the stream ends.
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
        }
        return data;
    }

    /**
     * Engine creation settings: the app credentials from the config class, the provision file
     * copied out of the assets, and the cloud endpoint with its connect and server timeouts.
     */
    private static String config(Context context) throws JSONException {
        JSONObject cloud = new JSONObject()
                .put("server", "wss://cloud.lanvatia.com:443")
                .put("connectTimeout", 60)
                .put("serverTimeout", 120);
        return new JSONObject()
                .put("appKey", BranoViaConfig.appId)
                .put("secretKey", BranoViaConfig.secretKey)
                .put("provision", AIEngineHelper.extractResourceOnce(context, "wh-aiengine.provision", false))
                .put("cloud", cloud)
                .toString();
    }

    /**
     * A recording is fed as 16 kHz mono PCM ("wav"); a file as mp3 when it starts like one.
     */
    private static String startParams(Builder b, byte[] file) throws JSONException {
        // mp3 is recognised by an ID3 tag, or by a frame sync of 0xFF followed by a byte with its
        // top three bits set. A length above 2 guarantees the three bytes read. Anything else, and
        // every recording, is sent as wav.
        boolean mp3 = file != null && file.length > 2
                && ((file[0] == 'I' && file[1] == 'D' && file[2] == '3') || ((file[0] & 0xff) == 0xff && (file[1] & 0xe0) == 0xe0));
        JSONObject audio = new JSONObject()
                .put("audioType", mp3 ? "mp3" : "wav")
                .put("sampleRate", BranoViaConfig.sampleRate)
                .put("channel", 1)
                .put("sampleBytes", 2);
        // Boolean builder options are sent to the engine as 1 or 0.
        JSONObject clientParams = new JSONObject()
                .put("ext_word_details", b.extWordDetails ? 1 : 0)
                .put("ext_cur_snt", b.extCurSnt ? 1 : 0)
                .put("ext_subitem_rank4", b.extSubitemRank4 ? 1 : 0);
        JSONObject request = new JSONObject()
                .put("coreType", b.coreType.value)
                .put("refText", new JSONObject().put("lm", b.refText == null ? "" : b.refText))
                .put("rank", b.rank)
                .put("attachAudioUrl", b.attachAudioUrl ? 1 : 0)
                .put("client_params", clientParams);
        // keywords appears in the request only when a keyword was set.
        if (b.keyWord != null) {
            request.put("keywords", b.keyWord);
        }
        return new JSONObject()
                .put("coreProvideType", "cloud")
                .put("vadEnable", b.vadEnable ? 1 : 0)
                .put("soundIntensityEnable", b.soundIntensityEnable ? 1 : 0)
                .put("app", new JSONObject().put("userId", b.userId))
                .put("audio", audio)
                .put("request", request)
                .toString();
    }

    public static class Builder {
        private final Context context;
        private String audioPath;
        /**
         * Defaults are en.pred.exam and rank 100, with recording, VAD, sound intensity, audio URL
         * and all ext options off.
         */
        private CoreType coreType = CoreType.en_pred_exam;
        private String userId;
        private int rank = 100;
        private String refText;
        private String keyWord;
        private boolean attachAudioUrl;
        /**
         * recordEnable chooses the input. When true, the audio is recorded through AIRecord and
         * saved at audioPath. When false, audioPath is read as an existing file.
         */
        private boolean recordEnable;
        private boolean vadEnable;
        private boolean soundIntensityEnable;
        private boolean extWordDetails;
        private boolean extCurSnt;
        private boolean extSubitemRank4;
        private OnAIEngineListener onAIEngineListener;
        private RecordCallback onAIRecordListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setAudioPath(String audioPath) {
            this.audioPath = audioPath;
            return this;
        }

        public Builder setCoreType(CoreType coreType) {
            this.coreType = coreType;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setRank(int rank) {
            this.rank = rank;
            return this;
        }

        public Builder setRefText(String refText) {
            this.refText = refText;
            return this;
        }

        public Builder setKeyWord(String keyWord) {
            this.keyWord = keyWord;
            return this;
        }

        public Builder setAttachAudioUrl(boolean attachAudioUrl) {
            this.attachAudioUrl = attachAudioUrl;
            return this;
        }

        public Builder setRecordEnable(boolean recordEnable) {
            this.recordEnable = recordEnable;
            return this;
        }

        public Builder setVadEnable(boolean vadEnable) {
            this.vadEnable = vadEnable;
            return this;
        }

        public Builder setSoundIntensityEnable(boolean soundIntensityEnable) {
            this.soundIntensityEnable = soundIntensityEnable;
            return this;
        }

        public Builder setExt_word_details(boolean extWordDetails) {
            this.extWordDetails = extWordDetails;
            return this;
        }

        public Builder setExt_cur_snt(boolean extCurSnt) {
            this.extCurSnt = extCurSnt;
            return this;
        }

        public Builder setExt_subitem_rank4(boolean extSubitemRank4) {
            this.extSubitemRank4 = extSubitemRank4;
            return this;
        }

        public Builder setOnAIEngineListener(OnAIEngineListener onAIEngineListener) {
            this.onAIEngineListener = onAIEngineListener;
            return this;
        }

        public Builder setOnAIRecordListener(RecordCallback onAIRecordListener) {
            this.onAIRecordListener = onAIRecordListener;
            return this;
        }
    }
}
