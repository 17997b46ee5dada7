package g.s.a.e.b.d.order;

import app.common.widget.listener.BaseView;

/**
 * Profile save callbacks; a saved value, a failed save, a saved class code and an activation
 * result each have their own method.
 */
public interface ReviewView extends BaseView {
    void showClassCodeSaved(String schoolName, String grade, String classStr);

    void showSaveFailed(int type, String msg);

    void showSaved(int type);

    void showJoinFailed(String msg);

    void showJoinSucceeded(String msg);
}
