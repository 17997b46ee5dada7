/*
 * Loads the talk list for a paper part. It shows a copy cached in shared preferences first and
 * then, when the network is available, the server response. parseTalks decodes the BaseInfo
 * envelope on an io thread and passes the table to the TalkListCallback view on the main thread.
 * Only data from the request is stored back. Unlike the sample list, the cache here is one entry
 * under LISTEN_TALK_KEY with no paper or part in the key.
 */
package app.talk.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.wh.listen.talk.bean.BranoViaBean;

import app.config.PrefKeys;
import app.ui.dialog.BaseActivityPresenter;
import app.util.JsonUtils;
import app.util.NetworkUtils;
import app.util.SharedPrefsUtils;
import listen.talk.api.OralQuestionApi;
import app.listen.talk.callback.TalkListCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class TalkPresenter extends BaseActivityPresenter<TalkListCallback> {
    private final OralQuestionApi model;
    /**
     * Written by loadTalks before cacheOrLoad runs, and read there to choose whether an empty
     * cache shows the no-network view.
     */
    private boolean online = false;

    public void loadTalks(String paperId, String partId) {
        if (NetworkUtils.isNetworkAvailable()) {
            online = true;
            // 先加载本地缓存,不存储新数据
            cacheOrLoad("");
            // 加载网络数据,存储最新数据
            requestTalks(paperId, partId);
        } else {
            online = false;
            // 加载缓存数据
            cacheOrLoad("");
        }
    }

    /**
     * paperId and partId reach only the request. The cached entry is whichever successful response
     * arrived last, for any paper or part.
     */
    private void requestTalks(String paperId, String partId) {
        String token = getToken();
        model.getPartData(token, paperId, partId, new StringCallback() {
            @Override
            public void onCacheSuccess(Response<String> response) {
                // A response served from OkGo's cache counts as request data (from 1) and is saved
                // to preferences as well.
                super.onCacheSuccess(response);
                String resultJson = response.body();
                parseTalks(1, resultJson);
            }

            @Override
            public void onSuccess(Response<String> response) {
                String resultJson = response.body();
                parseTalks(1, resultJson);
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

    // 非空时存储数据,为空时读取缓存
    private void cacheOrLoad(String resultJson) {
        if (!TextUtils.isEmpty(resultJson)) {
            // Each successful parse of request data overwrites this one shared entry.
            SharedPrefsUtils.putStringPreference(PrefKeys.ENG100_CACHE_DIR, PrefKeys.LISTEN_TALK_KEY, resultJson);
        } else {
            String branoVia = SharedPrefsUtils.getStringPreference(PrefKeys.ENG100_CACHE_DIR, PrefKeys.LISTEN_TALK_KEY);
            // A stored value made only of whitespace counts as no cache. showNoNetwork is called
            // only offline, because online the request clears loading itself.
            if (!TextUtils.isEmpty(branoVia) && !TextUtils.isEmpty(branoVia.trim())) {
                // from 0 keeps the cached copy from being saved again.
                parseTalks(0, branoVia);
            } else if (getView() != null && !online) {
                getView().showNoNetwork();
            }
        }
    }

    public TalkPresenter(AppCompatActivity activity) {
        super(activity);
        model = new OralQuestionApi();
    }

    /**
     * Parsing runs on a background scheduler and results reach the view on the main thread. output
     * carries the server message from subscribe to onComplete.
     * from is 0 for data read from preferences and 1 for data from the request. Only 1 is written
     * back.
     */
    private void parseTalks(final int from, final String json) {
        final StringBuilder output = new StringBuilder();
        Observable.create(new ObservableOnSubscribe<List<BranoViaBean.TableBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<BranoViaBean.TableBean>> e) throws Exception {
                try {
                    BaseInfo baseInfo = JsonUtils.fromJson(json, BaseInfo.class);
                    // Only the code "0000" yields a list. Any other code stores msg in output and
                    // completes with no list.
                    if ("0000".equals(baseInfo.getCode())) {
                        BranoViaBean talkBean = JsonUtils.fromJson(baseInfo.getData(), BranoViaBean.class);
                        List<BranoViaBean.TableBean> list = talkBean.getTable();
                        if (from == 1) {
                            cacheOrLoad(json);
                        }
                        // onNext is not followed by onComplete. showListError in onComplete is
                        // therefore reached only through the non-success branch.
                        e.onNext(list);
                    } else {
                        String msg = baseInfo.getMsg();
                        output.append(msg);
                        e.onComplete();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    // Decoding or cache errors, including a null envelope, end the stream through
                    // onError, which shows the parse-error message.
                    e.onError(e1);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<BranoViaBean.TableBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<BranoViaBean.TableBean> objects) {
                        if (getView() != null) {
                            getView().showList(objects);
                            // An empty table still goes to showList, followed by showRetryView.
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
                        // output holds the server msg appended in subscribe, so this shows the
                        // reason the server gave.
                        if (getView() != null) getView().showListError(output.toString());
                    }
                });
    }
}
