/*
 * Single-method callback that hands a string result back to its caller.
 */
package app.listener;

public interface ResultCallback {
    /**
     * 回调方法
     */
    void onResult(String value);
}
