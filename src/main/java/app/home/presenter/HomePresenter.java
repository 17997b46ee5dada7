/*
 * Presents the home screen's carousel banners, small activity icons and course list to a HomeView.
 * The public load methods check connectivity, then request JSON through HomeApi. Their OkGo
 * callbacks toggle the loading indicator and pass both cached and fresh bodies into the handle
 * methods, which parse on an IO thread and push results to the view on the main thread. Banner and
 * small-banner JSON is kept in shared preferences, and the save methods double as readers: an
 * empty string makes them replay the stored JSON through the same handlers. Every view call is
 * guarded because the view may be detached when a callback arrives.
 */
package app.home.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BannerInfo;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.bean.SmallBannerInfo;
import com.wh.listen.fullmarks.data.CourseInfo;

import app.ui.dialog.BaseActivityPresenter;
import app.util.SharedPrefsUtils;
import app.util.JsonUtils;
import app.util.NetworkUtils;
import app.common.util.rx.BaseObserver;
import app.common.util.rx.RequestHelper;
import app.config.PrefKeys;
import listen.api.HomeApi;
import listen.view.HomeView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;
import io.reactivex.schedulers.Schedulers;

public class HomePresenter extends BaseActivityPresenter<HomeView> {
    /**
     * Created once per presenter; every request made through it passes the token from getToken().
     */
    private final HomeApi model;

    public HomePresenter(AppCompatActivity activity) {
        super(activity);
        this.model = new HomeApi();
    }

    /**
     * 处理banner
     *
     * @param activityPosition position
     * @param str              json
     */
    private void handleBannerJson(String activityPosition, String str) {
        // Holds the server's msg when the code is not a success code. It is written on the IO
        // thread inside subscribe and read on the main thread in onComplete, and StringBuffer is
        // synchronized for that cross-thread use.
        StringBuffer message = new StringBuffer();
        Observable.create(new ObservableOnSubscribe<List<BannerInfo.TableBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<BannerInfo.TableBean>> emitter) throws Exception {
                try {
                    BaseInfo data = JsonUtils.fromJson(str, BaseInfo.class);
                    // Only code "0000" counts as success: the raw body is stored under this
                    // position's key before the table is emitted, so a later offline load can
                    // replay it. Any other code emits no item and completes, which shows msg
                    // instead. During a cached replay, saveBanner receives the same non-empty
                    // string and only rewrites it, so the replay does not loop.
                    if ("0000".equals(data.getCode())) {
                        saveBanner(activityPosition, str);
                        emitter.onNext(JsonUtils.fromJson(data.getData(), BannerInfo.class).getTable());
                    } else {
                        message.append(data.getMsg());
                        emitter.onComplete();
                    }
                } catch (Exception e) {
                    // Any exception thrown while parsing or storing ends the stream through
                    // onError, which shows a JSON error message.
                    e.printStackTrace();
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
                    public void onNext(List<BannerInfo.TableBean> value) {
                        // On the success path only onNext fires and no onComplete follows, so a
                        // banner update is never followed by a message.
                        if (getView() != null) {
                            getView().showBanners(value);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (getView() != null) {
                            getView().showMessage("Json解析出错");
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Reached only through the non-success branch, so message holds that
                        // response's msg.
                        if (getView() != null) {
                            getView().showMessage(message.toString());
                        }
                    }
                });
    }

    /**
     * 处理小图标
     *
     * @param str 文本
     */
    private void handleSmallBannerJson(String str) {
        // Same flow as handleBannerJson, but the cache entry uses a single fixed key that does not
        // depend on a position.
        StringBuffer message = new StringBuffer();
        Observable.create(new ObservableOnSubscribe<List<SmallBannerInfo.TableBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<SmallBannerInfo.TableBean>> emitter) throws Exception {
                try {
                    BaseInfo data = JsonUtils.fromJson(str, BaseInfo.class);
                    if ("0000".equals(data.getCode())) {
                        saveSmallBanner(str);
                        emitter.onNext(JsonUtils.fromJson(data.getData(), SmallBannerInfo.class).getTable());
                    } else {
                        message.append(data.getMsg());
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
                    public void onNext(List<SmallBannerInfo.TableBean> value) {
                        if (getView() != null) {
                            getView().showSmallBanners(value);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (getView() != null) {
                            getView().showMessage("Json解析出错");
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (getView() != null) {
                            getView().showMessage(message.toString());
                        }
                    }
                });
    }

    /**
     * 请求banner
     *
     * @param status           typeStatus
     * @param activityPosition position
     */
    private void loadBannerFromNetwork(String status, String activityPosition) {
        // The loading indicator brackets the request through onStart and onFinish.
        model.requestCarousel(getToken(), status, activityPosition, new StringCallback() {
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

            // A cached response and the later network response both go through handleBannerJson,
            // so the view may receive banners twice for one request.
            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                String body = response.body();
                handleBannerJson(activityPosition, body);
            }

            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                String s = response.body();
                handleBannerJson(activityPosition, s);
            }

            // A network failure shows a connectivity message; any banners already shown from the
            // cache stay on screen.
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showMessage("请检查网络");
                }
            }
        });
    }

    /**
     * 请求小图标
     *
     * @param typeStatus typeStatus
     */
    private void loadSmallBannerFromNetwork(String typeStatus) {
        // Mirrors loadBannerFromNetwork for the small icons, which need only a type status.
        model.requestActivity(getToken(), typeStatus, new StringCallback() {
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

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                String body = response.body();
                handleSmallBannerJson(body);
            }

            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                String result = response.body();
                handleSmallBannerJson(result);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showMessage("请检查网络");
                }
            }
        });
    }

    /**
     * Both branches first call saveBanner with an empty string, which replays the stored banner
     * for this position if one exists; when online, the network request then refreshes it. For
     * example, with position "1" already cached, the cached table is shown at once and replaced
     * when the request succeeds.
     */
    public void loadBanner(String status, String activityPosition) {
        if (NetworkUtils.isNetworkAvailable()) {
            saveBanner(activityPosition, "");
            loadBannerFromNetwork(status, activityPosition);
        } else {
            saveBanner(activityPosition, "");
        }
    }

    /**
     * Unlike loadBanner, the stored icons are replayed only when offline; when online, the screen
     * waits for the network or cache callback.
     */
    public void loadSmallBanner(String typeStatus) {
        if (NetworkUtils.isNetworkAvailable()) {
            loadSmallBannerFromNetwork(typeStatus);
        } else {
            saveSmallBanner("");
        }
    }

    /**
     * Fetches the course list. Unlike the banner paths, there is no connectivity check and no
     * loading indicator, and failures go to showActivity instead of showMessage.
     */
    public void loadCourses(String courseId, String courseType) {
        model.requestCourseInfo(getToken(), courseType, courseId, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                requestCourses(body);
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                String body = response.body();
                requestCourses(body);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showActivity("请检查网络");
                }
            }
        });
    }

    /**
     * Parsing is handed to RequestHelper together with the activity; the observer only forwards
     * the resulting list or reports a data error.
     */
    private void requestCourses(String body) {
        RequestHelper.requestDataWithActivity(body, CourseInfo.class,
                new BaseObserver<CourseInfo>() {
                    @Override
                    public void onListLoaded(List<CourseInfo> munuList) {
                        super.onListLoaded(munuList);
                        if (getView() != null) {
                            getView().showCourses(munuList);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (getView() != null) {
                            getView().showActivity("数据错误");
                        }
                    }
                }, getActivity());
    }

    /**
     * Stores the json when one is given; otherwise shows the cached banner, if any.
     */
    public void saveBanner(String activityPosition, String json) {
        // An empty or null json selects read mode: nothing is written, and the value stored under
        // BANNER_KEY plus the position is parsed and shown. For example, position "3" reads the
        // key BANNER_KEY followed by "3".
        if (!TextUtils.isEmpty(json)) {
            SharedPrefsUtils.putStringPreference(PrefKeys.ENG100_CACHE_DIR, PrefKeys.BANNER_KEY.concat(activityPosition), json);
        } else {
            String bannerString = SharedPrefsUtils.getStringPreference(PrefKeys.ENG100_CACHE_DIR, PrefKeys.BANNER_KEY.concat(activityPosition));
            if (!TextUtils.isEmpty(bannerString)) {
                handleBannerJson(activityPosition, bannerString);
            }
        }
    }

    /**
     * Stores the json when one is given; otherwise shows the cached small banner, if any.
     */
    public void saveSmallBanner(String json) {
        // Same read/write switch as saveBanner, but with one fixed key shared by all type
        // statuses, so icons stored for one status replace those stored for another.
        if (!TextUtils.isEmpty(json)) {
            SharedPrefsUtils.putStringPreference(PrefKeys.ENG100_CACHE_DIR, PrefKeys.USER_HOME_BANNER_SIGNATURE, json);
        } else {
            String bannerString = SharedPrefsUtils.getStringPreference(PrefKeys.ENG100_CACHE_DIR, PrefKeys.USER_HOME_BANNER_SIGNATURE);
            if (!TextUtils.isEmpty(bannerString)) {
                handleSmallBannerJson(bannerString);
            }
        }
    }
}
