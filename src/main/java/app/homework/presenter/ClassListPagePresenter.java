/*
 * Loads a teacher's class list from the server and keeps the last good response for each teacher
 * in shared preferences. loadClassList checks the network, records in requested whether a request
 * went out, and fetchClassListRemote sends the ClassApi call. Both the cache callback and the
 * success callback hand the body to parseClassList with source 1. parseClassList decodes on an
 * RxJava io thread, stores successful server bodies through loadCachedClassList, and delivers the
 * table, a server message or a parse error to the view on the main thread.
 */
package app.homework.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.wh.teacher.homework.bean.ClassListBean;

import app.classes.api.ClassApi;
import app.config.PrefKeys;
import app.homework.view.ClassListPageView;
import app.ui.dialog.BaseActivityPresenter;
import app.util.JsonUtils;
import app.util.NetworkUtils;
import app.util.SharedPrefsUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;
import io.reactivex.schedulers.Schedulers;

public class ClassListPagePresenter extends BaseActivityPresenter<ClassListPageView> {

    private final ClassApi classModel = new ClassApi();
    /**
     * This is true only while the last loadClassList started a request. When it is true, the cache
     * path skips showNoNetwork.
     */
    private boolean requested = false;

    public ClassListPagePresenter(AppCompatActivity activity) {
        super(activity);
    }


    /**
     * The flag is set before the request is sent. When offline, the stored copy is not read from
     * here; only the error prompt is shown.
     */
    public void loadClassList(final String teacherId, final String subjectId) {
        if (NetworkUtils.isNetworkAvailable()) {
            requested = true;
            fetchClassListRemote(teacherId, subjectId);
        } else {
            requested = false;
            if (getView() != null) {
                getView().showListError("请检查网络！");
            }
        }
    }

    // Stores a non-empty response; otherwise parses the stored copy for this teacher
    private void loadCachedClassList(final String teacherId, String json) {
        // The key is CLASS_LIST_CACHE followed by teacherId, so each teacher has one entry, and
        // every new body replaces the previous one.
        if (!TextUtils.isEmpty(json)) {
            SharedPrefsUtils.putStringPreference(PrefKeys.ENG100_CACHE_DIR, PrefKeys.CLASS_LIST_CACHE.concat(teacherId), json);
        } else {
            String tempJson = SharedPrefsUtils.getStringPreference(PrefKeys.ENG100_CACHE_DIR, PrefKeys.CLASS_LIST_CACHE.concat(teacherId));
            // A stored value made only of whitespace counts as missing. The stored copy is parsed
            // with source 0, so it is never written back.
            if (!TextUtils.isEmpty(tempJson) && !TextUtils.isEmpty(tempJson.trim())) {
                parseClassList(0, teacherId, tempJson);
            } else if (getView() != null && !this.requested) {
                getView().showNoNetwork();
            }
        }
    }

    /**
     * Source 1 marks a server body and source 0 the stored copy. A body is written to the cache
     * only after its data has decoded into a ClassListBean, so a failed or non-"0000" response
     * never replaces a good stored copy.
     */
    private void parseClassList(int source, final String teacherId, final String json) {
        final StringBuilder messages = new StringBuilder();

        Observable.create(new ObservableOnSubscribe<List<ClassListBean.TableBean>>() {
            @Override
            public void subscribe(final ObservableEmitter<List<ClassListBean.TableBean>> e) throws Exception {
                try {
                    BaseInfo info = JsonUtils.fromJson(json, BaseInfo.class);
                    String code = info.getCode();
                    if ("0000".equals(code)) {
                        String data = info.getData();
                        ClassListBean classListBean = JsonUtils.fromJson(data, ClassListBean.class);
                        List<ClassListBean.TableBean> table = classListBean.getTable();
                        // Server responses (source 1) are written to the cache
                        if (source == 1) {
                            // This runs inside subscribe on the io thread, so the preference write
                            // happens off the main thread.
                            loadCachedClassList(teacherId, json);
                        }
                        // Success emits only onNext, so the observer's onComplete fires only for
                        // non-"0000" codes.
                        e.onNext(table);
                    } else {
                        String msg = info.getMsg();
                        messages.append(msg);
                        e.onComplete();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    e.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ClassListBean.TableBean>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(List<ClassListBean.TableBean> tableBeans) {
                        if (getView() != null) {
                            // The list is shown even when it is empty, and in that case the retry
                            // view is shown as well.
                            getView().showList(tableBeans);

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
                        if (getView() != null) {
                            // Passes the collected server message to showListError, even when that
                            // message is empty.
                            getView().showListError(messages.toString());
                        }
                    }
                });
    }

    private void fetchClassListRemote(final String teacherId, final String subjectId) {
        classModel.getTeacherClass(
                getToken(),
                teacherId,
                subjectId,
                new StringCallback() {
                    // OkGo calls this when it has a cached response. The body takes the same path
                    // as a fresh one, with source 1, so it is also written to the preference
                    // cache.
                    @Override
                    public void onCacheSuccess(Response<String> response) {
                        super.onCacheSuccess(response);
                        String json = response.body();
                        parseClassList(1, teacherId, json);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (getView() != null) {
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
                        parseClassList(1, teacherId, json);
                    }
                }
        );
    }
}
