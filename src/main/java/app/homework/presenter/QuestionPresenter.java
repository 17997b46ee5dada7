/*
 * Supplies a question picker with three lists, all fetched through HomeWorkApi and shown on a
 * QuestionView: question tabs for a tab type, modules within a question type, and a list of
 * questions bounded by start and end rows. Each public request method checks connectivity and
 * sends a fixed prompt when offline; otherwise its private loader sends the token and arguments.
 * Every callback parses the outer BaseInfo, decodes the data string into the matching bean on a
 * "0000" code and passes that bean's table to the view, and otherwise shows the server message.
 * Each request shows loading when it starts and hides it when it finishes.
 */
package app.homework.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.wh.teacher.homework.bean.ModuleBean;
import com.wh.teacher.homework.bean.QuestionBean;
import com.wh.teacher.homework.bean.QuestionTabs;

import app.classes.api.HomeWorkApi;
import app.ui.dialog.BaseActivityPresenter;
import app.homework.view.QuestionView;
import app.util.JsonUtils;
import app.util.NetworkUtils;

import java.util.List;

public class QuestionPresenter extends BaseActivityPresenter<QuestionView> {

    /**
     * Created once in the constructor and shared by all three loaders.
     */
    private final HomeWorkApi model;

    /**
     * tabType travels as an int alongside the class and stage ids. Tab failures, coded or network,
     * go to showQuestionWarning.
     */
    private void loadQuestionTabs(int tabType, String classId, String workstageId) {
        model.fetchWorkType(getToken(), tabType, classId, workstageId, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                BaseInfo baseInfo = JsonUtils.fromJson(response.body(), BaseInfo.class);
                String code = baseInfo.getCode();
                String msg = baseInfo.getMsg();
                // data is read before the code check but decoded only when the code is "0000".
                String data = baseInfo.getData();
                if ("0000".equals(code)) {
                    QuestionTabs questionTabs = JsonUtils.fromJson(data, QuestionTabs.class);
                    List<QuestionTabs.TableBean> table = questionTabs.getTable();
                    if (getView() != null) {
                        getView().showQuestionTabs(table);
                    }
                } else {
                    if (getView() != null) {
                        getView().showQuestionWarning(msg);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showQuestionWarning("网络加载异常");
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
     * startRow and endRow are forwarded unchanged as strings; this method does no range check on
     * them.
     */
    private void loadQuestions(String workStage, String available, String studentId, String questionType,
                               String questionModule, String startRow, String endRow) {
        model.fetchQuestionList(getToken(), workStage, available, studentId, questionType, questionModule, startRow, endRow, new
                StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        BaseInfo baseInfo = JsonUtils.fromJson(response.body(), BaseInfo.class);
                        String code = baseInfo.getCode();
                        String msg = baseInfo.getMsg();
                        String data = baseInfo.getData();
                        if ("0000".equals(code)) {
                            QuestionBean questionBean = JsonUtils.fromJson(data, QuestionBean.class);
                            List<QuestionBean.TableBean> table = questionBean.getTable();
                            if (getView() != null) {
                                getView().showQuestions(table);
                            }
                        } else {
                            if (getView() != null) {
                                // Question-list failures go to showQuestionError, a channel
                                // separate from those of the tabs and modules.
                                getView().showQuestionError(msg);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (getView() != null) {
                            getView().showQuestionError("网络加载异常");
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
     * Takes the same arguments as loadQuestionTabs plus questionType. Its failures, coded or
     * network, go to showQuestionNote.
     */
    private void loadModules(int tabType, String classId, String workstageId, String questionType) {
        model.fetchWorkModule(getToken(), tabType, classId, workstageId, questionType, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                BaseInfo baseInfo = JsonUtils.fromJson(response.body(), BaseInfo.class);
                String code = baseInfo.getCode();
                String msg = baseInfo.getMsg();
                String data = baseInfo.getData();
                if ("0000".equals(code)) {
                    ModuleBean moduleBean = JsonUtils.fromJson(data, ModuleBean.class);
                    List<ModuleBean.TableBean> table = moduleBean.getTable();
                    if (getView() != null) {
                        getView().showModules(table);
                    }
                } else {
                    if (getView() != null) {
                        getView().showQuestionNote(msg);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showQuestionNote("网络加载异常");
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
     * The offline prompt goes to showQuestionWarning, matching loadQuestionTabs' error channel.
     */
    public void requestQuestionTabs(int tabType, String classId, String workstageId) {
        if (NetworkUtils.isNetworkAvailable()) {
            loadQuestionTabs(tabType, classId, workstageId);
        } else {
            if (getView() != null) {
                getView().showQuestionWarning("请检查网络！");
            }
        }
    }

    /**
     * When offline, this prompt goes to showQuestionNote, not showQuestionError. It therefore
     * shares a channel with the module list rather than with loadQuestions' own errors.
     */
    public void requestQuestions(String workStage, String available, String studentId, String questionType, String
            questionModule, String startRow, String endRow) {
        if (NetworkUtils.isNetworkAvailable()) {
            loadQuestions(workStage, available, studentId, questionType, questionModule, startRow, endRow);
        } else {
            if (getView() != null) {
                getView().showQuestionNote("请检查网络！");
            }
        }
    }

    /**
     * The offline prompt goes to showQuestionNote, the channel loadModules uses for its errors.
     */
    public void requestModules(int tabType, String classId, String workstageId, String questionType) {
        if (NetworkUtils.isNetworkAvailable()) {
            loadModules(tabType, classId, workstageId, questionType);
        } else {
            if (getView() != null) {
                getView().showQuestionNote("请检查网络！");
            }
        }
    }

    public QuestionPresenter(AppCompatActivity activity) {
        super(activity);
        this.model = new HomeWorkApi();
    }
}
