/*
 * Loads book lists from three list endpoints and one course endpoint into a ListView2, keeping the
 * last good list JSON in shared preferences. A load shows any saved copy first and then fetches
 * from the network. Each response goes through parseBookList, which decodes it on an io thread,
 * optionally stores it, and delivers it on the main thread. A code of "0000" means success; any
 * other code shows the server's msg as a list error.
 */
package app.book.present;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.ixritix.bean.BookInfo;

import app.config.PrefKeys;
import app.book.api.BookApi;
import app.mvp.view.ListView2;
import app.ui.dialog.BaseActivityPresenter;
import app.util.JsonUtils;
import app.util.NetworkUtils;
import app.util.SharedPrefsUtils;


import java.util.List;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;

public class BookListPresenter extends BaseActivityPresenter<ListView2<BookInfo.TableBean>> {

    /**
     * True while a network fetch is expected; an empty saved cache then shows nothing instead of
     * the no-network view.
     */
    private boolean loading = false;
    private final BookApi bookApi = new BookApi();

    public BookListPresenter(AppCompatActivity activity) {
        super(activity);
    }

    // type 0 is cached under BOOK_KEY, type 1 under ORDER_BOOK_KEY; isCache 1 stores the json
    private void parseBookList(int type, final int isCache, final String json){
        // Collects the server's message on the io thread so that onComplete can show it on the
        // main thread.
        final StringBuilder msgsb = new StringBuilder();
        Observable.create(new ObservableOnSubscribe<List<BookInfo.TableBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<BookInfo.TableBean>> e) throws Exception {
                try {
                    BaseInfo baseInfo = JsonUtils.fromJson(json, BaseInfo.class);
                    // Any exception while decoding, including a null or malformed body, goes to
                    // onError and shows a parse error message.
                    if ("0000".equals(baseInfo.getCode())) {
                        BookInfo bookInfo = JsonUtils.fromJson(baseInfo.getData(), BookInfo.class);
                        List<BookInfo.TableBean> tableBeans = bookInfo.getTable();
                        if(type==0 && isCache==1){
                            cacheBookData(json);
                        }else if(type==1 && isCache==1){
                            cacheTestBookData(json);
                        }
                        // The success path emits onNext without onComplete, so onComplete only
                        // fires for a non-"0000" code and shows its message.
                        e.onNext(tableBeans);
                    }else{
                        String msg = baseInfo.getMsg();
                        msgsb.append(msg);
                        e.onComplete();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    e.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<BookInfo.TableBean>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<BookInfo.TableBean> t) {
                // An empty list is still passed to showList, and the retry view is shown on top of
                // it.
                if(getView()!=null){
                    getView().showList(t);
                    if(t.size()==0){
                        getView().showRetryView();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if(getView()!=null) {
                    getView().showListError("解析出错");
                }

            }

            @Override
            public void onComplete() {
                if(getView()!=null) {
                    getView().showListError(msgsb.toString());
                }
            }
        });
    }

    /**
     * Results are parsed as type 0 and stored under BOOK_KEY. onCacheSuccess fires only when the
     * request failed and OkGo had a cached copy.
     */
    private void fetchBookData(String ucode, String devicetoken, String booktype){
        bookApi.postTestData(getToken(), ucode, devicetoken, booktype, new StringCallback() {

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                String body = response.body();
                parseBookList(0, 1, body);
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if(getView()!=null){
                    getView().showLoading();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                parseBookList(0, 1, body);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if(getView()!=null){
                    getView().showListError("请检查网络");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if(getView()!=null){
                    getView().hideLoading();
                }

            }
        });
    }

    /**
     * isCache 0 means class books are shown but never written to the saved list.
     */
    private void fetchClassBook(String classcode, String devicetoken){
        bookApi.postClassBook(getToken(), classcode, devicetoken, new StringCallback() {

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                String body = response.body();
                parseBookList(0, 0, body);
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if(getView()!=null){
                    getView().showLoading();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                parseBookList(0, 0, body);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if(getView()!=null){
                    getView().showListError("请检查网络");
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                if(getView()!=null){
                    getView().hideLoading();
                }

            }
        });
    }

    /**
     * With FIRST_CACHE_THEN_REQUEST, parseBookList can run twice: once with OkGo's cached body and
     * once with the fresh one. Both are stored under ORDER_BOOK_KEY.
     */
    private void fetchTestBook(String ucode, String devicetoken){
        bookApi.postUserOrder(getToken(), ucode, devicetoken, new StringCallback() {

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                String body = response.body();
                parseBookList(1, 1, body);
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if(getView()!=null){
                    getView().showLoading();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                parseBookList(1, 1, body);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if(getView()!=null){
                    getView().showListError("请检查网络");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if(getView()!=null){
                    getView().hideLoading();
                }
            }
        });
    }

    /**
     * A non-empty json is stored. An empty one reads the saved copy back and shows it, parsing
     * with isCache 0 so it is not written again. A blank or whitespace-only saved value counts as
     * missing.
     */
    private void cacheBookData(String json){
        if(!TextUtils.isEmpty(json)){
            SharedPrefsUtils.putStringPreference(PrefKeys.ENG100_CACHE_DIR, PrefKeys.BOOK_KEY, json);
        }else{
            String cacheData = SharedPrefsUtils.getStringPreference(PrefKeys.ENG100_CACHE_DIR, PrefKeys.BOOK_KEY);
            if(!TextUtils.isEmpty(cacheData) && !TextUtils.isEmpty(cacheData.trim())){
                parseBookList(0, 0, cacheData);
            }else{
                // While loading is true a fetch is pending, so the no-network view is held back.
                if(getView()!=null && !loading){
                    getView().showNoNetwork();
                }
            }
        }
    }

    /**
     * Same store-or-show logic as cacheBookData, using ORDER_BOOK_KEY and type 1.
     */
    private void cacheTestBookData(String json){
        if(!TextUtils.isEmpty(json)){
            SharedPrefsUtils.putStringPreference(PrefKeys.ENG100_CACHE_DIR, PrefKeys.ORDER_BOOK_KEY, json);
        }else{
            String cacheData = SharedPrefsUtils.getStringPreference(PrefKeys.ENG100_CACHE_DIR, PrefKeys.ORDER_BOOK_KEY);
            if(!TextUtils.isEmpty(cacheData) && !TextUtils.isEmpty(cacheData.trim())){
                parseBookList(1, 0, cacheData);
            }else{
                if(getView()!=null&&!loading){
                    getView().showNoNetwork();
                }
            }
        }
    }

    /**
     * When online, the saved list is shown first and then replaced by the fetched one; when
     * offline, only the saved list or the no-network view is shown.
     */
    public void loadBookData(String ucode, String devicetoken, String booktype){
        if(NetworkUtils.isNetworkAvailable()){
            loading = true;
            cacheBookData("");
            fetchBookData(ucode, devicetoken, booktype);
        }else{
            loading = false;
            cacheBookData("");
        }
    }

    /**
     * Class books have no saved copy, so when offline this goes straight to the no-network view.
     */
    public void loadClassBook(String classcode, String devicetoken){
        if(NetworkUtils.isNetworkAvailable()){
            fetchClassBook(classcode, devicetoken);
        }else{
            if(getView()!=null){
                getView().showNoNetwork();
            }
        }
    }

    /**
     * booktype is accepted but not used; fetchTestBook sends only ucode and the device token.
     */
    public void loadTestBook(String ucode, String devicetoken, String booktype){
        if(NetworkUtils.isNetworkAvailable()){
            loading = true;
            cacheTestBookData("");
            fetchTestBook(ucode, devicetoken);
        }else{
            loading = false;
            cacheTestBookData("");
        }
    }

    /**
     * This path has no network check and no saved copy. The body is decoded in the callback, and
     * the list is read from the data array instead of a BookInfo table. No onError override is
     * present, so a failed request only ends the loading indicator.
     */
    public void loadOverCourse(String ucode, String devicetoken){
        bookApi.postOverCourse(getToken(), ucode, devicetoken, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if(getView()!=null){
                    getView().showLoading();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if(getView()!=null){
                    getView().hideLoading();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                BaseInfo objectBean = JsonUtils.fromJson(json, BaseInfo.class);
                // Any code other than "0000" shows the server's msg instead of a list.
                if("0000".equals(objectBean.getCode())){
                    if(getView()!=null){
                        com.google.gson.JsonArray jsonArr = objectBean.getDataArr();
                        List<BookInfo.TableBean> array = JsonUtils.fromJsonArray(jsonArr, BookInfo.TableBean.class);
                        ((ListView2)getView()).showList(array);
                    }
                }else{
                    if(getView()!=null){
                        getView().showListError(objectBean.getMsg());
                    }
                }
            }
        });
    }


}
