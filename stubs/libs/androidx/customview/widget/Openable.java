// Stand-in for androidx.customview:customview 1.1.0 (only 1.0.0 is in the build); appcompat 1.3.1 classes refer to it.
package androidx.customview.widget;

public interface Openable {
    boolean isOpen();

    void open();

    void close();
}
