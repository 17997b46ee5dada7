/*
 * Loads the question items of one book into a SpecialItemView, caching each book's raw response in
 * shared preferences under its own key. refreshItems records network availability in isOnline,
 * replays that book's cache through syncItemCache, and when online posts the request through
 * SpecialRequest. Parsing runs on the io scheduler. For codes "0000" and "2001", the data array
 * becomes the item table, and the envelope's charge-delay, pay and teacher flags are copied onto a
 * new SpecialItemInfo, which the view receives. Network bodies also overwrite the cache. View
 * calls check getView() for null.
 */
package special.answer.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonArray;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.ixritix.bean.SpecialItemInfo;

import app.config.PrefKeys;
import app.ui.dialog.BaseActivityPresenter;
import app.util.JsonUtils;
import app.util.NetworkUtils;
import app.util.SharedPrefsUtils;
import app.special.request.SpecialRequest;
import special.answer.view.SpecialItemView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class SpecialItemPresenter extends BaseActivityPresenter<SpecialItemView> {

    /**
     * refreshItems writes this before the cache replay, and syncItemCache reads it so that the
     * no-network view appears only when offline.
     */
    private boolean isOnline = false;

    private final SpecialRequest request = new SpecialRequest();

    public SpecialItemPresenter(AppCompatActivity activity) {
        super(activity);
    }

    private void loadSpecialItems(String ucode, String bookCode,String deviceToken) {
        // ucode is sent as given; unlike book loading, "0" is not turned into an empty string. The
        // argument order matches loadSpecialQuestions, with deviceToken before bookCode.
        request.loadSpecialQuestions(getToken(), ucode, deviceToken, bookCode, new StringCallback() {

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
                handleItemResponse(1, bookCode, body);
            }

            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                handleItemResponse(1, bookCode, body);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                int code = response.code();
                // Codes 500 and 404 show the server-error message; any other code shows the
                // check-network message.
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
     * Type 1 marks a network body, which is stored under bookCode's key after parsing; type 0
     * marks a replay, which is not stored again. message holds the server text for non-success
     * codes and is read in onComplete.
     */
    private void handleItemResponse(int type, String bookCode, String json) {
        final StringBuilder message = new StringBuilder();

        Observable.create(new ObservableOnSubscribe<SpecialItemInfo>() {

            @Override
            public void subscribe(ObservableEmitter<SpecialItemInfo> emitter) throws Exception {
                try {
                    BaseInfo baseInfo = JsonUtils.fromJson(json, BaseInfo.class);
                    if ("0000".equals(baseInfo.getCode()) || "2001".equals(baseInfo.getCode())) {// success
                        // The items come from the envelope's data array, while the flags the
                        // adapter uses for lock icons and pricing come from the envelope itself.
                        JsonArray jsonArray = baseInfo.getDataArr();

                        SpecialItemInfo info = new SpecialItemInfo();
                        info.setTable(JsonUtils.fromJsonArray(jsonArray, SpecialItemInfo.TableBean.class));
                        info.setChargeDelay(baseInfo.getChargeDelay());
                        info.setIsPay(baseInfo.getIsPay());
                        info.setIsTeacher(baseInfo.getIsTeacher());

                        if (type == 1) {
                            // Storing after the table parses means a body that fails to parse
                            // never replaces the cached copy.
                            syncItemCache(type, bookCode, json);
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
        .subscribe(new Observer<SpecialItemInfo>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(SpecialItemInfo value) {
                if (getView() != null) {
                    getView().showItemInfo(value);

                    // An empty table is still passed to showItemInfo, followed by the retry view.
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
                if (getView() != null && !TextUtils.isEmpty(message.toString())) {
                    getView().showMessage(message.toString());
                }
            }

        });
    }

    /**
     * Each book has its own key: SPECIAL_TEST_KEY, then "&", then the book code, so for book code
     * "B7" the key ends in "&B7". A null bookCode makes concat throw NullPointerException.
     */
    public String cacheKey(String bookCode) {
        return PrefKeys.SPECIAL_TEST_KEY.concat("&").concat(bookCode);
    }

    public void refreshItems(String ucode, String bookCode,String deviceToken) {
        if (NetworkUtils.isNetworkAvailable()) {
            isOnline = true;
            syncItemCache(0, bookCode, "");
            // The cached copy is shown first, and the network response replaces it when it
            // arrives. When offline, only the cache or the no-network view is shown.
            loadSpecialItems(ucode, bookCode,deviceToken);

        } else {
            isOnline = false;
            syncItemCache(0, bookCode, "");
        }
    }

    /**
     * Non-empty json is stored under this book's key. Empty json replays the stored copy, or shows
     * showNoNetwork only when offline with nothing cached.
     */
    public void syncItemCache(int type, String bookCode, String json) {
        if (!TextUtils.isEmpty(json)) {
            SharedPrefsUtils.putStringPreference(PrefKeys.ENG100_CACHE_DIR, cacheKey(bookCode), json);

        } else {
            String cacheJson = SharedPrefsUtils.getStringPreference(PrefKeys.ENG100_CACHE_DIR, cacheKey(bookCode));
            if (!TextUtils.isEmpty(cacheJson)) {
                // refreshItems passes type 0, so a replayed body is not written back to the same
                // key.
                handleItemResponse(type, bookCode, cacheJson);

            } else {
                if (getView() != null) {
                    // When online with nothing cached, nothing is shown here, and the view is left
                    // to the pending request.
                    if (!isOnline) {
                        getView().showNoNetwork();
                    }
                }
            }
        }
    }

}
