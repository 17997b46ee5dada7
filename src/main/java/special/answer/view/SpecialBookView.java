/*
 * Callbacks for reporting a loaded SpecialBookInfo, a message, the end of loading, or a lack of
 * network.
 */
package special.answer.view;

import com.gardavio.eng100.ixritix.bean.SpecialBookInfo;

import app.common.widget.listener.BaseView;

public interface SpecialBookView extends BaseView {

    public void showMessage(String message);

    public void dismissLoading();

    public void showNoNetwork();

    public void showBookInfo(SpecialBookInfo bookInfo);
}
