package app.talk.audio.record;

/**
 * Loudness of the recording as it goes (root mean square of the 16-bit samples read).
 */
public interface VolumeListener {
    void onVolumeChanged(int volume);
}
