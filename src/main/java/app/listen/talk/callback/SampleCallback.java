package app.listen.talk.callback;

import com.wh.listen.talk.bean.BranoViaSampleBean;

import app.mvp.view.ListView2;

/**样例列表回调。
 */
public interface SampleCallback extends ListView2<BranoViaSampleBean.TableBean> {
}
