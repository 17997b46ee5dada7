/*
 * Loads the special book list into a SpecialBookView, replaying the copy cached in shared
 * preferences before asking the network. refreshBooks records network availability in isOnline,
 * replays the cache through syncBookCache, and when online posts the request through
 * SpecialRequest. Responses are parsed on the io scheduler. Codes "0000" and "2001" yield a
 * SpecialBookInfo for the view and, for network bodies, overwrite the cache, while other codes
 * show the server message. Every view call checks getView() for null, since a response can arrive
 * after the view is gone.
 */
package special.answer.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.ixritix.bean.SpecialBookInfo;

import app.config.PrefKeys;
import app.ui.dialog.BaseActivityPresenter;
import app.util.JsonUtils;
import app.util.NetworkUtils;
import app.util.SharedPrefsUtils;
import app.special.request.SpecialRequest;
import special.answer.view.SpecialBookView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class SpecialBookPresenter extends BaseActivityPresenter<SpecialBookView> {

    private final SpecialRequest request = new SpecialRequest();

    /**
     * refreshBooks sets this before the cache replay, and syncBookCache reads it to decide whether
     * an empty cache shows the no-network view.
     */
    private boolean isOnline = false;

    public SpecialBookPresenter(AppCompatActivity activity) {
        super(activity);
    }

    private void loadBooks(String ucode, String bookCate, String deviceToken) {
        // A ucode of "0" is sent as an empty string; any other value, such as "123", is sent
        // unchanged.
        String means="";
        if("0".equals(ucode)){
            means="";
        }else{
            means=ucode;
        }
        request.loadBookData(getToken(), means, bookCate,deviceToken, new StringCallback() {

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
                }
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                String body = response.body();
                handleBookResponse(1, body);
            }

            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                handleBookResponse(1, body);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                int code = response.code();
                // Codes 500 and 404 show the server-error message; every other code, including
                // failures without an HTTP response, shows the check-network message.
                if (code == 500 || code == 404) {
                    if (getView() != null) {
                        getView().showMessage("服务器错误");
                    }
                } else {
                    if (getView() != null) {
                        getView().showMessage("请检查网络");
                    }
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
     * Type 1 marks a body fresh from the network, which is stored after parsing; type 0 marks a
     * cache replay, which is not written back. message collects the server text on non-success
     * codes and is read in onComplete.
     */
    private void handleBookResponse(int type, String json) {
        final StringBuilder message = new StringBuilder();

        Observable.create(new ObservableOnSubscribe<SpecialBookInfo>() {

            @Override
            public void subscribe(ObservableEmitter<SpecialBookInfo> emitter) throws Exception {
                try {
                    BaseInfo baseInfo = JsonUtils.fromJson(json, BaseInfo.class);
                    if ("0000".equals(baseInfo.getCode()) || "2001".equals(baseInfo.getCode())) {// success
                        SpecialBookInfo info = JsonUtils.fromJson(baseInfo.getData(), SpecialBookInfo.class);

                        if (type == 1) {
                            // The data is parsed before storing, so a body whose data fails to
                            // parse throws first and never replaces the cache.
                            syncBookCache(type, json);
                        }

                        emitter.onNext(info);

                    } else {// error
                        message.append(baseInfo.getMsg());
                        emitter.onComplete();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    emitter.onError(ex);
                }
            }

        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<SpecialBookInfo>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(SpecialBookInfo value) {
                if (getView() != null) {
                    getView().showBookInfo(value);

                    // An empty table still reaches showBookInfo, and the retry view is shown as
                    // well.
                    if (value.getTable().size() == 0) {
                        getView().showRetryView();
                    }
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
                // message is filled only by a non-success code, which completes without emitting.
                // A successful emit does not complete, so this block does not run after a book
                // list.
                if (getView() != null && !TextUtils.isEmpty(message.toString())) {
                    getView().showMessage(message.toString());
                }
            }

        });
    }

    public void refreshBooks(String userCode, String bookCate,String deviceToken) {
        if (NetworkUtils.isNetworkAvailable()) {
            isOnline = true;
            // When online, the cached copy is shown first with type 0, and the network response
            // replaces it when it arrives. When offline, only the cache is shown, or the
            // no-network view if the cache is empty.
            syncBookCache(0, "");
            loadBooks(userCode, bookCate, deviceToken);

        } else {
            isOnline = false;
            syncBookCache(0, "");
        }
    }

    /**
     * Non-empty json is stored. Empty json replays the stored copy, and when there is none, only
     * the offline case shows showNoNetwork. One key serves every bookCate, so it holds whichever
     * category was fetched last.
     */
    public void syncBookCache(int type, String json) {
        if (!TextUtils.isEmpty(json)) {
            SharedPrefsUtils.putStringPreference(PrefKeys.ENG100_CACHE_DIR, PrefKeys.SPECIAL_BOOK_KEY, json);

        } else {
            String cacheJson = SharedPrefsUtils.getStringPreference(PrefKeys.ENG100_CACHE_DIR, PrefKeys.SPECIAL_BOOK_KEY);
            if (!TextUtils.isEmpty(cacheJson)) {
                // The type passes through unchanged; refreshBooks passes 0, so the replay does not
                // rewrite the same json.
                handleBookResponse(type, cacheJson);

            } else {
                if (getView() != null) {
                    // When online with no cache, nothing is shown here, and the pending network
                    // request fills the view.
                    if (!isOnline) {
                        getView().showNoNetwork();
                    }
                }
            }
        }
    }

}
