/*
 * Callbacks made from the recording worker thread: start, each PCM chunk with its volume, and the
 * finished file path.
 */
package app.recorder;

public interface RecordCallback {

    void onStartRecord();

    void onRecording(byte[] data, double volume);

    void onEndRecord(String filePath);
}
