/*
 * Loads one homework's details from the server and picks the bean class for its payload by work
 * type. It also decides whether a file download has to start. The constructor sets up the shared
 * OkDownload instance and restores its saved tasks before prepareDownload looks a task up by key.
 * requestHomework is the entry point for loading: it checks the network, then loadHomework's
 * callback drives the view through showLoading, a result or a message, and hideLoading. Each view
 * call is guarded by a null check because the view may be gone when the response arrives.
 */
package app.homework.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.wh.teacher.homework.bean.HomeworkFullmarkQuestionInfo;
import com.wh.teacher.homework.bean.HomeworkListenSpeakInfo;
import com.wh.teacher.homework.bean.HomeworkBranoViaInfo;
import com.wh.teacher.homework.bean.HomeworkQuestionInfo;
import com.wh.teacher.homework.bean.HomeworkSpecialInfo;
import com.wh.teacher.homework.bean.IxriTixPayInfo;

import app.classes.api.HomeWorkApi;
import homework.network.QuestionPaperRequest;
import app.homework.view.HomeworkCommitView;
import app.ui.dialog.BaseActivityPresenter;
import app.util.JsonUtils;
import app.util.NetworkUtils;
import app.util.TextFormatUtil;

import java.util.Map;

public class HomeworkDetailPresenter extends BaseActivityPresenter<HomeworkCommitView> {
    private final HomeWorkApi model = new HomeWorkApi();
    private final QuestionPaperRequest helper = new QuestionPaperRequest();

    private HomeworkQuestionInfo questionInfo;

    public HomeworkDetailPresenter(AppCompatActivity activity) {
        super(activity);
        // Caps concurrent downloads at three on the library's shared thread pool; since this is a
        // singleton setting, each new presenter sets it again for the whole app.
        int maxDownloadTaskHandleCount = 3;
        OkDownload.getInstance().getThreadPool().setCorePoolSize(maxDownloadTaskHandleCount);//设置同时下载个数
        // Rebuilds tasks from the download records stored in the library database, so getTask in
        // prepareDownload can find downloads made before this presenter existed.
        OkDownload.restore(DownloadManager.getInstance().getAll());
    }

    private void loadHomework(String tid, String hwid, String sid) {
        // OkGo calls onStart, then onSuccess or onError, then onFinish, so the loading indicator
        // is hidden on both the success and the error path.
        model.fetchQuestionInfo(getToken(), tid, hwid, sid, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showCommitMessage("加载错误!");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {
                    getView().hideLoading();
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                // A response the library flags as unsuccessful gets the busy message and is never
                // parsed.
                if(!response.isSuccessful()){
                    if(getView() != null){
                        getView().showCommitMessage("系统繁忙，请稍后重试！");
                    }
                    return;
                }
                String json = response.body();
                // Any exception from parsing, such as malformed JSON or a missing field that
                // leaves a null, falls to the catch below and shows the busy message instead of
                // escaping the callback.
                try {
                    BaseInfo info = JsonUtils.fromJson(json, BaseInfo.class);
                    String code = info.getCode();
                    String msg = info.getMsg();
                    String data = info.getData();
                    // Only code "0000" is success; any other code shows the server's own msg text.
                    if ("0000".equals(code)) {
                        // The data field is itself a JSON object of strings: WorkType picks the
                        // bean, IsPay is passed through as is, and Data holds URL-encoded JSON
                        // that is decoded before parsing.
                        Map<String, String> map = JsonUtils.parseStringMap(data);
                        String type = map.get("WorkType");
                        String payFlag = map.get("IsPay");
                        String detail = TextFormatUtil.urlDecode(map.get("Data"));
                        if (getView() != null) {
                            // Work types map to beans as 1–2 pay or question info, 3–5 special,
                            // 6–8 HomeworkBranoViaInfo, 10 listen-speak and 11–14 full-mark; the
                            // view gets the type and pay flag with each bean so it can cast it.
                            // Unlisted types such as 9 show nothing beyond hiding the loading
                            // indicator.
                            if ("1".equals(type) || "2".equals(type)) {
                                // Only IsPay "0" parses as IxriTixPayInfo. Any other value,
                                // including a missing one, parses as HomeworkQuestionInfo.
                                if ("0".equals(payFlag)) {
                                    IxriTixPayInfo info1 = JsonUtils.fromJson(detail, IxriTixPayInfo.class);
                                    getView().showCommitResult(type, payFlag, info1);
                                } else {
                                    HomeworkQuestionInfo info1 = JsonUtils.fromJson(detail, HomeworkQuestionInfo.class);
                                    getView().showCommitResult(type, payFlag, info1);
                                }
                            } else if ("3".equals(type) || "4".equals(type) || "5".equals(type)) {
                                HomeworkSpecialInfo info1 = JsonUtils.fromJson(detail, HomeworkSpecialInfo.class);
                                getView().showCommitResult(type, payFlag, info1);
                            } else if ("6".equals(type) || "7".equals(type) || "8".equals(type)) {
                                HomeworkBranoViaInfo info1 = JsonUtils.fromJson(detail, HomeworkBranoViaInfo.class);
                                getView().showCommitResult(type, payFlag, info1);
                            } else if ("10".equals(type)) {
                                HomeworkListenSpeakInfo info1 = JsonUtils.fromJson(detail, HomeworkListenSpeakInfo.class);
                                getView().showCommitResult(type, payFlag, info1);
                            } else if ("11".equals(type) || "12".equals(type) ||"13".equals(type) || "14".equals(type)) {
                                HomeworkFullmarkQuestionInfo info1 = JsonUtils.fromJson(detail, HomeworkFullmarkQuestionInfo.class);
                                getView().showCommitResult(type, payFlag, info1);
                            } else if ("15".equals(type)) {
                                // type 15 is not shown here
                            }
                        }

                    } else {
                        if (getView() != null) {
                            getView().showCommitMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (getView() != null) {
                        getView().showCommitMessage("系统繁忙，请稍后重试！");
                    }
                }
            }
        });
    }

    /**
     * With no network it shows a message and sends no request, so neither showLoading nor
     * hideLoading is called.
     */
    public void requestHomework(String tid, String hwid, String sid) {
        if (NetworkUtils.isNetworkAvailable()) {
            loadHomework(tid, hwid, sid);
        } else {
            if (getView() != null) {
                getView().showCommitMessage("请检查网络！");
            }
        }
    }

    /**
     * Returns true when the caller should start a download. Tasks are keyed by path plus filename
     * with no separator added, so path must end in one: "/data/a/" and "b.mp3" give
     * "/data/a/b.mp3".
     */
    public boolean prepareDownload(String url, String md5, String path, String filename) {
        String key = path.concat(filename);
        DownloadTask progress = OkDownload.getInstance().getTask(key);
        if (progress != null) {
            // extra3 is read as the md5 stored with the task; the cast throws ClassCastException
            // if something other than a String was saved there.
            String md5_old = (String) progress.progress.extra3;
            // an already finished download with the same md5 needs no new download
            if (!TextUtils.isEmpty(md5_old) && (TextUtils.isEmpty(md5_old) || md5_old.equals(md5))
                    && progress.progress.status == Progress.FINISH) {
                // Reached only when the old md5 is non-empty, equals the given md5 and the task
                // status is FINISH; a null md5 argument never matches, so it always leads to a new
                // download.
                return false;
            }
            // Any other existing task, whether unfinished or finished with another md5, is removed
            // along with its downloaded file (the true argument), so the new download starts fresh
            // under the same key.
            progress.remove(true);
        }
        return true;
    }
}
