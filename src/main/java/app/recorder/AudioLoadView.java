package app.recorder;

import app.talk.audio.record.VolumeListener;

/**
 * A recorder that writes to a file and reports its volume.
 */
public interface AudioLoadView {
    void startRecording(String filePath);

    void setVolumeListener(VolumeListener listener);

    void onPause();

    void onResume();

    long stop();
}
