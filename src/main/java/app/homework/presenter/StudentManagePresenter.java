/*
 * Loads a class's student list and submits per-student changes through ClassApi, and reports the
 * results to a StudentManageView. Both public methods check the network first; when it is down
 * they show a fixed error and make no request. Each request callback shows loading in onStart and
 * hides it in onFinish, parses the body into BaseInfo, and treats code "0000" as success. Any
 * other code shows the server msg, and a transport error shows a fixed message. getToken() from
 * the base presenter is passed as the first argument of both ClassApi calls.
 */
package app.homework.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.wh.teacher.homework.bean.StudentManageBean;

import app.classes.api.ClassApi;
import app.homework.view.StudentManageView;
import app.ui.dialog.BaseActivityPresenter;
import app.util.JsonUtils;
import app.util.NetworkUtils;

import java.util.List;

public class StudentManagePresenter extends BaseActivityPresenter<StudentManageView> {

    private final ClassApi model;

    public StudentManagePresenter(AppCompatActivity activity) {
        super(activity);
        model = new ClassApi();
    }

    /**
     * position is not sent to the server; it is kept only so it can be reported back to the view
     * when the kickOut request succeeds.
     */
    public void submitStudentRecord(final int position, String token, String id, String cmd, String data) {
        if (NetworkUtils.isNetworkAvailable()) {
            sendStudentRecord(position, token, id, cmd, data);
        } else {
            if (getView() != null) {
                getView().showListError("请检查网络！");
            }
        }
    }

    /**
     * The parameters map onto fetchStudentList as tokStr to token, schoolYearStr to id and
     * classNumber to cmd.
     */
    public void loadStudentList(String tokStr, String schoolYearStr, String classNumber) {
        if (NetworkUtils.isNetworkAvailable()) {
            fetchStudentList(tokStr, schoolYearStr, classNumber);
        } else {
            if (getView() != null) {
                getView().showListError("请检查网络！");
            }
        }
    }

    private void sendStudentRecord(final int position, String token, String id, String cmd, String data) {
        // kickOut receives data before cmd, which swaps their order relative to this method's
        // parameters.
        model.kickOut(getToken(), token, id, data, cmd, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                BaseInfo baseInfo = JsonUtils.fromJson(response.body(), BaseInfo.class);
                String code = baseInfo.getCode();
                baseInfo.getData();
                String msg = baseInfo.getMsg();
                if ("0000".equals(code)) {
                    if (getView() != null) {
                        // On success the view receives the caller's original position, not
                        // anything parsed from the response.
                        getView().showStudentPosition(position);
                    }
                } else {
                    if (getView() != null) {
                        getView().showListError(msg);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showListError("加载失败！");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {
                    getView().hideLoading();
                }
            }
        });
    }

    /**
     * 列出该班的学生
     */
    private void fetchStudentList(String token, String id, String cmd) {
        // getUsers receives cmd before id, so the class number is passed ahead of the school year.
        model.getUsers(getToken(), token, cmd, id, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                BaseInfo baseInfo = JsonUtils.fromJson(response.body(), BaseInfo.class);
                String code = baseInfo.getCode();
                String data = baseInfo.getData();
                String msg = baseInfo.getMsg();
                if ("0000".equals(code)) {
                    // The data string is parsed a second time into StudentManageBean. A null or
                    // empty table calls showRetryView instead of showList, so a successful
                    // response with zero rows never reaches showList.
                    StudentManageBean studentManageBean = JsonUtils.fromJson(data, StudentManageBean.class);
                    List<StudentManageBean.TableBean> table = studentManageBean.getTable();
                    if (table == null || table.size() == 0) {
                        if (getView() != null) {
                            getView().showRetryView();
                        }
                    } else {
                        if (getView() != null) {
                            getView().showList(table);
                        }
                    }
                } else {
                    if (getView() != null) {
                        getView().showListError(msg);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showListError("加载失败！");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {
                    // Runs after either outcome, so loading is hidden once per request.
                    getView().hideLoading();
                }
            }
        });
    }

}
