package app.listen.talk.callback;

import app.mvp.view.View2;

import java.util.Map;

/**听说视图。
 */
public interface TalkView extends View2 {

    //显示步骤描述。
    void showStepText(int taskType, String text);
    //显示结果。
    void showResult(String title, Map<String, String> texts);
    //显示错误提示。
    void showError(String errorText);
    //显示简要信息。
    void showTip(String tipText);
}
