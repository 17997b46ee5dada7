/*
 * Callbacks for showing a list of homework book rows or an error message.
 */
package app.homework.view;

import com.wh.teacher.homework.bean.HomeworkBookInfo;

import java.util.List;

import app.common.widget.listener.BaseView;

public interface HomeworkBookView extends BaseView {

    void showBookError(String msg);

    void showBookList(List<HomeworkBookInfo.TableBean> table);

}
