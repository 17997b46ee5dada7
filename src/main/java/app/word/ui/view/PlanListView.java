/*
 * Callbacks for a list of study plans: the loaded list, one plan's detail, and the top-update,
 * save and delete results, each as a boolean.
 */
package app.word.ui.view;

import com.gardavio.eng100.word.bean.PlanInfo;

import app.mvp.view.View2;

import java.util.List;

public interface PlanListView extends View2 {
    void showPlans(List<PlanInfo> planInfos);

    void onTopUpdated(boolean visible);

    void onPlanSaved(boolean visible);

    void onPlanDeleted(boolean editMode);

    void showPlanDetail(PlanInfo plan);
}
