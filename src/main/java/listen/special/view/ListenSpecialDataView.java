/*
 * View callbacks for loading and showing one data item of type T, including error display.
 */
package listen.special.view;

import app.common.widget.listener.BaseView;

public interface ListenSpecialDataView<T> extends BaseView {
    void showData(T data);

    void hideLoading4();

    void showError(String errorMsg);

    void showLoading7();
}
