/*
 * Fetches and installs one paper. A click either opens a paper already installed or starts over:
 * the server's paper data is saved locally, then the zip is queued in OkDownload and, once it
 * lands, unzipped beside itself and marked done. The tags list gathers each tag started here so
 * pauseAllTasks can halt them together. Each view call is guarded by a getView null check, since a
 * callback may arrive after the screen is gone.
 */
package app.practice.presenter;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.utils.zip.ZipException;
import com.gardavio.eng100.ixritix.bean.QuestionInfo;
import com.gardavio.eng100.ixritix.bean.SampleInfo;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.IOUtils;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.answer.db.LocalRecordStore;
import app.config.ApiUrls;
import app.config.AppDirectories;
import app.ixritix.callback.DownloadCallback;
import app.ui.dialog.BaseActivityPresenter;
import app.util.AppUtils;
import app.util.FileUtils;
import app.util.JsonUtils;
import app.zip.UnzipThread;
import app.zip.ZipTaskInfo;
import app.zip.ZipTaskListener;
import homework.network.QuestionPaperRequest;

/**
 * Downloads one paper (sample) of a book: the paper data from /QuestionPaper/GetQuestionData/ is
 * stored locally, then its zip is downloaded to the book's Subject folder and unzipped there.
 * The task tag is user code + paper code; extra2 holds the list position, extra3 the file hash.
 * The view callbacks follow BookDownloadPresenter: onTaskStarted = download progress,
 * onTaskPaused = unzip start, onTaskAdded = unzip progress, onTaskRemoved = unzip done,
 * onTaskFinished = unzip error.
 */
public class IxriTixPresenter extends BaseActivityPresenter<DownloadCallback> {

    private final QuestionPaperRequest paperRequest = new QuestionPaperRequest();
    /**
     * Tags of tasks started here, without duplicates. Only pauseAllTasks reads and clears it.
     */
    private final List<String> tags = new ArrayList<>();

    public IxriTixPresenter(AppCompatActivity activity) {
        super(activity);
        // The thread pool belongs to the OkDownload singleton, so this limit of three parallel
        // downloads holds for every user of it, not just this presenter.
        OkDownload.getInstance().getThreadPool().setCorePoolSize(3);
        // Reloads saved tasks from the download database so getTask can find progress from earlier
        // runs before any new request is made.
        OkDownload.restore(DownloadManager.getInstance().getAll());
    }

    /**
     * The trailing separator lets a file name be appended directly, as startZipDownload does with
     * the paper code plus ".zip".
     */
    private static String subjectDir(String bookCode) {
        return AppDirectories.LISTEN_UPLOAD_PATH + File.separator + bookCode + File.separator + "Subject" + File.separator;
    }

    private String deviceToken() {
        AppCompatActivity activity = getActivity();
        return activity instanceof BaseActivity ? ((BaseActivity) activity).deviceId : "";
    }

    /**
     * A finished task whose hash still matches opens the paper; anything else downloads it again.
     */
    public void handleDownloadClick(View view, Progress progress, String userId, String listType, String bookName,
                                    SampleInfo.TableBean sample, int position, String tag) {
        // Status 7 is the value the unzip onFinish below writes and saves, so only a paper
        // installed by this presenter passes. A blank sample hash skips the comparison; a changed
        // hash falls through to a fresh download.
        if (progress != null && progress.status == 7) {
            String hash = (String) progress.extra3;
            if (TextUtils.isEmpty(sample.getFileHash()) || sample.getFileHash().equals(hash)) {
                if (getView() != null) getView().onItemClicked(view, position);
                return;
            }
        }
        // Any other state drops the old task together with its file before requesting again. A
        // null progress means no task exists yet.
        if (progress != null) {
            DownloadTask task = OkDownload.getInstance().getTask(progress.tag);
            if (task != null) task.remove(true);
        }
        requestQuestionData(view, position, progress, userId, listType, bookName, sample, deviceToken());
    }

    public void requestQuestionData(final View view, final int position, Progress progress, final String uCode, String bookType,
                                    String bookTitle, final SampleInfo.TableBean sample, String deviceToken) {
        final String tag = uCode.concat(sample.getQCode());
        paperRequest.requestQuestionData(uCode, sample.getQCode(), deviceToken, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    BaseInfo baseInfo = JsonUtils.fromJson(response.body(), BaseInfo.class);
                    // Any code other than "0000" shows the server message and resets the row
                    // through onTaskFinished with an empty ZipTaskInfo.
                    if (!"0000".equals(baseInfo.getCode())) {
                        if (getView() != null) {
                            getView().onMessage(baseInfo.getMsg());
                            getView().onTaskFinished(new ZipTaskInfo());
                        }
                        return;
                    }
                    String data = baseInfo.getData();
                    // The data member is itself JSON. It is parsed again here for the question,
                    // audio and zip URL, and saveSampleWithBook also stores it unparsed.
                    QuestionInfo info = JsonUtils.fromJson(data, QuestionInfo.class);
                    LocalRecordStore store = new LocalRecordStore(AppUtils.getAppContext());
                    // Both records are written before the zip download starts, so they exist even
                    // if the zip later fails.
                    store.saveSampleWithAudio(sample.getQCode(), uCode, bookType, sample.getBookCode(),
                            sample.getVersion(), info.getQuestionData(), info.getAudioData());
                    // the paper's title and book, as a version-1 screen keeps them (QuestionPresenter.parseQuestion)
                    store.saveSampleWithBook(sample.getQCode(), sample.getTitleAudio(), sample.getTitleText(), uCode, bookType,
                            sample.getBookCode(), bookTitle, data);
                    startZipDownload(ApiUrls.withBaseUrl(info.getDownLoadFileUrl()), sample, uCode, position, tag);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (getView() != null) getView().onTaskFinished(new ZipTaskInfo());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // A network failure only shows a message; the row is not reset as in the failure
                // paths of onSuccess.
                if (getView() != null) getView().onMessage("请检查网络");
            }
        });
    }

    public void startZipDownload(String url, SampleInfo.TableBean sample, String userId, int position, String listType,
                                 String bookName, String tag) {
        // The tag is rebuilt from userId and the paper code, the same form requestQuestionData
        // builds.
        startZipDownload(url, sample, userId, position, userId.concat(sample.getQCode()));
    }

    private void startZipDownload(String url, final SampleInfo.TableBean sample, String userId, final int position, String tag) {
        final String bookCode = sample.getBookCode();
        final String qCode = sample.getQCode();
        DownloadTask task = OkDownload.request(tag, OkGo.<File>get(url)).register(new DownloadListener(tag) {
            @Override
            public void onStart(Progress progress) {
                if (getView() != null) getView().onTaskStarted(progress);
            }

            @Override
            public void onProgress(Progress progress) {
                // Start and progress events both go to onTaskStarted, so the view gets one path
                // for download progress.
                if (getView() != null) getView().onTaskStarted(progress);
            }

            @Override
            public void onError(Progress progress) {
                if (getView() != null) getView().onError(progress);
            }

            @Override
            public void onFinish(final File file, final Progress progress) {
                try {
                    // The target folder is the zip path without its extension. For example,
                    // Subject/q7.zip unzips into Subject/q7.
                    new UnzipThread(file.getPath(), FileUtils.removeExtension(file.getPath()), true, new ZipTaskListener() {
                        @Override
                        public void onStart(ZipTaskInfo info) {
                            info.index = position;
                            sample.setZipProgress(info);
                            if (getView() != null) getView().onTaskPaused(info);
                        }

                        @Override
                        public void onProgress(ZipTaskInfo info) {
                            info.index = position;
                            if (getView() != null) getView().onTaskAdded(info);
                        }

                        @Override
                        public void onFinish(ZipTaskInfo info) {
                            // Saving status 7 to the database is what lets handleDownloadClick
                            // open the paper next time instead of downloading it again. The zip is
                            // then deleted, leaving only the folder.
                            progress.status = 7;
                            DownloadTask finished = OkDownload.getInstance().getTask(progress.tag);
                            if (finished != null) finished.updateDatabase(progress);
                            FileUtils.deleteFile(file.getPath());
                            info.index = position;
                            if (getView() != null) {
                                getView().onTaskRemoved(info);
                                getView().onFileSaved(file, progress);
                            }
                        }

                        @Override
                        public void onError(ZipTaskInfo info, ZipException e) {
                            DownloadTask failed = OkDownload.getInstance().getTask(progress.tag);
                            // Removing the task and its file means the next click starts again
                            // from the paper data request.
                            if (failed != null) failed.remove(true);
                            info.index = position;
                            if (getView() != null) getView().onTaskFinished(info);
                        }
                    }).start();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    DownloadTask failed = OkDownload.getInstance().getTask(progress.tag);
                    if (failed != null) failed.remove(true);
                }
            }

            @Override
            public void onRemove(Progress progress) {
            }
        });
        // save writes the folder, file name and extras (paper code, position, file hash) to the
        // download database. The stored extra3 is the hash handleDownloadClick compares later.
        task.folder(subjectDir(bookCode)).fileName(qCode.concat(".zip")).extra1(qCode).extra2(position).extra3(sample.getFileHash()).save();
        // Clears any earlier unzipped folder of this paper (folder + paper code) before the new
        // zip arrives.
        IOUtils.delFileOrFolder(task.progress.folder.concat(qCode));
        ZipTaskInfo info = new ZipTaskInfo();
        info.status = 160;
        info.progress = 0;
        sample.setZipProgress(info);
        if (!tags.contains(tag)) tags.add(tag);
        // A task found in status 4, 5 or 7 is restarted so it downloads again; any other status
        // starts it.
        if (task.progress.status == 4 || task.progress.status == 5 || task.progress.status == 7) {
            task.restart();
        } else {
            task.start();
        }
    }

    public void cancelDownload(Progress progress) {
        if (progress == null) return;
        DownloadTask task = OkDownload.getInstance().getTask(progress.tag);
        if (task != null) {
            task.pause();
            if (getView() != null) getView().onProgressChanged(progress);
        }
    }

    public void pauseAllTasks() {
        for (String tag : tags) {
            DownloadTask task = OkDownload.getInstance().getTask(tag);
            // Tasks in status 5 are left as they are. The list is cleared in every case, so those
            // tasks are no longer tracked here.
            if (task != null && task.progress.status != 5) {
                task.pause();
                task.unRegister(tag);
            }
        }
        tags.clear();
    }
}
