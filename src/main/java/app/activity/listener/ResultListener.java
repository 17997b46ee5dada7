/*
 * Callback contract that reports an integer result code with an accompanying message.
 */
package app.activity.listener;

public interface ResultListener {
    void onResult(int result, String resultMessage);
}
