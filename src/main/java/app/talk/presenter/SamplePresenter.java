/*
 * Loads the sample list for a paper. It shows a copy cached in shared preferences first and then,
 * when the network is available, the server response. Both sources pass through parseSamples,
 * which decodes the BaseInfo envelope on an io thread and delivers the table to the SampleCallback
 * view on the main thread. Only request data is written back, under LISTEN_TALK_KEY followed by
 * paperId. When the network is available and a cache exists, showList is called twice: first with
 * the cached list, then with the fresh one.
 */
package app.talk.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.wh.listen.talk.bean.BranoViaSampleBean;

import app.config.PrefKeys;
import app.ui.dialog.BaseActivityPresenter;
import app.util.JsonUtils;
import app.util.NetworkUtils;
import app.util.SharedPrefsUtils;
import listen.talk.api.OralQuestionApi;
import app.listen.talk.callback.SampleCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class SamplePresenter extends BaseActivityPresenter<SampleCallback> {
    private final OralQuestionApi model;
    /**
     * Set by each loadSamples call before cacheOrLoad reads it, and false until the first call. It
     * decides whether an empty cache shows the no-network view.
     */
    private boolean online = false;

    /**
     * Reading the cache before sending the request lets a saved list appear at once, and the
     * request result replaces it afterwards. Without a network only the cache is read.
     */
    public void loadSamples(String paperId, String partId, String qType) {
        if (NetworkUtils.isNetworkAvailable()) {
            online = true;
            cacheOrLoad(paperId, "");
            requestSamples(paperId, partId, qType);
        } else {
            online = false;
            cacheOrLoad(paperId, "");
        }
    }

    /**
     * partId and qType shape the request but not the cache key. Every part and question type of
     * one paper therefore shares a single cached entry.
     */
    private void requestSamples(final String paperId, String partId, String qType) {
        String token = getToken();
        model.getData(token, paperId, partId, qType, new StringCallback() {
            @Override
            public void onCacheSuccess(Response<String> response) {
                // Responses served from OkGo's cache are parsed as request data (from 1), so they
                // are also written back to preferences.
                super.onCacheSuccess(response);
                String resultJson = response.body();
                parseSamples(1, paperId, resultJson);
            }

            @Override
            public void onSuccess(Response<String> response) {
                String resultJson = response.body();
                parseSamples(1, paperId, resultJson);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showListError("请检查网络");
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
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {
                    getView().hideLoading();
                }
            }
        });
    }

    // 非空时按key存储数据,为空时读取该key的缓存
    private void cacheOrLoad(String key, String resultJson) {
        if (!TextUtils.isEmpty(resultJson)) {
            // The key is LISTEN_TALK_KEY with the paper id appended, so paperId "P7" is stored
            // under LISTEN_TALK_KEY + "P7".
            SharedPrefsUtils.putStringPreference(PrefKeys.ENG100_CACHE_DIR, PrefKeys.LISTEN_TALK_KEY.concat(key), resultJson);
        } else {
            String branoVia = SharedPrefsUtils.getStringPreference(PrefKeys.ENG100_CACHE_DIR, PrefKeys.LISTEN_TALK_KEY.concat(key));
            // A stored value made only of whitespace counts as no cache. showNoNetwork is called
            // only offline, because online the request clears loading itself.
            if (!TextUtils.isEmpty(branoVia) && !TextUtils.isEmpty(branoVia.trim())) {
                // Passed with from 0, so cached data is parsed and shown but never written back.
                parseSamples(0, key, branoVia);
            } else if (getView() != null && !online) {
                getView().showNoNetwork();
            }
        }
    }

    public SamplePresenter(AppCompatActivity activity) {
        super(activity);
        model = new OralQuestionApi();
    }

    /**
     * Parsing runs on a background scheduler and results reach the view on the main thread. output
     * carries the server message from subscribe to onComplete.
     * from is 0 for data read from preferences and 1 for data from the request. Only 1 is written
     * back under key.
     */
    private void parseSamples(final int from, final String key, final String json) {
        final StringBuilder output = new StringBuilder();
        Observable.create(new ObservableOnSubscribe<List<BranoViaSampleBean.TableBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<BranoViaSampleBean.TableBean>> e) throws Exception {
                try {
                    BaseInfo baseInfo = JsonUtils.fromJson(json, BaseInfo.class);
                    // "0000" is the only code treated as success. Any other code puts the server's
                    // msg into output and completes without emitting a list.
                    if ("0000".equals(baseInfo.getCode())) {
                        BranoViaSampleBean sampleBean = JsonUtils.fromJson(baseInfo.getData(), BranoViaSampleBean.class);
                        List<BranoViaSampleBean.TableBean> list = sampleBean.getTable();
                        if (from == 1) {
                            // The write-back happens on the io thread, before the list is emitted.
                            cacheOrLoad(key, json);
                        }
                        // No onComplete follows onNext. The observer's onComplete therefore runs
                        // only for a non-success code and shows the server message.
                        e.onNext(list);
                    } else {
                        String msg = baseInfo.getMsg();
                        output.append(msg);
                        e.onComplete();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    // Any exception while decoding or caching, such as a null envelope, ends the
                    // stream through onError.
                    e.onError(e1);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<BranoViaSampleBean.TableBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<BranoViaSampleBean.TableBean> objects) {
                        if (getView() != null) {
                            getView().showList(objects);
                            // An empty table is still shown, and the retry view is shown along
                            // with it.
                            if (objects.size() == 0) getView().showRetryView();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (getView() != null) getView().showListError("解析出错");
                    }

                    @Override
                    public void onComplete() {
                        if (getView() != null) getView().showListError(output.toString());
                    }
                });
    }
}
