/*
 * Callbacks for a plan download flow: URL list loaded, download start with path, name and time,
 * finish, error and messages.
 */
package app.word.ui.view;

import app.mvp.view.View2;

public interface PlanView extends View2 {

    void onUrlListLoaded();

    void onDownloadStart(String path, String name, int time);

    void onDownloadFinish();

    void showMessage(String message);

    void onDownloadError();
}
