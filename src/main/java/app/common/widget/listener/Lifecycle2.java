/*
 * Two-method callback for being told about start and stop events.
 */
package app.common.widget.listener;

public interface Lifecycle2 {
    void onStart();

    void onStop();
}
