/*
 * Callbacks through which a media player reports play state, source, seek, progress, speed
 * changes, errors, completion and release.
 */
package app.word.ui;

public interface PlayerCallback {

    void onPlay();

    void onPause();

    void onStop();

    void onError(String error);

    void onSourceChanged(String source);

    void onSeek(long position, float duration);

    void onComplete();

    void onProgressUpdate(String progressText, float percent);

    void onSpeedChanged(float speed);

    void onRelease();
}
