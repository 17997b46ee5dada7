/*
 * Receives the engine's outcome for one RuleSubmitTask. A result is shown on the presenter's view,
 * then uploaded through uploadAnswer with the task's token, question code, part and session. An
 * empty result is uploaded as not spoken, with an empty sentence. An error only sets the view's
 * step text.
 */
package app.talk.presenter;

import android.text.TextUtils;

import java.util.Map;

import app.branovia.config.EngineManager;

public class SubmitCallback implements EngineManager.EngineCallback {

    public final RuleSubmitTask task;

    public SubmitCallback(RuleSubmitTask task) {
        this.task = task;
    }

    @Override
    public void onResult(int code, String result, String resultJson, Map<String, String> answers) {
        String tag1 = OralPresenter.getTag(task.presenter);

        if (task.presenter.getView() != null) {
            task.presenter.getView().showAnswer(code, result, resultJson, answers);
        }

        if (TextUtils.isEmpty(result)) {
            task.presenter.uploadAnswer(false, "", task.token, task.questionCode, task.partType, resultJson, answers, task.sessionId);
        } else {
            task.presenter.uploadAnswer(true, result, task.token, task.questionCode, task.partType, resultJson, answers, task.sessionId);
        }
    }

    @Override
    public void onError(int code, String message) {
        String tag = OralPresenter.getTag(task.presenter);
        String log = code + ":" + message;
        if (task.presenter.getView() != null) {
            task.presenter.getView().setStepText(code, message);
        }
    }
}
