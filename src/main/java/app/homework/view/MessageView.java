/*
 * Callbacks for showing a plain message or an error message.
 */
package app.homework.view;

import app.common.widget.listener.BaseView;

public interface MessageView extends BaseView {

    void showMessageText(String msg);

    void showMessageError(String msg);

}
