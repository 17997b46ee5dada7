/*
 * Loads the sample list for a file and resource, showing a cached copy first and then the network
 * result, and keeps the last good response in shared preferences. loadSamples sets
 * networkRequested, replays the cache through handleCache and, when online, starts requestSamples,
 * whose OkGo callback passes every body to parseSamples. parseSamples decodes on the io thread,
 * stores network bodies through handleCache and delivers the table list or an error message to the
 * view on the main thread.
 */
package app.listen.special.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.wh.listen.special.bean.ListenSpecialSample;

import app.config.PrefKeys;
import app.listen.special.api.ListenSpecialApi;
import listen.special.view.ListenSpecialSampleView;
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

public class ListenSpecialSamplePresenter extends BaseActivityPresenter<ListenSpecialSampleView> {

    private ListenSpecialApi api = new ListenSpecialApi();
    /**
     * Checked by handleCache so that an empty cache shows the offline state only when no request
     * was started.
     */
    private boolean networkRequested;

    public ListenSpecialSamplePresenter(AppCompatActivity context) {
        super(context);
    }

    /**
     * Online, the cached list is shown before the request is sent, so the view can receive
     * showList twice, first from the cache and then from the network. networkRequested is set
     * first because handleCache reads it straight away.
     */
    public void loadSamples(String fileCode, String resCode, String categoryCode) {
        if (NetworkUtils.isNetworkAvailable()) {
            networkRequested = true;
            handleCache(resCode, fileCode, "");
            requestSamples(fileCode, resCode, categoryCode);
        } else {
            networkRequested = false;
            handleCache(resCode, fileCode, "");
        }
    }

    private void requestSamples(final String fileCode, final String resCode, final String categoryCode) {
        api.getItems(getToken(), fileCode, resCode, categoryCode, new StringCallback() {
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
                // Both the live and OkGo-cached bodies are parsed with cache 1, so either is
                // stored once it parses as a success.
                parseSamples(resCode, fileCode, 1, body);
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                String body = response.body();
                parseSamples(resCode, fileCode, 1, body);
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
     * cache is 1 for a network body that should be stored and 0 for one read from preferences,
     * which is not written back.
     */
    private void parseSamples(String resCode, String fileCode, int cache, String cacheStr) {
        StringBuilder stringBuilder = new StringBuilder();
        Observable.create(new ObservableOnSubscribe<List<ListenSpecialSample.TableBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ListenSpecialSample.TableBean>> e) throws Exception {
                try {
                    BaseInfo baseInfo = JsonUtils.fromJson(cacheStr, BaseInfo.class);
                    // Any code other than "0000" skips the data and ends with onComplete, which
                    // shows the server message.
                    if ("0000".equals(baseInfo.getCode())) {
                        List<ListenSpecialSample.TableBean> table = JsonUtils.fromJson(baseInfo.getData(), ListenSpecialSample.class).getTable();
                        // Storing happens only after the table was decoded, so a bad response
                        // never overwrites the stored copy.
                        if (cache == 1) handleCache(resCode, fileCode, cacheStr);
                        e.onNext(table);
                    } else {
                        String msg = baseInfo.getMsg();
                        stringBuilder.append(msg);
                        // onComplete is emitted only on this branch; the success branch emits
                        // onNext alone.
                        e.onComplete();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    e.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ListenSpecialSample.TableBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<ListenSpecialSample.TableBean> value) {
                        if (getView() != null) {
                            getView().showList(value);
                            // The empty list is still handed to showList before the retry view is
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
     * The key joins fileCode, the sample key and resCode, so each file and resource pair has its
     * own entry; categoryCode is not part of it, so requests for different categories under one
     * pair share a single entry.
     */
    private void handleCache(String resCode, String fileCode, String cacheStr) {
        if (!TextUtils.isEmpty(cacheStr)) {
            SharedPrefsUtils.putStringPreference(PrefKeys.ENG100_CACHE_DIR,
                    fileCode.concat(PrefKeys.LISTEN_SPECIAL_SAMPLE_KEY.concat(resCode)),
                    cacheStr);
        } else {
            cacheStr = SharedPrefsUtils.getStringPreference(PrefKeys.ENG100_CACHE_DIR,
                    fileCode.concat(PrefKeys.LISTEN_SPECIAL_SAMPLE_KEY.concat(resCode)));
            if (!TextUtils.isEmpty(cacheStr) && !TextUtils.isEmpty(cacheStr.trim())) {
                parseSamples(resCode, fileCode, 0, cacheStr);
            } else {
                // Offline with nothing stored, nothing else will answer the view, so the offline
                // state is shown here.
                if (getView() != null && !networkRequested) {
                    getView().showNoNetwork();
                }
            }
        }
    }
}
