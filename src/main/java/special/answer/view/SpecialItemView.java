/*
 * Callbacks for reporting a loaded SpecialItemInfo, a text message, the end of loading, or a
 * missing network connection.
 */
package special.answer.view;

import com.gardavio.eng100.ixritix.bean.SpecialItemInfo;

import app.common.widget.listener.BaseView;

public interface SpecialItemView extends BaseView {

    public void showMessage(String message);

    public void dismissLoading();

    public void showNoNetwork();

    public void showItemInfo(SpecialItemInfo rightAnswerInfos);
}
