/*
 * Records mono 16-bit microphone audio and encodes it to an MP3 file through LameUtils.
 * startRecording opens the output file, sets the volatile recording flag and runs recordTask on a
 * single-thread executor. The loop reads PCM, encodes it, writes it out and reports a volume for
 * each chunk. stop clears the flag, and the worker then releases the recorder, flushes and closes
 * the file, and calls onEndRecord. routeToSpeaker and restoreAudioRoute save and restore the audio
 * mode and call volume around playback.
 */
package app.recorder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;

import com.wh.eng100.media.LameUtils;
import com.wh.eng100.media.PCMFormat;

import app.talk.audio.record.VolumeListener;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class Mp3Recorder implements AudioLoadView {
    private static final PCMFormat PCM_FORMAT = PCMFormat.PCM_16BIT;
    private AudioRecord audioRecord = null;

    private static final int LAME_MODE = 1;
    private static final int AUDIO_SOURCE = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
    private int sampleRate = 44100;
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private static final int LAME_QUALITY = 7;
    private static final int CHANNEL_COUNT = 1;
    private static final int BIT_RATE = 32;
    private static final int FRAME_SIZE = 160;

    private int bufferSize;
    /**
     * Written by the caller's thread in stop and read by the worker loop; volatile makes the
     * change visible so the loop ends.
     */
    private volatile boolean recording;
    private long startTime;
    private Handler handler;

    private short[] sampleBuffer;
    private byte[] mp3Buffer;

    private VolumeListener listener;
    private RecordCallback recordCallback;
    private String audioPath;
    private FileOutputStream outputStream;

    private HandlerThread handlerThread;

    private Context context;

    private Future task;

    /**
     * One worker thread, so one recording session's capture, encoding and file close finish before
     * the next begins.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private int savedVolume;

    private int savedMode = AudioManager.MODE_NORMAL;

    public Mp3Recorder(Context context) {
        this.context = context;
        initHandlerThread();
    }

    private Runnable recordTask = new Runnable() {

        @Override
        public void run() {

            // Capture is set up and started, and startTime is stamped, before LAME is initialised
            // and the start callback fires.
            setupAudioRecord();
            onResume();
            initLame();
            if (recordCallback != null) {
                recordCallback.onStartRecord();
            }

            while (recording) {
                // Reads up to bufferSize samples; a zero or negative result (nothing read, or an
                // error code) is skipped and the loop tries again.
                int readSize = audioRecord.read(sampleBuffer, 0, bufferSize);
                if (readSize > 0) {
                    encodeChunk(sampleBuffer, readSize);
                    calculateVolume(sampleBuffer, readSize);
                }
            }

            // Cleanup runs only after stop clears the flag: the recorder is released, then
            // remaining MP3 data is flushed and the file closed before the path is reported.
            audioRecord.release();
            audioRecord = null;
            flushEncoder();
            if (recordCallback != null) {
                recordCallback.onEndRecord(audioPath);
            }
        }
    };

    private void calculateVolume(short[] buffer, int readSize) {
        double sum = 0;
        for (int i = 0; i < readSize; i++) {
            // Multiplication is in int; the largest square, 32768 × 32768 = 1073741824, still
            // fits.
            sum += buffer[i] * buffer[i];
        }
        if (readSize > 0) {
            // The result is the RMS level: samples 3 and -4 give 25 / 2 = 12.5, whose square root
            // 3.53 truncates to 3.
            double amplitude = sum / readSize;
            int mVolume = (int) Math.sqrt(amplitude);
            if (listener != null) {
                listener.onVolumeChanged(mVolume);
            }
            if (recordCallback != null) {
                // The chunk is copied out as little-endian bytes, two per sample, so callbacks get
                // raw 16-bit PCM.
                ByteBuffer pcm = ByteBuffer.allocate(readSize * 2).order(ByteOrder.LITTLE_ENDIAN);
                pcm.asShortBuffer().put(buffer, 0, readSize);
                recordCallback.onRecording(pcm.array(), mVolume);
            }
        }
    }

    private void flushEncoder() {
        // Flushing writes any frames LAME still buffers; the stream is closed and the encoder shut
        // down even if that write fails.
        int count = LameUtils.flush(mp3Buffer);
        try {
            if (count > 0) {
                outputStream.write(mp3Buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            LameUtils.close();
        }
    }

    private void setupAudioRecord() {
        // The buffer is rounded up to whole 160-frame blocks. If getBytesPerFrame returns 2, a
        // 3584-byte minimum is 1792 frames; 1792 % 160 = 32, so 128 frames are added, giving 1920
        // frames or 3840 bytes.
        bufferSize = AudioRecord.getMinBufferSize(sampleRate,
                CHANNEL_CONFIG, PCM_FORMAT.getAudioFormat());
        int bytesPerFrame = PCM_FORMAT.getBytesPerFrame();
        int frameSize = bufferSize / bytesPerFrame;
        if (frameSize % FRAME_SIZE != 0) {
            frameSize += (FRAME_SIZE - frameSize % FRAME_SIZE);
            bufferSize = frameSize * bytesPerFrame;
        }

        // Output space grows with the input size; for 3840 this is 7200 + 3840 × 2 × 1.25 = 16800
        // bytes.
        mp3Buffer = new byte[(int) (7200 + (bufferSize * 2 * 1.25))];

        audioRecord = new AudioRecord(AUDIO_SOURCE, sampleRate,
                CHANNEL_CONFIG, PCM_FORMAT.getAudioFormat(), bufferSize);
        // The sample array has bufferSize entries, and the read loop asks for that many samples at
        // a time.
        sampleBuffer = new short[bufferSize];

        audioRecord.setRecordPositionUpdateListener(new AudioRecord.OnRecordPositionUpdateListener() {
            @Override
            public void onMarkerReached(AudioRecord recorder) {
            }

            @Override
            public void onPeriodicNotification(AudioRecord recorder) {
            }
        }, handler);

        // Position callbacks arrive every FRAME_SIZE frames on the handler thread's looper.
        audioRecord.setPositionNotificationPeriod(FRAME_SIZE);
    }

    private void initHandlerThread() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("converMp3Thread");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
    }

    private void initLame() {
        // Input and output sample rates are both sampleRate.
        LameUtils.init(sampleRate, CHANNEL_COUNT, sampleRate, BIT_RATE, LAME_QUALITY);
    }

    private int encodeChunk(short[] chunk, int readSize) {
        // The mono chunk is passed as both left and right input.
        int count = LameUtils.encode(chunk, chunk, readSize, mp3Buffer);
        if (count > 0) {
            try {
                outputStream.write(mp3Buffer, 0, count);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return readSize;
    }

    @Override
    public void startRecording(String filePath) {
        // A second call while recording is ignored.
        if (recording) {
            return;
        }
        // If a stopped session is still finishing, this blocks until its flush and close are done
        // so outputStream is not replaced under it. An interrupt restores the flag and gives up
        // without starting.
        if (task != null && !task.isDone()) {
            try {
                task.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
        try {
            // If the file cannot be opened, nothing starts and the recording flag stays false.
            outputStream = new FileOutputStream(filePath);
            audioPath = filePath;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }

        recording = true;
        // The task is submitted only when no previous run is pending.
        if (task == null || task.isDone()) {
            task = executor.submit(recordTask);
        }
    }

    @Override
    public void setVolumeListener(VolumeListener listener) {
        this.listener = listener;
    }

    /**
     * sampleRate is read on the worker in setupAudioRecord and initLame, so it must be set before
     * startRecording.
     */
    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setOnAIRecordListener(RecordCallback recordCallback) {
        this.recordCallback = recordCallback;
    }

    public void restoreAudioRoute() {
        AudioManager audioManager = null;
        try {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                // Puts back the mode saved by routeToSpeaker, or MODE_NORMAL if that never ran;
                // speaker and call volume are reset only when the speaker is on.
                audioManager.setMode(savedMode);
                if (audioManager.isSpeakerphoneOn()) {
                    audioManager.setSpeakerphoneOn(false);
                    // 恢复外放前的通话音量
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                            savedVolume,
                            0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        audioRecord.stop();
    }

    @Override
    public void onResume() {
        startTime = System.currentTimeMillis();
        audioRecord.startRecording();
    }

    public void routeToSpeaker() {
        AudioManager audioManager = null;
        try {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            // The previous mode and the call volume are saved before the switch; the speaker is
            // turned on and raised to maximum volume only if it was off.
            savedMode = audioManager.getMode();
            // 1. 切换到通话模式
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            // 保存当前通话音量
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            // 2. 开启扬声器
            if (!audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(true);
                // 3. 设置为最大音量
                int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, max, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public long stop() {
        // Stopping only clears the flag; the worker finishes the file afterwards. Returns
        // milliseconds since onResume, or -1 if startTime is 0 because capture has not started yet
        // or stop was already called.
        recording = false;
        if (startTime == 0) {
            return -1;
        }
        long duration = System.currentTimeMillis() - startTime;
        startTime = 0;
        return duration;
    }
}
