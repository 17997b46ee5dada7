/*
 * Callbacks for a commit result, made up of a name, a score string and an untyped object, or a
 * message.
 */
package app.homework.view;

import app.common.widget.listener.BaseView;

public interface HomeworkCommitView extends BaseView {

    void showCommitResult(String name, String score, Object objs);

    void showCommitMessage(String msg);
}
