/*
 * Callback reporting a page position together with an integer state value.
 */
package app.common.widget.listener;

public interface PageChangeListener {
    void onPageChanged(int position, int state);
}
