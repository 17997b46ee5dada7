package app.word.ui.view;

import app.mvp.view.View2;

/**
 * Receives audio version check results from AudioVersionPresenter.
 */
public interface DownloadProgressView extends View2 {
    void showDownloadError();

    /**
     * isDownload is true only when a newer download has already finished.
     */
    void showDownloadState(String version, String localVersion, String downloadUrl,boolean isDownload, int status);
}
