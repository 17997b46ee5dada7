/*
 * Posted to the UI thread by QuestionLoadTask for types 3 and 4, it shows the level-keyed question
 * buckets on the presenter's view.
 */
package app.homework.presenter;

import java.util.Map;

public class ShowMapRunnable implements Runnable {
    public final QuestionLoadTask task;
    public final Map groups;

    public ShowMapRunnable(QuestionLoadTask task, Map groups) {
        this.task = task;
        this.groups = groups;
    }

    @Override
    public void run() {
        task.presenter.getView().showListenGroups(groups);
    }
}
