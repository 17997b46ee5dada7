/*
 * Single-method contract for anything that reports its state as a string.
 */
package app.common.widget.listener;

public interface StateProvider {
    String getStateValue();
}
