/*
 * Consumer of a parsed result, called by RequestHelper off the main thread.
 */
package app.common.util.rx;

public interface ResultCallback<T> {
    void accept(T t);
}
