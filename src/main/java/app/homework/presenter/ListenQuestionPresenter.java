/*
 * Fetches listening question data for the teacher screens and hands it to the view as a flat list
 * or as groups. requestListenTable parses its reply inside the callback and shows the table
 * directly. requestQuestions and requestQuestionGroups only fetch. Their replies go to
 * QuestionLoadTask or parseQuestionResponse, which parse through RequestHelper and post results
 * back with runOnUiThread. In both, an integer argument chooses the result's shape: 1 is a flat
 * list, 2 is grouped by question type or marked against chosen items, and 3 and 4 are grouped by
 * level.
 */
package app.homework.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.wh.eng100.teacher.hw.R;
import com.wh.teacher.homework.bean.HomeworkBookInfo;
import com.wh.teacher.homework.bean.HomeworkBookInfo.TableBean.PartInfoBean.LevelBean;
import com.wh.teacher.homework.bean.HomeworkBookInfo.TableBean.PartInfoBean.QuestionTypeBean;
import com.wh.teacher.homework.bean.HomeworkListenQuestionInfo;

import app.classes.api.HomeWorkApi;
import app.common.util.rx.BaseObserver;
import app.common.util.rx.EmitterAction;
import app.common.util.rx.RequestHelper;
import app.homework.view.ListenQuestionView;
import app.ui.dialog.BaseActivityPresenter;
import app.util.AppUtils;
import app.util.JsonUtils;

import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListenQuestionPresenter extends BaseActivityPresenter<ListenQuestionView> {
    private final HomeWorkApi model = new HomeWorkApi();

    public ListenQuestionPresenter(AppCompatActivity activity) {
        super(activity);
    }

    public void requestListenTable(String userCode, String bookCode, String code, String type) {
        // Only this request shows and hides the loading indicator; the other two report errors but
        // never call showLoading or hideLoading.
        model.fetchQuestionListData(getToken(), userCode, bookCode, code, type, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showListenError(AppUtils.getString(R.string.NoNetWorkPrompt));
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
                BaseInfo ret = JsonUtils.fromJson(json, BaseInfo.class);
                // On "0000" the data field holds HomeworkListenQuestionInfo JSON whose table is
                // shown; any other code shows the server message through showListenError.
                if ("0000".equals(ret.getCode())) {
                    HomeworkListenQuestionInfo questionInfo = JsonUtils.fromJson(ret.getData(), HomeworkListenQuestionInfo.class);
                    if (getView() != null) {
                        getView().showListenList(questionInfo.getTable());
                    }
                } else {
                    if (getView() != null) {
                        getView().showListenError(ret.getMsg());
                    }
                }
            }
        });
    }

    /**
     * Hands parsing to QuestionLoadTask, whose constructor order matters: subject becomes the
     * task's type, bookName its name and name its code, and these later reach showListenItems in
     * that order.
     */
    private void loadQuestionsInBackground(int part, String json, String bookName, String name, int subject, List<QuestionTypeBean> types, List<LevelBean> levels, List<HomeworkListenQuestionInfo.TableBean> tableList) {
        RequestHelper.subscribeActivity(new QuestionLoadTask(this, json, subject, tableList, part, bookName, name, levels),
                new BaseObserver<String>() {
                    @Override
                    public void onNext(String response) {
                        super.onNext(response);
                    }
                }, getActivity());
    }

    /**
     * Groups the special-question reply by the mode questionType, which requestQuestionGroups
     * fills with subject.
     */
    private void parseQuestionResponse(String json, int questionType, List<QuestionTypeBean> questionTypes, List<LevelBean> questionLevels) {
        RequestHelper.subscribeActivity(new EmitterAction<String>() {
            @Override
            public void emit(ObservableEmitter<String> emitter) {
                BaseInfo ret = JsonUtils.fromJson(json, BaseInfo.class);
                // Any code other than "0000" shows nothing, and the view gets no error message.
                if (ret.getCode().equals("0000")) {
                    List<HomeworkListenQuestionInfo.TableBean> tableList = JsonUtils.fromJsonArray(ret.getDataArr(), HomeworkListenQuestionInfo.TableBean.class);
                    if (questionType == 1) {
                        // View updates from the emitter are posted to the UI thread with
                        // runOnUiThread.
                        getActivity().runOnUiThread(() -> {
                            if (getView() != null) {
                                getView().showListenList(tableList);
                            }
                        });
                    } else if (questionType == 2) {
                        // Mode 2 buckets items by question type. Buckets come only from
                        // questionTypes, so each item's question type must be one of those keys,
                        // or map.get returns null and add throws. With a null or empty
                        // questionTypes nothing is shown.
                        Map<String, List<HomeworkListenQuestionInfo.TableBean>> map = new HashMap<>();

                        // 初始化题类
                        if (questionTypes != null && questionTypes.size() > 0) {
                            for (QuestionTypeBean type : questionTypes) {
                                map.put(type.getType(), new ArrayList<>());
                            }

                            // 加入题目
                            for (HomeworkListenQuestionInfo.TableBean table : tableList) {
                                map.get(table.getQuestionType()).add(table);
                            }
                            getActivity().runOnUiThread(() -> getView().showListenGroups(map));
                        }
                    } else if (questionType == 3 || questionType == 4) {
                        // Modes 3 and 4 bucket by level the same way, keyed by questionLevels; an
                        // item whose level is not a key breaks the add, and with no levels nothing
                        // is shown. Other modes show nothing.
                        Map<String, List<HomeworkListenQuestionInfo.TableBean>> map = new HashMap<>();

                        // 初始化题类
                        if (questionLevels != null && questionLevels.size() > 0) {
                            for (LevelBean level : questionLevels) {
                                map.put(level.getLevel(), new ArrayList<>());
                            }

                            // 加入题目
                            for (HomeworkListenQuestionInfo.TableBean table : tableList) {
                                map.get(table.getLevel()).add(table);
                            }
                            getActivity().runOnUiThread(() -> getView().showListenGroups(map));
                        }
                    }
                }
            }
        }, new BaseObserver<String>() {
            @Override
            public void onNext(String response) {
                super.onNext(response);
            }
        }, getActivity());
    }

    public void requestQuestions(int part, String bookCode, int questionType, int subject, String bookName, String name, String type, List<HomeworkBookInfo.TableBean.PartInfoBean.QuestionTypeBean> questionTypes, List<HomeworkBookInfo.TableBean.PartInfoBean.LevelBean> questionLevels, String level, List<HomeworkListenQuestionInfo.TableBean> tableList) {
        // No loading indicator here; onSuccess passes the raw body on unchecked, and
        // QuestionLoadTask checks the result code later.
        model.fetchExcellentQuestionList(getToken(), bookCode, type, questionType, subject, bookName, level, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showListenError(AppUtils.getString(R.string.NoNetWorkPrompt));
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                loadQuestionsInBackground(part, json, bookName, name, subject, questionTypes, questionLevels, tableList);
            }
        });
    }

    public void requestQuestionGroups(String bookCode, int part, int subject, String subjectName, List<HomeworkBookInfo.TableBean.PartInfoBean.QuestionTypeBean> questionTypes, List<HomeworkBookInfo.TableBean.PartInfoBean.LevelBean> questionLevels, String level) {
        // subject is also the grouping mode for parseQuestionResponse, so it must be 1 to 4 for
        // anything to appear.
        model.fetchExcellentSpecial(getToken(), bookCode, subjectName, part, subject, level, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showListenError(AppUtils.getString(R.string.NoNetWorkPrompt));
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                parseQuestionResponse(response.body(), subject, questionTypes, questionLevels);
            }
        });
    }
}
