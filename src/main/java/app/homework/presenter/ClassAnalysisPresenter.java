/*
 * Loads homework analysis reports from HomeWorkApi and pushes them into a ClassAnalysisView. Each
 * load method checks connectivity, directly or through an Online wrapper, then starts an
 * asynchronous fetch and handles the reply in a StringCallback. The three report fetches share one
 * callback shape: onStart shows and onFinish hides the loading indicator, and onSuccess parses the
 * BaseInfo envelope, treats code "0000" as success, decodes the data field into a bean and picks
 * between a content view and showRetryView. Every view call is guarded because getView() may
 * return null by the time a callback runs.
 */
package app.homework.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.wh.teacher.homework.bean.ClassAnalysisBean;
import com.wh.teacher.homework.bean.SampleAnalysisBean;

import app.classes.api.HomeWorkApi;
import app.homework.view.ClassAnalysisView;
import app.ui.dialog.BaseActivityPresenter;
import app.util.JsonUtils;
import app.util.NetworkUtils;

import java.util.List;

/**
 * 作业分析Presenter
 */
public class ClassAnalysisPresenter extends BaseActivityPresenter<ClassAnalysisView> {

    /**
     * One HomeWorkApi per presenter, used by every load method.
     */
    private final HomeWorkApi api = new HomeWorkApi();

    public ClassAnalysisPresenter(AppCompatActivity activity) {
        super(activity);
    }

    /**
     * Fetches a shared note and passes the raw getDataStr text to showAnalysisNote without
     * decoding it into a bean. It overrides only onSuccess, so it shows no loading indicator and
     * transport errors are left to StringCallback's default handling.
     */
    public void loadAnalysisData(String finalWorkId, String tag, String devicetoken, String homeWorkId) {
        // Offline, the error goes to showLoadError and no request is made.
        if (!NetworkUtils.isNetworkAvailable()) {
            if (null != getView())
                getView().showLoadError("请检查网络！");
            return;
        }
        api.fetchShareData(getToken(), finalWorkId, tag, devicetoken, homeWorkId, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                BaseInfo baseInfo = JsonUtils.fromJson(response.body(), BaseInfo.class);
                // Any code other than "0000" is a failure, and the server's msg is shown as it is.
                String code = baseInfo.getCode();
                String msg = baseInfo.getMsg();
                if ("0000".equals(code)) {
                    String dataStr = baseInfo.getDataStr();
                    if (null != getView())
                        getView().showAnalysisNote(dataStr);
                } else {
                    if (null != getView())
                        getView().showLoadError(msg);
                }
            }
        });
    }

    /**
     * 加载班级分析报告
     *
     * @param classId
     * @param ucode
     * @param deviceToken
     */
    public void loadClassAnalysisOnline(String classId, String homeWorkId, String ucode, String deviceToken) {
        // Network gate for loadClassAnalysis; offline it warns through showWarning and sends
        // nothing.
        if (NetworkUtils.isNetworkAvailable())
            loadClassAnalysis(classId, homeWorkId, ucode, deviceToken);
        else {
            if (null != getView())
                getView().showWarning("请检查网络！");
        }
    }

    /**
     * Public and unguarded: calling it directly skips the connectivity check done by
     * loadClassAnalysisOnline.
     */
    public void loadClassAnalysis(String classId, String homeWorkId, String ucode, String deviceToken) {
        api.fetchStuStatistics(getToken(),ucode, deviceToken, classId, homeWorkId, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != getView())
                    getView().showWarning("访问错误！");
            }

            @Override
            public void onFinish() {
                // OkGo calls onFinish after either onSuccess or onError, so hiding the indicator
                // here pairs it with the showLoading in onStart on every path.
                super.onFinish();
                if (null != getView())
                    getView().hideLoading();
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (null != getView())
                    getView().showLoading();
            }

            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                BaseInfo baseInfo = JsonUtils.fromJson(body, BaseInfo.class);
                String code = baseInfo.getCode();
                String msg = baseInfo.getMsg();
                // data holds the report as a JSON string; it is decoded a second time below only
                // when the code is "0000".
                String data = baseInfo.getData();
                if ("0000".equals(code)) {
                    ClassAnalysisBean classAnalysisBean = JsonUtils.fromJson(data, ClassAnalysisBean.class);
                    if (null != getView()) {
                        List<ClassAnalysisBean.TableBean> table = classAnalysisBean.getTable();
                        // A report with a null or empty table counts as nothing to show: a decoded
                        // table of size 0 leads to showRetryView, while size 1 or more shows the
                        // whole bean.
                        if (null != table && table.size() > 0)
                            getView().showClassAnalysis(classAnalysisBean);
                        else
                            getView().showRetryView();
                    }
                } else {
                    if (null != getView())
                        getView().showWarning(msg);
                }


            }
        });
    }

    /**
     * Same gate as loadClassAnalysisOnline, but the offline and error texts go to showSubmitResult
     * instead of showWarning.
     */
    public void loadSampleAnalysisOnline(String classId, String homeWorkId, String ucode, String deviceToken) {
        if (NetworkUtils.isNetworkAvailable())
            loadSampleAnalysis(classId, homeWorkId, ucode, deviceToken);
        else {
            if (null != getView())
                getView().showSubmitResult("请检查网络！");
        }
    }

    public void loadSampleAnalysis(String classId, String homeWorkId, String ucode, String deviceToken) {
        // The question statistics reply uses the same envelope; its table is what the view lists.
        api.fetchQuestionStat(getToken(),ucode, deviceToken, classId, homeWorkId, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != getView())
                    getView().showSubmitResult("加载错误");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (null != getView())
                    getView().hideLoading();
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (null != getView())
                    getView().showLoading();
            }

            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                BaseInfo baseInfo = JsonUtils.fromJson(body, BaseInfo.class);
                String code = baseInfo.getCode();
                String msg = baseInfo.getMsg();
                String data = baseInfo.getData();
                if ("0000".equals(code)) {
                    SampleAnalysisBean analysisBean = JsonUtils.fromJson(data, SampleAnalysisBean.class);
                    if (null != getView()) {
                        List<SampleAnalysisBean.TableBean> table = analysisBean.getTable();
                        // Only the table list is passed on, not the whole bean; null or empty
                        // again falls back to showRetryView.
                        if (null != table && table.size() > 0)
                            getView().showSampleList(analysisBean.getTable());
                        else
                            getView().showRetryView();
                    }
                } else {
                    if (null != getView())
                        getView().showSubmitResult(msg);
                }
            }
        });
    }

    /**
     * 加载学生分析报告
     *
     * @param classId
     * @param ucode
     * @param deviceToken
     */
    public void loadStudentAnalysis(String classId, String homeWorkId, String ucode, String deviceToken) {
        // Checks connectivity inline instead of through an Online wrapper, returning after the
        // offline message.
        if (!NetworkUtils.isNetworkAvailable() && null != getView()) {
            getView().showAnalysisMessage("请检查网络！");
            return;
        }
        api.fetchErrorWorkReport(getToken(), ucode, deviceToken, classId, homeWorkId, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != getView())
                    getView().showAnalysisMessage("访问错误！");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (null != getView())
                    getView().hideLoading();
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (null != getView())
                    getView().showLoading();
            }

            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                BaseInfo baseInfo = JsonUtils.fromJson(body, BaseInfo.class);
                String code = baseInfo.getCode();
                String msg = baseInfo.getMsg();
                String data = baseInfo.getData();
                if ("0000".equals(code)) {
                    // The error-work report is decoded into ClassAnalysisBean as well, but here
                    // the deciding list is studentsData, not table: a reply with rows in table and
                    // none in studentsData shows the retry view.
                    ClassAnalysisBean analysisBean = JsonUtils.fromJson(data, ClassAnalysisBean.class);
                    if (null != getView()) {
                        List<ClassAnalysisBean.StudentsDataBean> studentsData = analysisBean.getStudentsData();
                        if (null != studentsData && studentsData.size() > 0)
                            getView().showStudentAnalysis(analysisBean);
                        else
                            getView().showRetryView();
                    }
                } else {
                    // Server-side failures and the offline case both end in showAnalysisMessage.
                    if (null != getView())
                        getView().showAnalysisMessage(msg);
                }
            }
        });
    }
}
