// Stand-in for com.lanvatia.media.Recorder of the native speech-evaluation engine SDK (not served): the SDK's
// recorder. It hands on to android.media.AudioRecord (16 kHz, mono, 16 bit), reading at the pace a microphone
// delivers its samples, passes each frame to the listener and, when a save file is given, writes the recording there
// as a WAV file.
package com.lanvatia.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class Recorder {
    public static final int SAMPLE_RATE = 16000;
    private static final int FRAME_BYTES = SAMPLE_RATE * 2 / 10;
    private static Recorder shared;

    private volatile boolean running;
    private volatile boolean paused;
    private volatile boolean resetPending;
    private Thread thread;

    public interface Listener {
        void onRecordStart(Recorder recorder);

        void onRecordFrame(Recorder recorder, byte[] data);

        void onRecordPause(Recorder recorder);

        void onRecordResume(Recorder recorder);

        void onRecordStop(Recorder recorder, String checkerResult, double checkEnergy);

        void onRecordException(Recorder recorder, RecorderException exception);
    }

    public static class RecordParam {
        public File saveFile;
    }

    public static synchronized Recorder sharedInstance() {
        if (shared == null) {
            shared = new Recorder();
        }
        return shared;
    }

    public synchronized void start(Context context, RecordParam param, Listener listener) {
        stop();
        running = true;
        paused = false;
        resetPending = false;
        final File saveFile = param == null ? null : param.saveFile;
        thread = new Thread(() -> record(saveFile, listener), "lanvatia-recorder");
        thread.start();
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void reset() {
        resetPending = true;
    }

    public synchronized void stop() {
        running = false;
        Thread t = thread;
        thread = null;
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void record(File saveFile, Listener listener) {
        AudioRecord audioRecord = null;
        RandomAccessFile out = null;
        long dataBytes = 0;
        double sumSquares = 0;
        boolean wasPaused = false;
        try {
            int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT), FRAME_BYTES);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new RecorderException("AudioRecord could not be initialised");
            }
            if (saveFile != null) {
                out = new RandomAccessFile(saveFile, "rw");
                out.setLength(0);
                out.write(new byte[44]);
            }
            audioRecord.startRecording();
            listener.onRecordStart(this);
            byte[] frame = new byte[FRAME_BYTES];
            long begin = System.nanoTime();
            long readBytes = 0;
            while (running) {
                if (paused != wasPaused) {
                    wasPaused = paused;
                    if (wasPaused) {
                        listener.onRecordPause(this);
                    } else {
                        listener.onRecordResume(this);
                    }
                }
                if (resetPending) {
                    resetPending = false;
                    dataBytes = 0;
                    sumSquares = 0;
                    if (out != null) {
                        out.setLength(44);
                        out.seek(44);
                    }
                }
                int n = audioRecord.read(frame, 0, frame.length);
                if (n < 0) {
                    throw new RecorderException("AudioRecord.read failed: " + n);
                }
                if (n == 0) {
                    Thread.sleep(10);
                    continue;
                }
                readBytes += n;
                long wait = begin + readBytes * 1_000_000_000L / (SAMPLE_RATE * 2) - System.nanoTime();
                if (wait > 0) {
                    Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
                }
                if (paused) {
                    continue;
                }
                n -= n % 2;
                if (out != null) {
                    out.write(frame, 0, n);
                }
                for (int i = 0; i < n; i += 2) {
                    double s = (short) ((frame[i] & 0xff) | (frame[i + 1] << 8));
                    sumSquares += s * s;
                }
                dataBytes += n;
                listener.onRecordFrame(this, Arrays.copyOf(frame, n));
            }
            audioRecord.stop();
            if (out != null) {
                writeWavHeader(out, dataBytes);
                out.close();
                out = null;
            }
            // checkEnergy: the RMS level of the whole recording in dBFS (-96 for silence); no audio checker runs here.
            double rms = dataBytes == 0 ? 0 : Math.sqrt(sumSquares / (dataBytes / 2));
            listener.onRecordStop(this, null, rms < 1 ? -96 : 20 * Math.log10(rms / 32768));
        } catch (Exception e) {
            running = false;
            listener.onRecordException(this, e instanceof RecorderException ? (RecorderException) e : new RecorderException(e));
        } finally {
            if (audioRecord != null) {
                audioRecord.release();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static void writeWavHeader(RandomAccessFile out, long dataBytes) throws IOException {
        byte[] h = new byte[44];
        put(h, 0, "RIFF");
        putInt(h, 4, (int) (36 + dataBytes));
        put(h, 8, "WAVEfmt ");
        putInt(h, 16, 16);
        h[20] = 1;
        h[22] = 1;
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, SAMPLE_RATE * 2);
        h[32] = 2;
        h[34] = 16;
        put(h, 36, "data");
        putInt(h, 40, (int) dataBytes);
        out.seek(0);
        out.write(h);
    }

    private static void put(byte[] h, int at, String s) {
        for (int i = 0; i < s.length(); i++) {
            h[at + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] h, int at, int v) {
        for (int i = 0; i < 4; i++) {
            h[at + i] = (byte) (v >> (8 * i));
        }
    }
}
