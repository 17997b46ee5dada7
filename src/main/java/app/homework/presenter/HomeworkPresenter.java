/*
 * Backs the class list screen with three requests, all reported to a ClassListView. The teacher's
 * classes for a date and class type come through ClassApi. Homework data for an item, and
 * submitted homework results, go through HomeWorkApi. Each request method checks connectivity
 * first and sends a fixed prompt when offline. Otherwise the private loader sends the token and
 * arguments, and its callback shows loading, routes the "0000" outcome to one view method and
 * other codes or network errors to another, and hides loading when done.
 */
package app.homework.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.wh.teacher.homework.bean.ClassListBean;
import com.wh.teacher.homework.bean.HomeworkReturnData;

import app.classes.api.ClassApi;
import app.classes.api.HomeWorkApi;
import app.ui.dialog.BaseActivityPresenter;
import app.homework.view.ClassListView;
import app.util.JsonUtils;
import app.util.NetworkUtils;

import java.util.List;

public class HomeworkPresenter extends BaseActivityPresenter<ClassListView> {

    /**
     * Used only by loadClassList; homeworkModel serves the other two requests.
     */
    private ClassApi classListModel;
    private final HomeWorkApi homeworkModel;

    /**
     * On "0000" the data string is decoded into HomeworkReturnData for showReturnData. Any other
     * code sends the server message to showListError.
     */
    private void loadHomework(String itemName, String workStage, String sdate, String stype) {
        homeworkModel.fetchDuplicateWork(getToken(), itemName, workStage, sdate, stype, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                BaseInfo baseInfo = JsonUtils.fromJson(response.body(), BaseInfo.class);
                String msg = baseInfo.getMsg();
                String code = baseInfo.getCode();
                if ("0000".equals(code)) {
                    HomeworkReturnData homeworkReturnData =
                            JsonUtils.fromJson(baseInfo.getData(), HomeworkReturnData.class);
                    if (getView() != null) {
                        getView().showReturnData(homeworkReturnData);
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
                    getView().showListError("网络错误！");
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
        });
    }

    /**
     * Submits values, types and status for one class and date through saveWork. On "0000" the
     * reply's dataStr, not its data, is passed with the message to showListMessage.
     */
    private void loadHomeworkResult(String itemName, String workStage, String sdate, String classId,
                                    String values, String types, String status) {
        homeworkModel.saveWork(getToken(), itemName, workStage, sdate, classId, values, types, status, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                BaseInfo baseInfo = JsonUtils.fromJson(response.body(), BaseInfo.class);
                // This local shadows the values parameter, so from here on values is the server's
                // dataStr rather than the submitted string.
                String values = baseInfo.getDataStr();
                String dmsg = baseInfo.getMsg();
                String code = baseInfo.getCode();
                if ("0000".equals(code)) {
                    if (getView() != null) {
                        getView().showListMessage(dmsg, values);
                    }
                } else {
                    // Both coded failures and network errors of this request go to showListNote.
                    if (getView() != null) {
                        getView().showListNote(dmsg);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showListNote("网络错误！");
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
        });
    }

    /**
     * Also public: calling it directly skips the connectivity check in requestClassList. The table
     * is passed to the view as returned, with no empty check.
     */
    public void loadClassList(String sdate, String classType) {
        classListModel.getTeacherClass(getToken(), sdate, classType, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                BaseInfo baseInfo = JsonUtils.fromJson(response.body(), BaseInfo.class);
                String code = baseInfo.getCode();
                String msg = baseInfo.getMsg();
                if ("0000".equals(code)) {
                    ClassListBean classListInfo = JsonUtils.fromJson(baseInfo.getData(), ClassListBean.class);
                    List<ClassListBean.TableBean> table = classListInfo.getTable();
                    if (getView() != null) {
                        getView().showClassListItems(table);
                    }
                } else {
                    if (getView() != null) {
                        getView().showListWarning(msg);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showListWarning("网络错误！");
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
        });
    }

    /**
     * startDate is forwarded as the sdate argument of loadClassList.
     */
    public void requestClassList(String startDate, String classType) {
        if (NetworkUtils.isNetworkAvailable()) {
            loadClassList(startDate, classType);
        } else {
            if (getView() != null) {
                getView().showListWarning("请检查网络！");
            }
        }
    }

    /**
     * The offline prompt uses showListNote, the same channel loadHomeworkResult uses for its
     * errors.
     */
    public void requestHomeworkResultPublic(String itemName, String workStage, String sdate, String classId, String values, String types, String status) {
        if (NetworkUtils.isNetworkAvailable()) {
            loadHomeworkResult(itemName, workStage, sdate, classId, values, types, status);
        } else {
            if (getView() != null) {
                getView().showListNote("请检查网络！");
            }
        }
    }

    /**
     * The offline prompt goes to showListError, matching loadHomework's error channel.
     */
    public void requestHomework(String itemName, String workStage, String sdate, String stype) {
        if (NetworkUtils.isNetworkAvailable()) {
            loadHomework(itemName, workStage, sdate, stype);
        } else {
            if (getView() != null) {
                getView().showListError("请检查网络！");
            }
        }
    }

    public HomeworkPresenter(AppCompatActivity activity) {
        super(activity);
        this.classListModel = new ClassApi();
        this.homeworkModel = new HomeWorkApi();
    }
}
