package app.util;

import android.content.Context;
import android.media.AudioManager;

/**
 * Takes and gives back the audio focus for music playback; the last request is the one given
 * back.
 */
public class AudioFocusUtils {
    private static AudioManager audioManager;
    private static AudioManager.OnAudioFocusChangeListener focusListener;

    public static boolean requestAudioFocus(Context context, AudioManager.OnAudioFocusChangeListener listener) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        focusListener = listener;
        if (audioManager == null) {
            return false;
        }
        return audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public static void abandonAudioFocus() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(focusListener);
        }
        focusListener = null;
    }
}
