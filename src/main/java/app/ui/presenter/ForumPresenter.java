/*
 * Loads the forum list for a ListView2 screen, preferring the server and falling back to a copy
 * kept in SharedPreferences. refreshForum requests fresh data when the network is up, and
 * otherwise asks cacheForum for the stored JSON. Every body, whether fresh, taken from OkGo's
 * cache or read from preferences, goes through parseJson. parseJson decodes it off the main
 * thread, writes any successful response back to preferences, and hands the list or an error
 * message to the view on the main thread. The request callbacks show and hide the loading
 * indicator around each network call.
 */
package app.ui.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.teacher.bean.ForumInfo;

import app.config.PrefKeys;
import app.mvp.view.ListView2;
import app.remote.request.ResourceApi;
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

public class ForumPresenter extends BaseActivityPresenter<ListView2<ForumInfo.TableBean>> {
    private final ResourceApi forumApi = new ResourceApi();

    public ForumPresenter(AppCompatActivity activity) {
        super(activity);
    }

    /**
     * Does two jobs. A non-empty string is stored under FORUM_KEY. An empty one means read the
     * stored copy instead: it is parsed if present, otherwise the view is told there is no
     * network.
     */
    private void cacheForum(String jsonCache) {
        if (!TextUtils.isEmpty(jsonCache)) {
            SharedPrefsUtils.putStringPreference(PrefKeys.ENG100_CACHE_DIR, PrefKeys.FORUM_KEY, jsonCache);
        } else {
            String cache = SharedPrefsUtils.getStringPreference(PrefKeys.ENG100_CACHE_DIR, PrefKeys.FORUM_KEY);
            if (!TextUtils.isEmpty(cache)) parseJson(cache);
            else {
                if (getView() != null) getView().showNoNetwork();
            }
        }
    }

    private void parseJson(final String json) {
        final StringBuilder errorMsg = new StringBuilder();
        Observable.create(new ObservableOnSubscribe<List<ForumInfo.TableBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ForumInfo.TableBean>> emitter) throws Exception {
                try {
                    BaseInfo baseInfo = JsonUtils.fromJson(json, BaseInfo.class);
                    // Only a response whose code equals "0000" counts as success. Its data field
                    // is then decoded a second time, as ForumInfo.
                    if ("0000".equals(baseInfo.getCode())) {
                        List<ForumInfo.TableBean> list = JsonUtils.fromJson(baseInfo.getData(), ForumInfo.class).getTable();
                        // Stores the whole response rather than just the list, so a later offline
                        // parse runs the same code check. Parsing a stored copy writes it back
                        // unchanged.
                        cacheForum(json);
                        emitter.onNext(list);
                    } else {
                        // The server message is kept and the stream completes without a list, so
                        // onComplete shows the message. An empty message shows nothing.
                        errorMsg.append(baseInfo.getMsg());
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
                .subscribe(new Observer<List<ForumInfo.TableBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<ForumInfo.TableBean> list) {
                        if (getView() != null) getView().showList(list);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (getView() != null) {
                            getView().showListError("Json解析出错");
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Reached only from the error-code branch, because the success branch
                        // emits onNext without ever completing.
                        if (getView() != null && !TextUtils.isEmpty(errorMsg.toString())) {
                            getView().showListError(errorMsg.toString());
                        }
                    }
                });
    }

    public void requestForum(String deviceToken) {
        forumApi.getForumData(getToken(), deviceToken, new StringCallback() {
            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                String jsonCache = response.body();
                parseJson(jsonCache);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showListError("网络异常");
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
                parseJson(json);
            }
        });

    }

    public void refreshForum(String deviceToken) {
        if (NetworkUtils.isNetworkAvailable()) {
            requestForum(deviceToken);
        } else {
            // Offline, the empty string steers cacheForum to the copy stored in preferences.
            cacheForum("");
        }
    }

}
