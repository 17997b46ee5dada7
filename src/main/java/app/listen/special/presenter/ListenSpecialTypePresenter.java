/*
 * Loads the category table for a resource and grade, showing cached data first and refreshing from
 * the network, and offers grade-based filtering and de-duplication of the resulting list.
 * loadTable records whether a request is being made, replays the stored body through handleCache
 * and, when online, calls requestTable, whose OkGo callback feeds parseTable. parseTable decodes
 * on the io thread, stores successful network bodies through handleCache and reports a list or an
 * error message on the main thread. filterByGrade and distinctByGrade work on any list the caller
 * supplies and keep its order.
 */
package app.listen.special.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.wh.listen.special.bean.ListenSpecialType;

import app.config.PrefKeys;
import app.listen.special.api.ListenSpecialApi;
import listen.special.view.ListenSpecialTypeView;
import app.ui.dialog.BaseActivityPresenter;
import app.util.JsonUtils;
import app.util.NetworkUtils;
import app.util.SharedPrefsUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ListenSpecialTypePresenter extends BaseActivityPresenter<ListenSpecialTypeView> {

    private final ListenSpecialApi api = new ListenSpecialApi();
    /**
     * Lets handleCache tell an offline load, which must report an empty cache, from an online one,
     * where the request callbacks report the outcome.
     */
    private boolean networkRequested;

    public ListenSpecialTypePresenter(AppCompatActivity context) {
        super(context);
    }

    /**
     * Online, the cached table reaches the view before the request starts and the network result
     * follows, so showList can run twice for one call.
     */
    public void loadTable(final String resCode, final String grade) {
        if (NetworkUtils.isNetworkAvailable()) {
            networkRequested = true;
            handleCache(resCode, "");
            requestTable(resCode, grade);
        } else {
            networkRequested = false;
            handleCache(resCode, "");
        }
    }

    private void requestTable(final String resCode, final String grade) {
        api.getCategories(getToken(), resCode, grade, new StringCallback() {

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
                // OkGo's live and cached responses take the same route with cache 1 and are stored
                // after a successful parse.
                parseTable(resCode, 1, body);
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                String body = response.body();
                parseTable(resCode, 1, body);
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
     * cache 1 marks a network body to be stored, and 0 marks a body read from preferences. The
     * StringBuilder carries the server message from the io thread to onComplete.
     */
    private void parseTable(String resCode, int cache, String cacheStr) {
        StringBuilder stringBuilder = new StringBuilder();
        Observable.create(new ObservableOnSubscribe<List<ListenSpecialType.TableBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ListenSpecialType.TableBean>> e) throws Exception {
                try {
                    BaseInfo baseInfo = JsonUtils.fromJson(cacheStr, BaseInfo.class);
                    // A code other than "0000" emits no table and ends with onComplete and the
                    // server message.
                    if ("0000".equals(baseInfo.getCode())) {
                        List<ListenSpecialType.TableBean> table = JsonUtils.fromJson(baseInfo.getData(), ListenSpecialType.class).getTable();
                        // Called only after the table decoded, so a response that fails to parse
                        // never replaces the stored body.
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
                .subscribe(new Observer<List<ListenSpecialType.TableBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<ListenSpecialType.TableBean> value) {
                        if (getView() != null) {
                            getView().showList(value);
                            // An empty table is still shown, then the retry view is offered as
                            // well.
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
     * A non-empty cacheStr is written under the type key plus resCode; an empty one reads that
     * entry and reparses it with cache 0. grade is not part of the key, so requests for different
     * grades under one resCode overwrite the same entry.
     */
    private void handleCache(final String resCode, String cacheStr) {
        if (!TextUtils.isEmpty(cacheStr)) {
            SharedPrefsUtils.putStringPreference(PrefKeys.ENG100_CACHE_DIR,
                    PrefKeys.LISTEN_SPECIAL_TYPE_KEY.concat(resCode),
                    cacheStr);
        } else {
            cacheStr = SharedPrefsUtils.getStringPreference(PrefKeys.ENG100_CACHE_DIR,
                    PrefKeys.LISTEN_SPECIAL_TYPE_KEY.concat(resCode));
            if (!TextUtils.isEmpty(cacheStr) && !TextUtils.isEmpty(cacheStr.trim())) {
                parseTable(resCode, 0, cacheStr);
            } else {
                // Reached when the stored entry is missing or blank; the offline state is shown
                // only if no request is pending.
                if (getView() != null && !networkRequested) {
                    getView().showNoNetwork();
                }
            }
        }
    }

    /**
     * Returns a new list of the tables whose grade equals grade, in input order; an empty input
     * gives an empty list. Each table must carry a non-null grade, since equals is called on it.
     */
    public List<ListenSpecialType.TableBean> filterByGrade(List<ListenSpecialType.TableBean> tables, String grade) {
        List<ListenSpecialType.TableBean> filterTables = new ArrayList<>();
        for (ListenSpecialType.TableBean table : tables) {
            if (table.getGrade().equals(grade)) filterTables.add(table);
        }
        return filterTables;
    }

    /**
     * Keeps the first table seen for each grade in input order: grades 7, 8, 7, 9 give the first
     * 7, then 8, then 9. Each table is checked against the kept list, so the cost grows with the
     * square of the list size.
     */
    public List<ListenSpecialType.TableBean> distinctByGrade(List<ListenSpecialType.TableBean> tables) {
        List<ListenSpecialType.TableBean> distinctTables = new ArrayList<>();
        for (ListenSpecialType.TableBean table : tables) {
            if (!containsGrade(distinctTables, table.getGrade())) {
                distinctTables.add(table);
            }
        }
        return distinctTables;
    }

    /**
     * Linear scan with equals on each kept item's grade, returning on the first match.
     */
    private boolean containsGrade(List<ListenSpecialType.TableBean> items, String grade) {
        for (ListenSpecialType.TableBean item : items) {
            if (item.getGrade().equals(grade)) return true;
        }
        return false;
    }
}
