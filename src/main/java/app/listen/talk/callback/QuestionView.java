package app.listen.talk.callback;

import com.wh.listen.talk.bean.BranoViaResultInfo;
import com.wh.listen.talk.bean.QuestionInfo;
import com.wh.listen.talk.bean.ScoreJsonBean;

import app.mvp.view.ListView2;

/**听说题目视图。
 */
public interface QuestionView extends ListView2<QuestionInfo.PartInfo> {

    //设置提交或加载状态。
    void setLoading(boolean flag);

    //显示题目信息。
    void showQuestion(QuestionInfo info);

    //显示成绩。
    void showScore(ScoreJsonBean bean, String countTime);

    //显示评测结果。
    void showTalkResult(BranoViaResultInfo text);
}
