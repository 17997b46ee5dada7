package app.common.widget.listener;

/**
 * Single-method contract for anything that can be asked to refresh.
 */
public interface Refreshable {
    void onRefresh();
}
