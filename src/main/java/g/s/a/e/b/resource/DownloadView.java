/*
 * Download callbacks, each given the download's Progress, for start, update, error, and finish
 * with the resulting file.
 */
package g.s.a.e.b.resource;

import com.lzy.okgo.model.Progress;

import java.io.File;

import app.mvp.view.View2;

public interface DownloadView extends View2 {
    void onDownloadUpdate(Progress progress);

    void onStart(Progress progress);

    void onError(Progress progress);

    void onDownloadFinished(File f, Progress progress);
}
