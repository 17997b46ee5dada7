package app.listen.talk.callback;

import com.wh.listen.talk.bean.BranoViaBean;

import app.mvp.view.ListView2;

/**考试列表回调。
 */
public interface TalkListCallback extends ListView2<BranoViaBean.TableBean> {
}
