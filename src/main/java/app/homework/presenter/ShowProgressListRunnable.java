/*
 * Posted by QuestionLoadTask for type 2, it shows the status-marked list with the task's part,
 * name and code, which hold the presenter's part, bookName and name.
 */
package app.homework.presenter;

import java.util.List;

public class ShowProgressListRunnable implements Runnable {
    public final QuestionLoadTask task;
    public final List tables;

    public ShowProgressListRunnable(QuestionLoadTask task, List tables) {
        this.task = task;
        this.tables = tables;
    }

    @Override
    public void run() {
        task.presenter.getView().showListenItems(task.part, task.name, task.code, tables);
    }
}
