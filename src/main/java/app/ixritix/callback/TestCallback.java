/*
 * Lets a test screen receive book selection, result and submission data, remaining time, samples,
 * audio playback, retry and close events.
 */
package app.ixritix.callback;

import com.gardavio.eng100.ixritix.bean.BookInfo;
import com.gardavio.eng100.ixritix.bean.SampleInfo;

import app.common.widget.listener.BaseView;

public interface TestCallback extends BaseView {

    void onBookSelected(BookInfo.TableBean tableInfo);

    /**
     * Only the correct count is an int; every other result value arrives as a String.
     */
    void onResultReady(int correctNum, String wrongNum, String studyTime, String testName,
                       String accuracy, String sourceType, String testTime);

    void onSubmit(int correctNum, String wrongNum, String testId);

    void onInputChanged(String leftTime);

    void onSampleLoaded(SampleInfo info);

    void onAudioPlay(String audioUrl);

    void onRetry();

    void onClose();
}
