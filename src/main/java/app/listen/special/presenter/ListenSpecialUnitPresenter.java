/*
 * Loads the unit list for a file, showing a cached copy first and refreshing it from the network,
 * and keeps the last good response in shared preferences under a key built from fileCode.
 * loadUnits sets networkRequested, replays the cache through handleCache and, when online, calls
 * requestUnits; its OkGo callback hands each body to parseUnits. parseUnits decodes on the io
 * thread, stores network bodies through handleCache and delivers a list or an error message on the
 * main thread.
 */
package app.listen.special.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.wh.listen.special.bean.ListenSpecialUnit;

import app.config.PrefKeys;
import app.listen.special.api.ListenSpecialApi;
import listen.special.view.ListenSpecialUnitView;
import app.ui.dialog.BaseActivityPresenter;
import app.util.JsonUtils;
import app.util.NetworkUtils;
import app.util.SharedPrefsUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Observable;

import java.util.List;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ListenSpecialUnitPresenter extends BaseActivityPresenter<ListenSpecialUnitView> {
    private ListenSpecialApi api = new ListenSpecialApi();
    /**
     * Checked by handleCache so that an empty cache shows the offline state only when no request
     * was started.
     */
    private boolean networkRequested;

    public ListenSpecialUnitPresenter(AppCompatActivity context) {
        super(context);
    }

    /**
     * Only fileCode selects the cache entry; resCode, grade and semester go only to the request,
     * so loads that differ in those values share one stored entry.
     */
    public void loadUnits(String resCode, String fileCode, String grade, String semester) {
        if (NetworkUtils.isNetworkAvailable()) {
            networkRequested = true;
            handleCache(fileCode, "");
            requestUnits(resCode, fileCode, grade, semester);
        } else {
            networkRequested = false;
            handleCache(fileCode, "");
        }
    }

    private void requestUnits(final String resCode, final String fileCode, String grade, String semester) {
        api.getUnits(getToken(), resCode, fileCode, grade, semester, new StringCallback() {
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
                // fileCode, not resCode, is passed as parseUnits' first argument, so the cache
                // write and read use the same fileCode key.
                parseUnits(fileCode, 1, body);
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                String body = response.body();
                parseUnits(fileCode, 1, body);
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
        });
    }

    /**
     * The resCode parameter receives fileCode in every call here and is used only as the cache
     * key. cache 1 marks a network body to store and 0 a body read from preferences.
     */
    private void parseUnits(String resCode, int cache, String cacheStr) {
        StringBuilder stringBuilder = new StringBuilder();
        Observable.create(new ObservableOnSubscribe<List<ListenSpecialUnit.TableBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ListenSpecialUnit.TableBean>> e) throws Exception {
                try {
                    BaseInfo baseInfo = JsonUtils.fromJson(cacheStr, BaseInfo.class);
                    // Only a "0000" code yields a table; any other code ends with onComplete and
                    // the server message.
                    if ("0000".equals(baseInfo.getCode())) {
                        List<ListenSpecialUnit.TableBean> table = JsonUtils.fromJson(baseInfo.getData(), ListenSpecialUnit.class).getTable();
                        // Storing follows a complete decode, so a response that fails to parse
                        // leaves the stored copy untouched.
                        if (cache == 1) handleCache(resCode, cacheStr);
                        e.onNext(table);
                    } else {
                        String msg = baseInfo.getMsg();
                        stringBuilder.append(msg);
                        e.onComplete();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    e.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ListenSpecialUnit.TableBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<ListenSpecialUnit.TableBean> value) {
                        if (getView() != null) {
                            getView().showList(value);
                            // An empty list is still passed to showList before the retry view is
                            // offered.
                            if (value.size() == 0) getView().showRetryView();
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
                            getView().showListError(stringBuilder.toString());
                        }
                    }
                });
    }

    /**
     * A non-empty cacheStr is saved under fileCode plus the unit key; an empty one loads that
     * entry and reparses it with cache 0. An entry holding only whitespace counts as missing.
     */
    private void handleCache(final String resCode, String cacheStr) {
        if (!TextUtils.isEmpty(cacheStr)) {
            SharedPrefsUtils.putStringPreference(PrefKeys.ENG100_CACHE_DIR,
                    resCode.concat(PrefKeys.LISTEN_SPECIAL_UNIT_KEY),
                    cacheStr);
        } else {
            cacheStr = SharedPrefsUtils.getStringPreference(PrefKeys.ENG100_CACHE_DIR,
                    resCode.concat(PrefKeys.LISTEN_SPECIAL_UNIT_KEY));
            if (!TextUtils.isEmpty(cacheStr) && !TextUtils.isEmpty(cacheStr.trim())) {
                parseUnits(resCode, 0, cacheStr);
            } else {
                // Shown only when offline with nothing stored; online, the request callbacks
                // report to the view instead.
                if (getView() != null && !networkRequested) {
                    getView().showNoNetwork();
                }
            }
        }
    }
}
