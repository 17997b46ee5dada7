/*
 * Loads three kinds of homework answer statistics for a view: a class summary (full mark, average,
 * class size, finished count), a per-question-type table and a per-student table. Each public load
 * method checks the network first and only then calls its fetch method. The fetch method sends an
 * AnswerStatApi request with the token from getToken and a StringCallback that shows the loading
 * indicator on start and hides it on finish. The summary is parsed inside the callback, while the
 * two tables go to parse methods that decode on an RxJava io thread and report on the main thread.
 * Only code "0000" counts as success; any other code shows the server's own message.
 */
package app.homework.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.wh.teacher.homework.bean.SampleAnalysisBean;
import com.wh.teacher.homework.bean.StuAnalysisBean;

import app.classes.api.AnswerStatApi;
import app.homework.view.SampleAnalysisView;
import app.ui.dialog.BaseActivityPresenter;
import app.util.JsonUtils;
import app.util.NetworkUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Map;
import io.reactivex.schedulers.Schedulers;

public class AnalysisPresenter extends BaseActivityPresenter<SampleAnalysisView> {

    /**
     * Shared by all three fetch methods; each call supplies its own callback, so this object
     * carries no per-request state.
     */
    private final AnswerStatApi analysisModel = new AnswerStatApi();


    public AnalysisPresenter(AppCompatActivity activity) {
        super(activity);
    }


    /**
     * When offline, nothing is sent and the prompt goes through showSampleMessage, the same
     * channel the summary request uses for its errors.
     */
    public void loadStatistics(String homeworkId, String teacherId, String bookId, String classId, String unitId) {
        if (NetworkUtils.isNetworkAvailable()) {
            fetchStatistics(homeworkId, teacherId, bookId, classId, unitId);
        } else if (getView() != null) {
            getView().showSampleMessage("请检查网络！");
        }
    }


    /**
     * The offline prompt goes to showSampleNote, the channel that fetchSampleAnalysis and
     * parseSampleAnalysis also use for their messages.
     */
    public void loadSampleAnalysis(String homeworkId, String teacherId, String bookId, String classId) {
        if (NetworkUtils.isNetworkAvailable()) {
            fetchSampleAnalysis(homeworkId, teacherId, bookId, classId);
        } else {
            getView().showSampleNote("请检查网络");
        }
    }


    /**
     * The offline prompt uses showSampleError, the same method the student-table path uses for
     * transport, parse and server errors.
     */
    public void loadStuAnalysis(String homeworkId, String teacherId, String bookId, String classId) {
        if (NetworkUtils.isNetworkAvailable()) {
            fetchStuAnalysis(homeworkId, teacherId, bookId, classId);
        } else {
            getView().showSampleError("请检查网络");
        }
    }


    /**
     * Unlike the other two fetch methods this one is public, so a caller can send the request
     * without the network check in loadStatistics. The arguments go to fetchClassStat in the order
     * book, class, unit, homework, teacher, which differs from this method's parameter order, so
     * both must be changed together.
     */
    public void fetchStatistics(String homeworkId, String teacherId, String bookId, String classId, String unitId) {
        analysisModel.fetchClassStat(getToken(),
                bookId,
                classId,
                unitId,
                homeworkId,
                teacherId,
                new StringCallback() {
                    // After a transport failure, OkGo still calls onFinish, which hides the
                    // loading indicator.
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (getView() != null) {
                            getView().showSampleMessage("访问错误！");
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (getView() != null) {
                            getView().hideLoading();
                        }
                    }

                    // Paired with onFinish so that each request shows the indicator once and hides
                    // it once.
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
                        // If the body does not parse into a BaseInfo, the method stops here before
                        // it reads code, msg or data.
                        if (info == null) {
                            if (getView() != null) {
                                getView().showSampleMessage("Json解析出错");
                            }
                            return;
                        }
                        String code = info.getCode();
                        String msg = info.getMsg();
                        String data = info.getData();
                        if ("0000".equals(code)) {
                            //接收数据：总分、平均分、班级人数、完成人数
                            Map<String, String> valueMap = TextUtils.isEmpty(data) ? null : JsonUtils.parseStringMap(data);
                            // An empty data string skips parsing and is treated like an
                            // unparseable one, so both end in the same parse-error message.
                            if (valueMap == null) {
                                if (getView() != null) {
                                    getView().showSampleMessage("Json解析出错");
                                }
                                return;
                            }
                            // Values are passed on as strings, exactly as the map holds them; a
                            // key missing from the map reaches showSampleSummary as null.
                            String total = valueMap.get("FullMark");
                            String avg = valueMap.get("AVGMark");
                            String classCount = valueMap.get("StudentCount");
                            String finishCount = valueMap.get("AnsweredCount");
                            if (getView() != null) {
                                getView().showSampleSummary(total, avg, classCount, finishCount);
                            }
                        } else {
                            // Any code other than "0000" shows the server's own msg text instead
                            // of a summary.
                            if (getView() != null) {
                                getView().showSampleMessage(msg);
                            }
                        }
                    }
                });
    }


    /**
     * Requests the per-question-type table. The arguments go in the order homework, teacher, book,
     * class. The body is decoded off the main thread by parseSampleAnalysis, and every message on
     * this path uses showSampleNote.
     */
    private void fetchSampleAnalysis(String homeworkId, String teacherId, String bookId, String classId) {
        analysisModel.fetchQuestionStatByType(
                getToken(),
                homeworkId,
                teacherId,
                bookId,
                classId,
                new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (getView() != null) {
                            getView().showSampleNote("访问错误");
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

                    // There is no view check here, because parseSampleAnalysis checks getView
                    // itself when its results arrive.
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();

                        parseSampleAnalysis(json);

                    }
                }
        );
    }


    /**
     * Follows the same flow as fetchSampleAnalysis but for the per-student table. A transport
     * error shows the check-network prompt rather than an access-error message.
     */
    private void fetchStuAnalysis(String homeworkId, String teacherId, String bookId, String classId) {
        analysisModel.fetchStuStat(
                getToken(),
                homeworkId,
                teacherId,
                bookId,
                classId,
                new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (getView() != null) {
                            getView().showSampleError("请检查网络");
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
                        parseStuAnalysis(json);
                    }
                }
        );
    }

    /**
     * Decodes on Schedulers.io and delivers on the Android main thread. The emitter signals
     * exactly one of three outcomes: onNext with the table when the code is "0000", onComplete
     * when the code is anything else (with the server message left in errString), or onError for
     * any exception thrown while decoding.
     */
    private void parseSampleAnalysis(String json) {
        // Created per call and written on the io thread before onComplete is emitted; the observer
        // reads it on the main thread, so two parses never share a message.
        StringBuilder errString = new StringBuilder();
        Observable.create(new ObservableOnSubscribe<List<SampleAnalysisBean.TableBean>>() {
            @Override
            public void subscribe(final ObservableEmitter<List<SampleAnalysisBean.TableBean>> e) {
                try {
                    // If fromJson yields null here or at the data step, the next getter call
                    // throws a NullPointerException, which the catch turns into onError and the
                    // parse-error note.
                    BaseInfo info = JsonUtils.fromJson(json, BaseInfo.class);
                    String code = info.getCode();
                    if ("0000".equals(code)) {
                        String data = info.getData();
                        SampleAnalysisBean analysisBean = JsonUtils.fromJson(data, SampleAnalysisBean.class);
                        List<SampleAnalysisBean.TableBean> table = analysisBean.getTable();
                        // Success emits only onNext and never onComplete, so the observer's
                        // onComplete runs only on the non-"0000" branch.
                        e.onNext(table);
                    } else {
                        String message = info.getMsg();
                        // The message is appended before onComplete so that the observer finds it
                        // there; an empty message leads to no note at all.
                        errString.append(message);
                        e.onComplete();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    e.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<SampleAnalysisBean.TableBean>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(List<SampleAnalysisBean.TableBean> tableBeans) {
                        if (getView() != null) {
                            // A table with no rows shows the retry view instead of an empty list.
                            if (tableBeans.size() > 0) {
                                getView().showSampleItems(tableBeans);
                            } else {
                                getView().showRetryView();
                            }
                        }
                    }

                    // Reached through the catch in subscribe, so the view always gets the fixed
                    // parse-error note, not the exception text.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (getView() != null) {
                            getView().showSampleNote("Json解析出错");
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (getView() != null) {
                            String s = errString.toString();
                            // An empty buffer, for example a non-"0000" response with an empty
                            // msg, shows nothing.
                            if (!TextUtils.isEmpty(s)) {
                                getView().showSampleNote(s);
                            }
                        }
                    }
                });
    }


    /**
     * Follows the same three-outcome flow as parseSampleAnalysis, but decodes a StuAnalysisBean
     * and reports every failure through showSampleError.
     */
    private void parseStuAnalysis(String json) {
        StringBuilder errString = new StringBuilder();
        Observable.create(new ObservableOnSubscribe<List<StuAnalysisBean.TableBean>>() {
            @Override
            public void subscribe(final ObservableEmitter<List<StuAnalysisBean.TableBean>> e) {
                try {
                    BaseInfo info = JsonUtils.fromJson(json, BaseInfo.class);
                    String code = info.getCode();
                    if ("0000".equals(code)) {
                        String data = info.getData();
                        StuAnalysisBean analysisBean = JsonUtils.fromJson(data, StuAnalysisBean.class);
                        List<StuAnalysisBean.TableBean> table = analysisBean.getTable();
                        e.onNext(table);
                    } else {
                        String message = info.getMsg();
                        errString.append(message);
                        e.onComplete();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    e.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<StuAnalysisBean.TableBean>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(List<StuAnalysisBean.TableBean> tableBeans) {
                        if (getView() != null) {
                            // The student rows go to showStuAnalysisList; an empty table leads to
                            // the same retry view as the sample table.
                            if (tableBeans.size() > 0) {
                                getView().showStuAnalysisList(tableBeans);
                            } else {
                                getView().showRetryView();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (getView() != null) {
                            getView().showSampleError("Json解析出错");
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (getView() != null) {
                            String s = errString.toString();
                            if (!TextUtils.isEmpty(s)) {
                                // Shown only when the server returned a non-"0000" code with a
                                // non-empty message.
                                getView().showSampleError(s);
                            }
                        }
                    }
                });
    }
}
