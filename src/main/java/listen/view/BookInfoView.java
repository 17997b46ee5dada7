/*
 * Screen contract for book lookup results: either the parsed book table or an error text.
 */
package listen.view;

import com.gardavio.eng100.ixritix.bean.BookInfo;

import app.common.widget.listener.BaseView;

public interface BookInfoView extends BaseView {
    void showError(String msg);

    void showBookInfo(BookInfo.TableBean tableBean);
}
