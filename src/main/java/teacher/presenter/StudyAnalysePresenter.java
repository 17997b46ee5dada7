/*
 * Loads a student's study statistics table from StatDataApi and shows its rows in a ListView2.
 * loadStudyAnalyse checks connectivity, and requestStudyAnalyse sends the request. Both cached and
 * network response bodies are passed to parseStudyAnalyse. That method decodes the JSON on an
 * RxJava io thread and delivers the row list, or an error text, to the view on the main thread.
 */
package teacher.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.teacher.bean.StudyAnalyseInfo;

import app.ui.dialog.BaseActivityPresenter;
import app.mvp.view.ListView2;
import app.util.JsonUtils;
import app.util.NetworkUtils;
import app.study.sample.api.StatDataApi;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;
import io.reactivex.schedulers.Schedulers;

public class StudyAnalysePresenter extends BaseActivityPresenter<ListView2<StudyAnalyseInfo.TableBean>> {
    private final StatDataApi model;

    public StudyAnalysePresenter(AppCompatActivity context) {
        super(context);
        model = new StatDataApi();
    }

    /**
     * 解析数据的方法
     *
     * @param json 需要解析的json数据
     */
    private void parseStudyAnalyse(String json) {
        // A new builder per call is filled on the io thread only for non-"0000" codes and read by
        // onComplete on the main thread.
        StringBuilder messages = new StringBuilder();
        Observable.create(new ObservableOnSubscribe<List<StudyAnalyseInfo.TableBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<StudyAnalyseInfo.TableBean>> emitter) throws Exception {
                try {
                    BaseInfo baseInfo = JsonUtils.fromJson(json, BaseInfo.class);
                    String code = baseInfo.getCode();
                    // On "0000", one list is emitted without completing. Otherwise the stream
                    // completes with no item, so onComplete runs only for error codes.
                    if ("0000".equals(code)) {
                        String data = baseInfo.getData();
                        StudyAnalyseInfo studyAnalyseInfo = JsonUtils.fromJson(data, StudyAnalyseInfo.class);
                        emitter.onNext(studyAnalyseInfo.getTable());
                    } else {
                        String msg = baseInfo.getMsg();
                        messages.append(msg);
                        emitter.onComplete();
                    }
                } catch (Exception e) {
                    // Any exception thrown while decoding either JSON layer is passed to onError
                    // and shown as a parse error.
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<StudyAnalyseInfo.TableBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(List<StudyAnalyseInfo.TableBean> tableBeans) {
                        if (getView() != null) {
                            getView().showList(tableBeans);
                            // An empty table is still passed to showList, and then showRetryView
                            // is called.
                            if (tableBeans.size() == 0) {
                                getView().showRetryView();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (getView() != null) {
                            getView().showListError("解析出错");
                        }
                    }

                    @Override
                    public void onComplete() {
                        // This runs only after a non-"0000" code, and the collected message goes
                        // to showListError without an emptiness check.
                        if (getView() != null) {
                            getView().showListError(messages.toString());
                        }
                    }
                });
    }

    /**
     * 请求学生学习数据
     *
     * @param userKey 学生帐号
     */
    private void requestStudyAnalyse(String userKey, String type) {

        model.fetchStatData(getToken(), userKey, type, new StringCallback() {

            // OkGo calls this when the request's cache mode yields a cached response. That body is
            // parsed like a network one, so the view may receive showList once per source.
            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                String body = response.body();
                parseStudyAnalyse(body);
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
                String body = response.body();
                parseStudyAnalyse(body);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    // Only transport failures are reported here; server error codes go through
                    // parseStudyAnalyse.
                    getView().showListError("请检查网络");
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
     * type is forwarded to the API unchanged, and userKey identifies the student whose data is
     * loaded.
     */
    public void loadStudyAnalyse(String userKey, String type) {
        // Offline, no request is made and only showNoNetwork is called.
        if (NetworkUtils.isNetworkAvailable())
            requestStudyAnalyse(userKey, type);
        else {
            if (getView() != null)
                getView().showNoNetwork();
        }
    }
}
