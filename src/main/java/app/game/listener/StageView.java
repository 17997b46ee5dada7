/*
 * Screen callbacks that display a stage list, one stage's status code with a message, and toasts.
 */
package app.game.listener;

import com.gardavio.eng100.game.bean.StageInfo;

import java.util.List;

import app.common.widget.listener.BaseView;

public interface StageView extends BaseView {

    void showStages(List<StageInfo> newStages);

    void showStageStatus(int stageCode, String msg);

    void showToast(String msg);
}
