/*
 * Loads resource lists for a ResourceView, keyed by an int type. Type -1 fetches the top list, 0
 * the source list for an fcode, and 1 and 2 the new and old lists, which take an extra sortnum.
 * loadResources picks the request by type. For -1 and 0 it first shows any copy stored in
 * SharedPreferences and then asks the server. Types 1 and 2 are never stored and only report an
 * error when offline. Every body is decoded in parseResources off the main thread and handed to
 * the view together with its type.
 */
package app.ui.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.teacher.bean.ResourceInfo;

import app.config.PrefKeys;
import app.remote.request.ResourceApi;
import g.s.a.e.b.resource.ResourceView;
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

public class ResourcePresenter extends BaseActivityPresenter<ResourceView<ResourceInfo.TableBean>> {
    private final ResourceApi resourceApi = new ResourceApi();
    /**
     * Set true when loadResources sends a request and set false only on its offline path. While it
     * is true, a missing stored copy shows neither the retry view nor the no-network view, because
     * a response is still expected.
     */
    private boolean loading = false;

    public ResourcePresenter(AppCompatActivity activity) {
        super(activity);
    }


    /**
     * mode matters only when nothing is stored: 0 asks the view for the retry view, and any other
     * value calls showNoNetwork(type). A non-empty json is written under RESOURCE_KEY for type -1
     * and under fcode for every other type. An empty json instead reads from that same key and
     * parses what it finds.
     */
    public void cacheResources(int mode, int type, String fcode, String json) {
        if (!TextUtils.isEmpty(json)) {
            if (type == -1) {
                SharedPrefsUtils.putStringPreference(PrefKeys.ENG100_CACHE_DIR, PrefKeys.RESOURCE_KEY, json);
            } else {
                SharedPrefsUtils.putStringPreference(PrefKeys.ENG100_CACHE_DIR, fcode, json);
            }
        } else {
            String cache;
            if (type == -1) {
                cache = SharedPrefsUtils.getStringPreference(PrefKeys.ENG100_CACHE_DIR, PrefKeys.RESOURCE_KEY);
            } else {
                cache = SharedPrefsUtils.getStringPreference(PrefKeys.ENG100_CACHE_DIR, fcode);
            }
            // Parsing a stored copy calls back into this method with mode 0 and the same json,
            // which writes it back unchanged.
            if (!TextUtils.isEmpty(cache)) parseResources(type, fcode, cache);
            else {
                if (getView() != null && !loading) {
                    if (mode == 0) getView().showRetryView();
                    else getView().showNoNetwork(type);
                }
            }
        }
    }

    private void parseResources(int type, String fcode, String json) {
        final StringBuilder errorMsg = new StringBuilder();
        Observable.create(new ObservableOnSubscribe<List<ResourceInfo.TableBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ResourceInfo.TableBean>> emitter) throws Exception {
                try {
                    BaseInfo baseInfo = JsonUtils.fromJson(json, BaseInfo.class);
                    // Only code "0000" counts as success. Any other code completes the stream with
                    // the server message instead of a list.
                    if ("0000".equals(baseInfo.getCode())) {
                        List<ResourceInfo.TableBean> list = JsonUtils.fromJson(baseInfo.getData(), ResourceInfo.class).getTable();
                        // Types 1 and 2 are never stored. Type -1 always lands under RESOURCE_KEY.
                        // Type 0 is stored under the fcode passed in, so a fresh response for
                        // fcode A01 is saved under the key A01.
                        if (type == 0 || type == -1) cacheResources(0, type, fcode, json);
                        emitter.onNext(list);
                    } else {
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
                .subscribe(new Observer<List<ResourceInfo.TableBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<ResourceInfo.TableBean> list) {
                        if (getView() != null) {
                            getView().showResources(type, list);
                            // An empty source list (type 0) also brings up the retry view. Empty
                            // lists of any other type are simply shown.
                            if (type == 0 && list.size() == 0) {
                                getView().showRetryView();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (getView() != null) {
                            getView().showLoadError(type, "Json解析出错");
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Reached only from the error-code branch, because a successful parse
                        // emits onNext and never completes.
                        if (getView() != null && !TextUtils.isEmpty(errorMsg.toString())) {
                            getView().showLoadError(type, errorMsg.toString());
                        }
                    }
                });
    }

    private void requestTopData(int type, String deviceToken) {
        resourceApi.getTopData(getToken(), deviceToken, new StringCallback() {
            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                String jsonCache = response.body();
                parseResources(type, "", jsonCache);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showLoadError(type, "网络异常");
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
                parseResources(type, "", json);
            }
        });
    }

    public void loadResources(int type, String fcode, String sortnum, String deviceToken) {
        if (NetworkUtils.isNetworkAvailable()) {
            // Set before the stored copy is read, so that if none exists cacheResources shows no
            // empty-state view while this request is pending.
            loading = true;
            if (type == 0) {
                // Shows the stored list for this fcode at once. The network response then calls
                // showResources again for the same type.
                cacheResources(1, type, fcode, "");
                requestSourceData(type, fcode, deviceToken);
            } else if (type == 1) {
                requestNewData(type, fcode, sortnum, deviceToken);
            } else if (type == 2) {
                requestOldData(type, fcode, sortnum, deviceToken);
            } else if (type == -1) {
                // Same pattern for the top list, with its stored copy read from RESOURCE_KEY.
                cacheResources(1, type, "", "");
                requestTopData(type, deviceToken);
            }
        } else {
            loading = false;
            // Offline, types 0 and -1 fall back to stored copies with mode 1, so a missing copy
            // calls showNoNetwork(type). Types 1 and 2 report the error directly, and any other
            // type does nothing.
            if (type == 0) cacheResources(1, type, fcode, "");
            else if (type == -1) cacheResources(1, type, "", "");
            else if (type == 1) getView().showLoadError(1, "请检查网络");
            else if (type == 2) getView().showLoadError(2, "请检查网络");
        }
    }


    public void requestNewData(int type, String fcode, String sortnum, String deviceToken) {
        // The callbacks show and hide the loading view around the call and report a network
        // failure as a load error for this type. Fresh bodies are parsed with the real fcode, and
        // bodies from OkGo's cache with an empty one.
        resourceApi.getNewData(getToken(), fcode, sortnum, deviceToken, new StringCallback() {
            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                String jsonCache = response.body();
                parseResources(type, "", jsonCache);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showLoadError(type, "网络异常");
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
                parseResources(type, fcode, json);
            }
        });
    }

    public void requestOldData(int type, String fcode, String sortnum, String deviceToken) {
        // Same flow as requestNewData, sent to the old-data endpoint. Its results are never
        // stored.
        resourceApi.getOldData(getToken(), fcode, sortnum, deviceToken, new StringCallback() {
            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                String jsonCache = response.body();
                parseResources(type, "", jsonCache);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showLoadError(type, "网络异常");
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
                parseResources(type, fcode, json);
            }
        });
    }

    public void requestSourceData(int type, String fcode, String deviceToken) {
        // Used for type 0. A fresh body parsed here is stored under fcode by parseResources, while
        // a body from OkGo's cache is parsed with an empty fcode.
        resourceApi.getSourceData(getToken(), fcode, deviceToken, new StringCallback() {
            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                String jsonCache = response.body();
                parseResources(type, "", jsonCache);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showLoadError(type, "网络异常");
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
                parseResources(type, fcode, json);
            }
        });
    }

}
