package app.word.ui.view;

import app.mvp.view.View2;

/**
 * Callbacks for showing a plan, its loading state, a message or the empty state.
 */
public interface PlanView extends View2 {

    void showPlanLoading();

    void showPlan(String path, String name, int time);

    void hidePlanLoading();

    void showMessage(String message);

    void showEmpty();
}
