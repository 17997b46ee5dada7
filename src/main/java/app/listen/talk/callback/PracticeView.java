package app.listen.talk.callback;

import java.util.Map;

import app.mvp.view.View2;

/**
 * 语音练习视图
 */
public interface PracticeView extends View2 {
    //设置对应节点处的提示文本
    void setStepText(int paragraphPos, String sText);
    //设置答案
    void showAnswer(int paragraphPos, String key, String sentKey, Map<String,String> data);
    //提示鼓励语
    void showNotice(String notice);
    //提示注意项
    void showHint(String keyText, String hint);
    //重置状态
    void onReset();
    //显示句子的id
    void showSentence(String sentKey);
}
