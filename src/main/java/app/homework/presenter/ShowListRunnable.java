/*
 * Posted to the UI thread by QuestionLoadTask for type 1, it shows the plain question list on the
 * presenter's view, which must still be attached.
 */
package app.homework.presenter;

import java.util.List;

public class ShowListRunnable implements Runnable {
    public final QuestionLoadTask task;
    public final List tables;

    public ShowListRunnable(QuestionLoadTask task, List tables) {
        this.task = task;
        this.tables = tables;
    }

    @Override
    public void run() {
        task.presenter.getView().showListenList(tables);
    }
}
