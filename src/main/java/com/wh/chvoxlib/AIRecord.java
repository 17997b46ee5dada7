/*
 * Records audio to a file for evaluation, as MP3 or WAV, behind a single shared instance. A caller
 * fills a Builder, passes it through setBuilder, then calls startRecord. startRecord copies the
 * builder's settings, checks them, and starts either an Mp3Recorder or the shared WAV Recorder
 * depending on audioType. Both paths pass start, frame and end events to the caller's
 * RecordCallback and update isRecording. If startRecord runs before setBuilder, reading the null
 * builder throws inside the try block. The exception is only printed, so no recording starts and
 * no callback fires.
 */
package com.wh.chvoxlib;

import android.content.Context;

import com.lanvatia.aiengine.AudioSrc;
import com.lanvatia.media.Recorder;
import com.lanvatia.media.RecorderException;

import app.recorder.Mp3Recorder;
import app.recorder.RecordCallback;

import java.io.File;

public class AIRecord {
    /**
     * Set true on start or resume and false on pause, stop or a WAV recorder exception, always
     * from inside the recorder callbacks.
     */
    private boolean isRecording;

    private static AIRecord instance;
    private String audioPath;
    /**
     * Replaced by the builder's value on every startRecord. If the builder's type is null or
     * anything other than "mp3" or "wav", neither branch runs and nothing is recorded.
     */
    private String audioType = "wav";
    private Context context;
    private Builder builder;
    private RecordCallback onAIRecordListener;
    /**
     * Stays set after a WAV recording ends, so the later pause, reset, resume and stop calls still
     * reach it.
     */
    private Recorder recorder;  //wav
    private Mp3Recorder aiMp3Recorder; //mp3


    /**
     * Only holds settings. Its fields are read when startRecord runs, so changes made to the
     * builder before the next start take effect.
     */
    public static class Builder {

        private Context context;
        private String audioType;
        private RecordCallback onAIRecordListener;
        private String audioPath;



        public Builder(Context context) {
            this.context = context;
        }

        public String getAudioPath() {
            return audioPath;
        }

        public String getAudioType() {
            return audioType;
        }

        public Context getContext() {
            return context;
        }



        public RecordCallback getOnAIRecordListener() {
            return onAIRecordListener;
        }


        public Builder setAudioPath(String audioPath) {
            this.audioPath = audioPath;
            return this;
        }

        public Builder setAudioType(String audioType) {
            this.audioType = audioType;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setOnAIRecordListener(RecordCallback onAIRecordListener) {
            this.onAIRecordListener = onAIRecordListener;
            return this;
        }

        /**
         * Has no effect. The settings are used only after the builder is passed to setBuilder and
         * startRecord runs.
         */
        public void build() {

        }
    }

    /**
     * Created on the first call and returned unchanged afterwards, so every caller shares the same
     * recorder state and builder.
     */
    public static AIRecord getInstance() {
        if (instance == null)
            instance = new AIRecord();
        return instance;
    }



    /**
     * The fields are copied before they are checked, so an invalid builder still overwrites the
     * previous context, path and listener before the NullPointerException is thrown. An empty path
     * such as "" is rejected the same way as a null one.
     */
    private void initRecordConfig() {
        this.context = builder.getContext();
        this.audioPath = builder.getAudioPath();
        this.audioType = builder.getAudioType();
        this.onAIRecordListener = builder.getOnAIRecordListener();
        if (context == null)
            throw new NullPointerException("context不能为空！");
        if (audioPath == null || audioPath.isEmpty())
            throw new NullPointerException("录音地址不能为空！");
    }

    /**
     * Acts on whichever recorder objects have been created, whether or not that format is in use
     * now.
     */
    public void pauseRecord() {
        if (recorder != null) {
            recorder.pause();
        }
        if (aiMp3Recorder != null) {
            aiMp3Recorder.onPause();
        }
    }

    /**
     * Only the WAV recorder supports reset. An MP3 recording is unaffected.
     */
    public void resetRecord() {
        if (recorder != null) {
            recorder.reset();
        }
    }

    /**
     * Only the WAV recorder is resumed. An MP3 recording paused through pauseRecord is not
     * restarted here.
     */
    public void resumeRecord() {
        if (recorder != null) {
            recorder.resume();
        }
    }

    public void setBuilder(Builder builder) {
        this.builder = builder;
    }

    /**
     * Any failure, including the path and context checks, is caught and printed. The caller
     * therefore gets no onStartRecord and no onEndRecord when recording cannot begin.
     */
    public void startRecord() {
        try {
            initRecordConfig();
            if ("mp3".equals(audioType)) {
                if (aiMp3Recorder != null) {
                    // Detached first, so the end of the replaced recording is not reported as the
                    // end of the new one.
                    aiMp3Recorder.setOnAIRecordListener(null);
                    aiMp3Recorder.stop();
                }
                aiMp3Recorder = new Mp3Recorder(context);
                // Records at 16000 Hz.
                aiMp3Recorder.setSampleRate(16000);
                aiMp3Recorder.setOnAIRecordListener(new RecordCallback() {
                    @Override
                    public void onEndRecord(String path) {
                        isRecording = false;
                        if (onAIRecordListener != null)
                            onAIRecordListener.onEndRecord(path);
                    }

                    @Override
                    public void onRecording(byte[] data, double dB) {
                        if (onAIRecordListener != null)
                            onAIRecordListener.onRecording(data, dB);
                    }

                    @Override
                    public void onStartRecord() {
                        isRecording = true;
                        if (onAIRecordListener != null)
                            onAIRecordListener.onStartRecord();
                    }
                });
                aiMp3Recorder.startRecording(audioPath);

            } else if ("wav".equals(audioType)) {
                // Created only to supply a recordParam with a save file for the shared Recorder.
                AudioSrc.InnerRecorder recorder = new AudioSrc.InnerRecorder();
                //录音文件
                final File file = new File(audioPath);
                // Removes any earlier recording at this path, so the file holds only the new take.
                if (file.exists()) {
                    file.delete();
                }
                recorder.recordParam.saveFile = file;

                // Unlike the MP3 branch, the earlier WAV listener is not detached first. The
                // shared Recorder gets a new listener with each start.
                this.recorder = Recorder.sharedInstance();
                this.recorder.start(context, recorder.recordParam, new Recorder.Listener() {
                    @Override
                    public void onRecordException(Recorder recorder, RecorderException exception) {
                        // A recorder exception is reported as onEndRecord with the file path, the
                        // same callback as a normal stop.
                        isRecording = false;
                        if (onAIRecordListener != null)
                            onAIRecordListener.onEndRecord(file.getPath());
                    }

                    @Override
                    public void onRecordFrame(Recorder recorder, byte[] data) {
                        // The WAV path has no level measurement, so every frame is reported with
                        // 0.0 as its dB value.
                        if (onAIRecordListener != null)
                            onAIRecordListener.onRecording(data, 0.0);
                    }

                    @Override
                    public void onRecordPause(Recorder recorder) {
                        isRecording = false;
                    }

                    @Override
                    public void onRecordResume(Recorder recorder) {
                        isRecording = true;
                    }

                    @Override
                    public void onRecordStart(Recorder recorder) {
                        isRecording = true;
                        if (onAIRecordListener != null)
                            onAIRecordListener.onStartRecord();
                    }

                    @Override
                    public void onRecordStop(Recorder recorder, String checkerResult, double checkEnergy) {
                        isRecording = false;
                        if (onAIRecordListener != null)
                            onAIRecordListener.onEndRecord(file.getPath());
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stops both recorders if they exist. Each recorder's listener then reports onEndRecord for
     * its own format.
     */
    public void stopRecord() {
        if (recorder != null) {
            recorder.stop();
        }
        if (aiMp3Recorder != null) {
            aiMp3Recorder.stop();
        }
    }

}
