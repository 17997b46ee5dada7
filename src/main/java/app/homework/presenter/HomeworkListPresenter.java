/*
 * Serves a homework screen with four server calls: the homework list for a class, deleting one
 * homework, the teacher's books, and the teacher's classes. Each public method checks the network;
 * when offline it only reports through the view and sends nothing. Otherwise it calls a private
 * method that sends the request with getToken and a StringCallback. Every callback shows the
 * loading indicator on start, hides it on finish, treats only code "0000" as success, and decodes
 * the data string synchronously in onSuccess. itemPosition passes unchanged from the public call
 * to the view, so the view can relate the result to the row that started it.
 */
package app.homework.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.wh.teacher.homework.bean.ClassListBean;
import com.wh.teacher.homework.bean.HomeworkBean;
import com.wh.teacher.homework.bean.TeacherBookBean;

import app.classes.api.ClassApi;
import app.classes.api.HomeWorkApi;
import app.homework.view.HomeworkView;
import app.ui.dialog.BaseActivityPresenter;
import app.util.JsonUtils;
import app.util.NetworkUtils;

import java.util.List;

public class HomeworkListPresenter extends BaseActivityPresenter<HomeworkView> {

    private final ClassApi classListModel = new ClassApi();
    private final HomeWorkApi homeworkModel = new HomeWorkApi();

    public HomeworkListPresenter(AppCompatActivity activity) {
        super(activity);
    }

    /**
     * Passes the class, state and time range to fetchHomeWorkList as given, and hands the decoded
     * table together with itemPosition to showHomeworkList.
     */
    private void fetchHomeworkTable(final int itemPosition, String teacherId, String classId, int state, String startTime, String endTime) {
        homeworkModel.fetchHomeWorkList(
                getToken(),
                teacherId,
                classId,
                state,
                startTime,
                endTime,
                new StringCallback() {
                    @Override
                    public void onCacheSuccess(Response<String> response) {
                        super.onCacheSuccess(response);
                        String json = response.body();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (getView() != null) {
                            getView().showHomeworkTip("加载错误");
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
                        String json = response.body();
                        BaseInfo info = JsonUtils.fromJson(json, BaseInfo.class);
                        // A body that does not give a BaseInfo, or data that does not give a
                        // HomeworkBean, ends in the same load-error tip with no list update.
                        if (info == null) {
                            if (getView() != null) {
                                getView().showHomeworkTip("加载错误");
                            }
                            return;
                        }
                        String code = info.getCode();
                        if ("0000".equals(code)) {
                            HomeworkBean data = JsonUtils.fromJson(info.getData(), HomeworkBean.class);
                            if (data == null) {
                                if (getView() != null) {
                                    getView().showHomeworkTip("加载错误");
                                }
                                return;
                            }
                            List<HomeworkBean.TableBean> table = data.getTable();
                            if (getView() != null) {
                                // The table is handed over as decoded, even when it is empty; this
                                // presenter shows no retry view for that case.
                                getView().showHomeworkList(itemPosition, table);
                            }
                        } else {

                            String msg = info.getMsg();
                            // Server refusals on this path use showHomeworkTip, the same channel
                            // as transport errors.
                            if (getView() != null) {
                                getView().showHomeworkTip(msg);
                            }
                        }
                    }
                }
        );
    }


    /**
     * Deletes the homework identified by taskId in classId. On code "0000" the view receives
     * itemPosition through showHomeworkPosition. A server refusal goes to showHomeworkNote, while
     * a transport error uses showHomeworkTip.
     */
    private void sendRemoveHomework(final int itemPosition, String classId, String taskId, String teacherId) {
        homeworkModel.deleteWork(
                getToken(),
                classId,
                taskId,
                teacherId,
                new StringCallback() {
                    @Override
                    public void onCacheSuccess(Response<String> response) {
                        super.onCacheSuccess(response);
                        String json = response.body();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (getView() != null) {
                            getView().showHomeworkTip("请检查网络");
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
                        String json = response.body();
                        BaseInfo info = JsonUtils.fromJson(json, BaseInfo.class);
                        String code = info.getCode();
                        // Success carries no data that is read here; only the code decides the
                        // outcome.
                        if ("0000".equals(code)) {
                            if (getView() != null) {
                                getView().showHomeworkPosition(itemPosition);
                            }
                        } else {
                            String msg = info.getMsg();
                            if (getView() != null) {
                                getView().showHomeworkNote(msg);
                            }
                        }
                    }
                }
        );
    }


    /**
     * Requests the books for a teacher and class. Transport errors and server messages both go to
     * showHomeworkError, and the decoded table goes to showTeacherBooks.
     */
    private void fetchTeacherBooks(String teacherId, String classId) {
        homeworkModel.fetchTeacherBook(
                getToken(),
                teacherId,
                classId,
                new StringCallback() {
                    @Override
                    public void onCacheSuccess(Response<String> response) {
                        super.onCacheSuccess(response);
                        String json = response.body();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (getView() != null) {
                            getView().showHomeworkError("请检查网络");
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
                        String json = response.body();
                        BaseInfo info = JsonUtils.fromJson(json, BaseInfo.class);
                        String code = info.getCode();
                        if ("0000".equals(code)) {
                            TeacherBookBean bookBean = JsonUtils.fromJson(info.getData(), TeacherBookBean.class);
                            List<TeacherBookBean.TableBean> table = bookBean.getTable();
                            if (getView() != null) {
                                getView().showTeacherBooks(table);
                            }
                        } else {
                            String msg = info.getMsg();
                            if (getView() != null) {
                                getView().showHomeworkError(msg);
                            }
                        }
                    }
                }
        );
    }


    /**
     * Sends the same class request as ClassListPagePresenter's remote fetch, but with no
     * preference cache. The table goes straight to showHomeworkClasses, and both errors and server
     * messages go to showHomeworkMessage.
     */
    private void fetchClassList(String teacherId, String subjectId) {
        classListModel.getTeacherClass(
                getToken(),
                teacherId,
                subjectId,
                new StringCallback() {
                    @Override
                    public void onCacheSuccess(Response<String> response) {
                        super.onCacheSuccess(response);
                        String json = response.body();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (getView() != null) {
                            getView().showHomeworkMessage("请检查网络");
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
                        String json = response.body();
                        BaseInfo info = JsonUtils.fromJson(json, BaseInfo.class);
                        String code = info.getCode();
                        if ("0000".equals(code)) {
                            ClassListBean data = JsonUtils.fromJson(info.getData(), ClassListBean.class);
                            List<ClassListBean.TableBean> table = data.getTable();
                            if (getView() != null) {
                                getView().showHomeworkClasses(table);
                            }
                        } else {
                            String msg = info.getMsg();
                            if (getView() != null) {
                                getView().showHomeworkMessage(msg);
                            }
                        }

                    }
                }
        );
    }


    /**
     * The offline prompt goes to showHomeworkMessage, while failures of the request itself use
     * showHomeworkTip.
     */
    public void loadHomework(
            final int itemPosition,
            final String teacherId,
            final String classId,
            final int state,
            final String startTime,
            final String endTime
    ) {
        if (NetworkUtils.isNetworkAvailable()) {
            fetchHomeworkTable(itemPosition, teacherId, classId, state, startTime, endTime);
        } else if (getView() != null) {
            getView().showHomeworkMessage("请检查网络！");
        }
    }


    /**
     * The offline prompt uses showHomeworkMessage, not the showHomeworkTip or showHomeworkNote
     * used by the delete request's own callbacks.
     */
    public void removeHomework(int itemPosition, String classId, String taskId, String teacherId) {
        if (NetworkUtils.isNetworkAvailable()) {
            sendRemoveHomework(itemPosition, classId, taskId, teacherId);
        } else if (getView() != null) {
            getView().showHomeworkMessage("请检查网络！");
        }
    }

    /**
     * The offline prompt uses showHomeworkError, the same channel as the book request's own
     * errors.
     */
    public void loadTeacherBooks(final String teacherId, final String classId) {
        if (NetworkUtils.isNetworkAvailable()) {
            fetchTeacherBooks(teacherId, classId);
        } else if (getView() != null) {
            getView().showHomeworkError("请检查网络！");
        }
    }

    /**
     * The offline prompt uses showHomeworkMessage, the channel shared with loadHomework,
     * removeHomework and the class request's errors.
     */
    public void loadClassList(final String teacherId, final String subjectId) {
        if (NetworkUtils.isNetworkAvailable()) {
            fetchClassList(teacherId, subjectId);
        } else if (getView() != null) {
            getView().showHomeworkMessage("请检查网络！");
        }
    }
}
