/*
 * Fetches a list of file URLs for a user and plan, then downloads those files one at a time
 * through OkDownload and reports start, finish and error to the PlanView. fetchUrlList stores the
 * list in urlList and starts the first file. Each finished or 404 file advances downloadIndex and
 * starts the next from inside the listener, so only one task runs at a time. downloadIndex,
 * urlList, downloadTask and retryCount are shared between the request callback and the download
 * listeners. A separate unzip step extracts a zip into the user's data folder and deletes the zip
 * once extraction succeeds.
 */
package app.download.service;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonArray;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.utils.zip.ZipException;
import com.gardavio.eng100.word.bean.UrlData;

import app.ui.dialog.BaseActivityPresenter;
import app.util.FileUtils;
import app.util.JsonUtils;
import app.util.NetworkUtils;
import app.zip.UnzipThread;
import app.zip.ZipTaskInfo;
import app.zip.ZipTaskListener;
import app.word.constant.WordPaths;
import app.network.request2.UserFileRequest;
import app.word.ui.view.PlanView;

import java.io.File;
import java.util.List;

public class DownloadPresenter extends BaseActivityPresenter<PlanView> {

    /**
     * Every file's task is created under this one tag, which is why the finished task is removed
     * before the next one is requested.
     */
    private String downloadTag = "com.gardavio.eng100.word_downloadAsyncTag";
    private List<UrlData> urlList;
    /**
     * Position in urlList of the file being downloaded; download does not reset it, so it starts
     * at 0 only on a fresh presenter.
     */
    private int downloadIndex = 0;
    /**
     * Holds the task for the current file only; each call to downloadFile replaces it.
     */
    private DownloadTask downloadTask;
    private final UserFileRequest api;

    public DownloadPresenter(AppCompatActivity activity) {
        super(activity);
        api = new UserFileRequest();
    }

    /**
     * Connectivity is checked first; without a network nothing is requested and the view only gets
     * the network message.
     */
    public void download(final String uCode, String planCode) {
        if (NetworkUtils.isNetworkAvailable()) {
            fetchUrlList(uCode, planCode);
        } else {
            if (getView() != null) {
                getView().showMessage("请检查网络！");
            }
        }
    }

    /**
     * Attempt counter for the current file. Restarts are allowed while it is below 3, so a failing
     * file gets at most two restarts; a successful file resets it to 1.
     */
    public int retryCount = 1;

    private void downloadFile(final String uCode, final UrlData urlData) {
        String url = urlData.getUrl();
        GetRequest request = OkGo.<File>get(urlData.getUrl());
        String fileName = FileUtils.getFileNameFromUrl(urlData.getUrl());
        String filePath = WordPaths.getFilePath(uCode, fileName);
        File fileZipPath = new File(filePath);
        // The file is saved in the folder of the path WordPaths builds for this user and file
        // name, keeping the name taken from the URL.
        downloadTask = OkDownload.request(downloadTag, request)
                .folder(fileZipPath.getParent())
                .fileName(fileName)
                .save()
                .register(new DownloadListener(downloadTag) {
                    @Override
                    public void onStart(Progress progress) {
                        if (getView() != null) {
                            // The percentage is files started so far over the list size, using
                            // integer division; the first of three files reports 1 * 100 / 3 = 33.
                            getView().onDownloadStart(progress.fileName, urlData.getDescript(), (downloadIndex + 1) * 100 / urlList.size());
                        }
                    }

                    @Override
                    public void onProgress(Progress progress) {

                    }

                    @Override
                    public void onFinish(File file, Progress progress) {
                        retryCount = 1;
                        // The finished task is removed before moving on, so the next request under
                        // the same tag starts from a new task.
                        downloadTask.remove();
                        downloadIndex++;
                        if (downloadIndex < urlList.size()) {
                            downloadFile(uCode, urlList.get(downloadIndex));
                        } else {
                            if (getView() != null) {
                                getView().onDownloadFinish();
                            }
                        }
                    }

                    @Override
                    public void onError(Progress progress) {
                        // A 404 is handled like a finished file: the list moves on instead of
                        // retrying.
                        if (progress.responseCode == 404) {
                            downloadTask.remove();
                            downloadIndex++;
                            if (downloadIndex < urlList.size()) {
                                downloadFile(uCode, urlList.get(downloadIndex));
                            } else {
                                if (getView() != null) {
                                    getView().onDownloadFinish();
                                }
                            }
                        } else {
                            if (retryCount <3) {
                                retryCount++;
                                downloadTask.restart();
                            } else {
                                if (getView() != null) {
                                    getView().showMessage("请检查网络！");
                                }
                            }
                        }
                        // This runs after both branches, so the view hears of every error,
                        // including a skipped 404 and a restart still in progress.
                        if (getView() != null) {
                            getView().onDownloadError();
                        }
                    }

                    @Override
                    public void onRemove(Progress progress) {

                    }
                });
        downloadTask.start();
    }

    private void fetchUrlList(final String uCode, String planCode) {
        api.downloadUserFile(uCode, planCode, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                BaseInfo baseInfo = JsonUtils.fromJson(response.body(), BaseInfo.class);
                String code = baseInfo.getCode();
                // Only code "0000" starts downloads; "0001" is reported as finished with nothing
                // to fetch, and any other code shows the server's message.
                if ("0000".equals(code)) {
                    JsonArray dataArr = baseInfo.getDataArr();
                    urlList = JsonUtils.fromJsonArray(dataArr, UrlData.class);
                    if (urlList != null && urlList.size() > 0) {
                        // Starts at the current downloadIndex; the rest of the list is driven by
                        // the listener callbacks.
                        UrlData urlData = urlList.get(downloadIndex);
                        downloadFile(uCode, urlData);
                    } else {
                        if (getView() != null) {
                            getView().onDownloadFinish();
                        }
                    }
                    // This runs after the first download starts or after an empty list is reported
                    // finished, so the view can see onDownloadFinish before onUrlListLoaded.
                    if (getView() != null) {
                        getView().onUrlListLoaded();
                    }
                } else if ("0001".equals(code)) {
                    if (getView() != null) {
                        getView().onDownloadFinish();
                    }

                } else if (getView() != null) {
                    getView().showMessage(baseInfo.getMsg());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showMessage("请检查网络！");
                }
            }
        });
    }

    private void unzipPackage(final String uCode, final String zipFilePath) {
        // The destination is wordDir, then uCode, then dataDir, each joined with the platform
        // separator.
        File destDir = new File(WordPaths.wordDir.concat(File.separator).concat(uCode).concat(File.separator).concat(WordPaths.dataDir).concat(File.separator));
        UnzipThread unzipThread = new UnzipThread(zipFilePath, destDir.getPath(), false, new ZipTaskListener() {
            @Override
            public void onStart(ZipTaskInfo task) {
            }

            @Override
            public void onProgress(ZipTaskInfo task) {
            }

            @Override
            public void onFinish(ZipTaskInfo task) {
                // The zip is deleted only after extraction finishes; on error it stays in place
                // and the view gets onDownloadError.
                downloadTask.remove(true);
                FileUtils.deleteFile(zipFilePath);
                if (getView() != null) {
                    getView().onDownloadFinish();
                }
            }

            @Override
            public void onError(ZipTaskInfo task, ZipException e) {
                if (getView() != null) {
                    getView().onDownloadError();
                }
            }
        });
        unzipThread.start();
    }
}
