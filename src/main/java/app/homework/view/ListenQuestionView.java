/*
 * Callbacks for listening-question data shown as a flat list, as a positioned selection with two
 * item strings, or grouped by key.
 */
package app.homework.view;

import com.wh.teacher.homework.bean.HomeworkListenQuestionInfo;

import java.util.List;
import java.util.Map;

import app.common.widget.listener.BaseView;

public interface ListenQuestionView extends BaseView {

    void showListenError(String msg);

    void showListenList(List<HomeworkListenQuestionInfo.TableBean> table);

    void showListenItems(int position, String mainItem, String nextItem, List<HomeworkListenQuestionInfo.TableBean> table);

    /**
     * Each String key maps to its own list of rows.
     */
    void showListenGroups(Map<String, List<HomeworkListenQuestionInfo.TableBean>> mMap);

}
