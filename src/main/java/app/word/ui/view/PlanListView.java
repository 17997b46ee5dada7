package app.word.ui.view;

import com.gardavio.eng100.word.bean.PlanInfo;

import app.mvp.view.View2;

import java.util.List;

/**
 * Shows plan lists with empty, delete and edit-mode states, and reports the selected plan.
 */
public interface PlanListView extends View2 {
    void showPlanList(List<PlanInfo> planInfos);

    void showEmptyState(boolean visible);

    void showDeleteState(boolean visible);

    void setEditMode(boolean editMode);

    void onPlanSelected(PlanInfo plan);
}
