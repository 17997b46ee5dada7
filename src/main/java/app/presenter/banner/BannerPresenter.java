/*
 * Loads two kinds of home-screen banners for a BannerView: carousel banners for each place and a
 * smaller activity list. The load methods choose between cached JSON in shared preferences and a
 * HomeApi request, depending on connectivity. Network bodies and cached copies both go through a
 * parse method that runs on the io scheduler and delivers its result on the main thread. The
 * save...Cache methods do two jobs: a non-empty string is stored, and an empty one makes them read
 * the stored copy and parse it. A parse whose code is "0000" writes its JSON back, so the cache
 * holds the last successful response.
 */
package app.presenter.banner;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BannerInfo;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.bean.SmallBannerInfo;

import app.net.home.HomeApi;
import app.ui.dialog.BaseActivityPresenter;
import app.util.JsonUtils;
import app.util.NetworkUtils;
import app.config.PrefKeys;
import app.util.SharedPrefsUtils;
import app.view.banner.BannerView;


import java.util.List;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;

public class BannerPresenter extends BaseActivityPresenter<BannerView> {
    /**
     * Created once per presenter and used by both request paths.
     */
    private final HomeApi api;

    public BannerPresenter(AppCompatActivity activity) {
        super(activity);
        this.api = new HomeApi();
    }

    /**
     * Parses a carousel response off the main thread and shows its rows, or shows a toast when the
     * code is not a success or the parse throws.
     */
    private void parseBanner(String place, String json) {
        // Carries the server message from the io thread to onComplete on the main thread;
        // StringBuffer is synchronized, so both threads can share it.
        StringBuffer alertMsg = new StringBuffer();
        Observable.create(new ObservableOnSubscribe<List<BannerInfo.TableBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<BannerInfo.TableBean>> emitter) throws Exception {
                try {
                    BaseInfo baseInfo = JsonUtils.fromJson(json, BaseInfo.class);
                    // Only the code "0000" counts as success; any other code ends the stream with
                    // the server's msg. A null from fromJson throws here and is reported through
                    // onError.
                    if ("0000".equals(baseInfo.getCode())) {
                        // Passing the non-empty json makes saveBannerCache store it rather than
                        // replay the cache, so this does not loop back into parseBanner.
                        saveBannerCache(place, json);
                        BannerInfo info = JsonUtils.fromJson(baseInfo.getData(), BannerInfo.class);
                        // The data field holds a second JSON document, which is parsed again into
                        // BannerInfo to get the row list.
                        emitter.onNext(info.getTable());
                    } else {
                        alertMsg.append(baseInfo.getMsg());
                        emitter.onComplete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception from parsing or caching reaches onError on the main thread as
                    // a fixed error toast.
                    emitter.onError(e);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<BannerInfo.TableBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<BannerInfo.TableBean> tableBeans) {
                        // The view may be gone by the time the io work finishes, so every callback
                        // checks for null before using it.
                        if (getView() != null) {
                            getView().showBanners(tableBeans);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (getView() != null) {
                            getView().showToast("Json解析出错");
                        }
                    }

                    // Only the non-success branch completes the stream, so a successful parse
                    // shows no toast; on failure the toast text is the server's msg.
                    @Override
                    public void onComplete() {
                        if (getView() != null) {
                            getView().showToast(alertMsg.toString());
                        }
                    }
                });
    }

    /**
     * Same pipeline as parseBanner for the activity response, but the rows go to showSmallBanners
     * and the cache key has no place suffix.
     */
    private void parseSmallBanner(String json) {
        StringBuffer alertMsg = new StringBuffer();
        Observable.create(new ObservableOnSubscribe<List<SmallBannerInfo.TableBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<SmallBannerInfo.TableBean>> emitter) throws Exception {
                try {
                    BaseInfo baseInfo = JsonUtils.fromJson(json, BaseInfo.class);
                    if ("0000".equals(baseInfo.getCode())) {
                        saveSmallBannerCache(json);
                        SmallBannerInfo info = JsonUtils.fromJson(baseInfo.getData(), SmallBannerInfo.class);
                        emitter.onNext(info.getTable());
                    } else {
                        alertMsg.append(baseInfo.getMsg());
                        emitter.onComplete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<SmallBannerInfo.TableBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<SmallBannerInfo.TableBean> tableBeans) {
                        if (getView() != null) {
                            getView().showSmallBanners(tableBeans);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (getView() != null) {
                            getView().showToast("Json解析出错");
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (getView() != null) {
                            getView().showToast(alertMsg.toString());
                        }
                    }
                });
    }

    /**
     * With non-empty json, stores it under one fixed key and overwrites any earlier copy. With
     * null or empty json, reads the stored copy and parses it so the view gets cached rows, and
     * does nothing if no copy exists.
     */
    public void saveSmallBannerCache(String json) {
        if (!TextUtils.isEmpty(json)) {
            SharedPrefsUtils.putStringPreference(PrefKeys.ENG100_CACHE_DIR,
                    PrefKeys.USER_HOME_BANNER_SIGNATURE, json);
        } else {
            String cache = SharedPrefsUtils.getStringPreference(PrefKeys.ENG100_CACHE_DIR,
                    PrefKeys.USER_HOME_BANNER_SIGNATURE);
            if (!TextUtils.isEmpty(cache)) {
                parseSmallBanner(cache);
            }
        }
    }

    /**
     * Same store-or-replay rule as saveSmallBannerCache, but with one entry per place, keyed by
     * BANNER_KEY followed by the place string.
     */
    public void saveBannerCache(String place, String json) {
        if (!TextUtils.isEmpty(json)) {
            SharedPrefsUtils.putStringPreference(PrefKeys.ENG100_CACHE_DIR,
                    PrefKeys.BANNER_KEY.concat(place), json);
        } else {
            String cache = SharedPrefsUtils.getStringPreference(PrefKeys.ENG100_CACHE_DIR,
                    PrefKeys.BANNER_KEY.concat(place));
            if (!TextUtils.isEmpty(cache)) {
                parseBanner(place, cache);
            }
        }
    }

    /**
     * Offline, the cached activity list is replayed instead; online, only the request runs, and
     * its cached fallback comes from OkGo.
     */
    public void loadActivity(String deviceToken) {
        if (NetworkUtils.isNetworkAvailable()) {
            requestActivity(deviceToken);
        } else {
            saveSmallBannerCache("");
        }
    }

    /**
     * Both branches replay the cached carousel for this place; only the online branch also
     * requests fresh data.
     */
    public void loadBanner(String deviceToken, String place) {
        if (NetworkUtils.isNetworkAvailable()) {
            // Replaying first gives the view content while the request runs; showBanners is called
            // again once the response is parsed.
            saveBannerCache(place, "");
            requestBanner(deviceToken, place);
        } else {
            saveBannerCache(place, "");
        }
    }

    /**
     * A live response and OkGo's cached fallback both go through parseBanner, so the view handles
     * them the same way.
     */
    private void requestBanner(String deviceToken, String place) {
        // getToken() is passed as the OkGo tag for this request.
        api.postCarousel(getToken(), deviceToken, place, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                parseBanner(place, body);
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                String body = response.body();
                parseBanner(place, body);
            }

            // Loading is shown when the request starts and hidden in onFinish, which OkGo calls
            // after both success and error.
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
                }
            }

            // A failed request shows a fixed toast; under REQUEST_FAILED_READ_CACHE a cached body
            // may also arrive through onCacheSuccess.
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showToast("请检查网络");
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
     * Mirrors requestBanner for the activity endpoint and routes bodies to parseSmallBanner.
     */
    private void requestActivity(String deviceToken) {
        api.postActivity(getToken(), deviceToken, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                parseSmallBanner(body);
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                String body = response.body();
                parseSmallBanner(body);
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showToast("请检查网络");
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
}
