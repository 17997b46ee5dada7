/*
 * Receives the scoring engine's outcome for one EngineRuleTask and shows it on the task's
 * presenter view. Except for part type "4", it uploads the result through uploadAnswer when the
 * network is up, and engine errors go to showStepText.
 */
package app.talk.presenter;

import app.util.NetworkUtils;
import app.branovia.config.EngineManager;

import java.util.Map;

public class EngineRuleCallback implements EngineManager.EngineCallback {

    public final EngineRuleTask task;

    public EngineRuleCallback(EngineRuleTask task) {
        this.task = task;
    }

    @Override
    public void onResult(int code, String content, String json, Map<String, String> map) {
        EngineServerPresenter.getTag(task.presenter);
        if (task.presenter.getView() != null) {
            task.presenter.getView().showResult(json, map);
        }

        // Type "4" results are only displayed here. In this document, type "4" is uploaded by
        // EngineServerPresenter.uploadScores as a combined answer.
        if ("4".equals(task.partType)) {
            return;
        }

        if (NetworkUtils.isNetworkAvailable()) {
            task.presenter.uploadAnswer(task.userId, task.qCode, task.partType, json, map, task.sessionId);
        } else {
            if (task.presenter.getView() != null) {
                task.presenter.getView().showError("请检查网络！");
            }
        }
    }

    @Override
    public void onError(int code, String msg) {
        EngineServerPresenter.getTag(task.presenter);
        if (task.presenter.getView() != null) {
            task.presenter.getView().showStepText(code, msg);
        }
    }
}
