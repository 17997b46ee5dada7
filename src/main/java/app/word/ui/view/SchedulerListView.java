/*
 * Callbacks for a schedule screen: a day's percentage with a size, and the list of
 * WordSchedulerInfo entries.
 */
package app.word.ui.view;

import com.gardavio.eng100.word.bean.WordSchedulerInfo;

import app.mvp.view.View2;

import java.util.List;

public interface SchedulerListView extends View2 {
    void showDayStatus(int percent, int size);

    void showSchedule(List<WordSchedulerInfo> schedulerInfos);
}
