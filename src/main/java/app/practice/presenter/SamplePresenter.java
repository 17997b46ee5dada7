/*
 * Loads question samples for a test screen, keeps the last good reply in shared preferences, and
 * reports results to a TestCallback view. loadSample reads the cache first and, when online, also
 * requests fresh data, whose reply is parsed and stored again; as a result the view can receive
 * onSampleLoaded more than once. Every sample reply, whether it comes from the network, from the
 * request cache or from preferences, passes through parseSampleJson. That method parses on an io
 * thread and delivers on the main thread. The networkLoaded flag is shared by loadSample and
 * cacheSample and decides whether an empty cache closes the view. Book-table and answer-status
 * lookups are separate single requests with their own error paths.
 */
package app.practice.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.ixritix.bean.BookInfo;
import com.gardavio.eng100.ixritix.bean.SampleInfo;

import app.config.PrefKeys;
import app.ixritix.callback.TestCallback;
import app.network.request.BookApi;
import app.ui.dialog.BaseActivityPresenter;
import app.util.JsonUtils;
import app.util.NetworkUtils;
import app.util.SharedPrefsUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class SamplePresenter extends BaseActivityPresenter<TestCallback> {
    /**
     * One BookApi instance used by every request in this presenter.
     */
    private final BookApi repository;

    /**
     * Set by each loadSample call to whether it found a network. cacheSample reads it so that a
     * missing cache closes the view only when no network request is on its way.
     */
    private boolean networkLoaded = false;

    public SamplePresenter(AppCompatActivity activity) {
        super(activity);
        repository = new BookApi();
    }

    /**
     * Offline, the view is closed instead of sending. Online, the reply is cached under a key
     * built from the code argument, not from the book code.
     */
    public void requestSample(String url, String mobile, String code, String bookCode, String testCode) {
        if (NetworkUtils.isNetworkAvailable()) {
            loadSampleWithParams(url, mobile, code, bookCode, testCode);
        } else {
            if (getView() != null) {
                getView().onClose();
            }
        }
    }
    public void requestBookTable(String bookCode){
        if (NetworkUtils.isNetworkAvailable()) {
            fetchBookTable(bookCode);
        } else {
            getView().onInputChanged("请检查网络！");
        }
    }
    /**
     * index and objectId are carried through every outcome so the view can match each reply,
     * success or failure, to the item that asked for it.
     */
    public void requestAnswerStatus(String token, int index, String objectId, String sampleId, String paper) {
        if (NetworkUtils.isNetworkAvailable()) {
            fetchAnswerStatus(token, index, objectId, sampleId, paper);
        } else {
            if (getView() != null) {
                getView().onSubmit(index, objectId, "请检查网络");
            }
        }
    }

    /**
     * networkLoaded is set before cacheSample runs because cacheSample reads it when nothing is
     * cached. cacheSample receives (paper, bookCode) as its first two parameters, so a paper of
     * "1" selects the fixed key. The cached copy is shown first, and when online the network reply
     * follows.
     */
    public void loadSample(String url, String paper, String bookCode, String testCode) {
        if (NetworkUtils.isNetworkAvailable()) {
            networkLoaded = true;
            cacheSample(paper, bookCode, "");
            dispatchSample(url, paper, bookCode, testCode);
        } else {
            networkLoaded = false;
            cacheSample(paper, bookCode, "");
        }
    }

    /**
     * Only papers "1" and "2" start a request. Any other value leaves the cached result, or
     * nothing, as the only output.
     */
    private void dispatchSample(String url, String paper, String bookCode, String testCode) {
        if ("1".equals(paper)) {
            loadSampleFirst(url, paper, bookCode, testCode);
        } else if ("2".equals(paper)) {
            loadSampleSecond(url, paper, bookCode, testCode);
        }
    }

    // Stores the json when given, otherwise loads the cached json; type "1" uses the fixed key
    public void cacheSample(String bookCode, String paper, String json) {
        // The key is built from the second argument. For example, with arguments ("2", "B7", json)
        // the value is stored under REAL_SAMPLE_KEY followed by "&B7"; with a first argument of
        // "1", the second argument is ignored.
        String key = buildCacheKey(paper);
        if (!TextUtils.isEmpty(json)) {
            if("1".equals(bookCode)){
                SharedPrefsUtils.putStringPreference(PrefKeys.ENG100_CACHE_DIR, PrefKeys.REAL_SAMPLE_KEY, json);
            }else {
                SharedPrefsUtils.putStringPreference(PrefKeys.ENG100_CACHE_DIR, key, json);
            }
        } else {
            if("1".equals(bookCode)){
                json = SharedPrefsUtils.getStringPreference(PrefKeys.ENG100_CACHE_DIR, PrefKeys.REAL_SAMPLE_KEY);
            }else {
                json = SharedPrefsUtils.getStringPreference(PrefKeys.ENG100_CACHE_DIR, key);
            }
            // A cache hit is parsed with type 0 so it is not written back. On a miss, the view is
            // closed only when loadSample found no network; when online, the pending request is
            // left to supply the data.
            if (!TextUtils.isEmpty(json)) {
                parseSampleJson(0, bookCode, paper, json);
            } else if (getView() != null && !networkLoaded) {
                getView().onClose();
            }
        }
    }

    /**
     * An empty or null code falls back to "1", so "" and "1" share the key REAL_SAMPLE_KEY + "&1".
     */
    public String buildCacheKey(String bookCode) {
        bookCode = TextUtils.isEmpty(bookCode) ? "1" : bookCode;
        return PrefKeys.REAL_SAMPLE_KEY.concat("&").concat(bookCode);
    }


    /**
     * The second parameter receives the paper type from dispatchSample and the third the book
     * code. parseSampleJson passes them on in that order, so the response is cached under the same key
     * loadSample reads.
     */
    private void loadSampleFirst(String url, String bookCode, String paper, String testCode) {
        repository.requestRealQuestion(getToken(), url, bookCode, testCode, new StringCallback() {

            // Receives a stored response when the request's cache mode supplies one. It takes the
            // same parse-and-store path as a fresh reply, so the view may be updated twice for one
            // request.
            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                String json = response.body();
                parseSampleJson(1, bookCode, paper, json);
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
                parseSampleJson(1, bookCode, paper, json);
            }

            // 500 and 404 are shown as a server error and every other failure as a network
            // problem; both texts go to onAudioPlay.
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                int code = response.code();
                if (code == 500 || code == 404) {
                    if (getView() != null) {
                        getView().onAudioPlay("服务器错误");
                    }
                } else {
                    if (getView() != null) {
                        getView().onAudioPlay("请检查网络");
                    }
                }
            }

            @Override
            public void onFinish() {
                // Runs after success or error alike, so the loading from onStart is always hidden.
                super.onFinish();
                if (getView() != null) {
                    getView().hideLoading();
                }
            }
        });

    }

    /**
     * Here the parameters arrive in their natural order, and parseSampleJson gets paper then bookCode
     * to keep the cache key consistent with loadSample.
     */
    private void loadSampleSecond(String url, String paper, String bookCode, String testCode) {
        // paper is not sent to the server. It only reaches cacheSample, where a value other than
        // "1" makes bookCode form the key.
        repository.requestData(getToken(), url, bookCode, testCode, new StringCallback() {

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                String json = response.body();
                parseSampleJson(1, paper, bookCode, json);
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
                parseSampleJson(1, paper, bookCode, json);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                int code = response.code();
                if (code == 500 || code == 404) {
                    if (getView() != null) {
                        getView().onAudioPlay("服务器错误");
                    }
                } else {
                    if (getView() != null) {
                        getView().onAudioPlay("请检查网络");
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
     * The reply is cached with an empty first argument, so the key comes from the code value; an
     * empty code maps to the "&1" key.
     */
    private void loadSampleWithParams(String url, String mobile, String code, String bookCode, String testCode) {
        repository.requestStatData(getToken(), url, mobile, code, bookCode, testCode, new StringCallback() {

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                String json = response.body();
                parseSampleJson(1, "", code, json);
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
                parseSampleJson(1, "", code, json);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // This int shadows the code parameter only inside onError; onSuccess and
                // onCacheSuccess still see the String.
                int code = response.code();
                if (code == 500 || code == 404) {
                    if (getView() != null) {
                        getView().onAudioPlay("服务器错误");
                    }
                } else {
                    if (getView() != null) {
                        getView().onAudioPlay("请检查网络");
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
     * type 1 marks a network or request-cache reply that should be stored again; type 0 marks one
     * read from preferences. bookCode and testCode go to cacheSample unchanged, as its first and
     * second arguments.
     */
    private void parseSampleJson(final int type, final String bookCode, final String testCode, final String json) {
        // Collects the server message on the io thread for onComplete to show on the main thread.
        // onComplete is emitted only after the append, so the text is set before it is read.
        final StringBuilder builder = new StringBuilder();
        Observable.create(new ObservableOnSubscribe<SampleInfo>() {
            @Override
            public void subscribe(ObservableEmitter<SampleInfo> emitter) throws Exception {
                try {
                    BaseInfo baseInfo = JsonUtils.fromJson(json, BaseInfo.class);
                    String code = baseInfo.getCode();
                    // "2001" is accepted the same way as "0000". The three flags sit on the
                    // envelope, not inside data, so they are copied onto the parsed SampleInfo.
                    if ("0000".equals(code) || "2001".equals(code)) {
                        String isPay = baseInfo.getIsPay();
                        String chargeDelay = baseInfo.getChargeDelay();
                        String isTeacher = baseInfo.getIsTeacher();
                        SampleInfo sampleInfo = JsonUtils.fromJson(baseInfo.getData(), SampleInfo.class);
                        sampleInfo.setIsPay(isPay);
                        sampleInfo.setChargeDelay(chargeDelay);
                        sampleInfo.setIsTeacher(isTeacher);
                        // The json is non-empty here, so cacheSample only writes it and does not
                        // parse it again; this write runs on the io thread.
                        if (type == 1) {
                            cacheSample(bookCode, testCode, json);
                        }
                        // No onComplete follows onNext, so onComplete fires only on the
                        // failure-code branch.
                        emitter.onNext(sampleInfo);
                    } else {
                        builder.append(baseInfo.getMsg());
                        emitter.onComplete();
                    }
                } catch (Exception e) {
                    // Any exception while parsing or storing ends in onError, which shows a
                    // JSON-parse error text.
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SampleInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(SampleInfo sampleInfo) {
                        if (getView() != null) {
                            getView().onSampleLoaded(sampleInfo);
                            // An empty table is still delivered to onSampleLoaded first, and then
                            // the retry view is requested as well.
                            if(sampleInfo.getTable().size()==0){
                                getView().showRetryView();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (getView() != null) {
                            getView().onAudioPlay("Json解析出错");
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (getView() != null && !TextUtils.isEmpty(builder.toString())) {
                            getView().onAudioPlay(builder.toString());
                        }
                    }
                });
    }
    /**
     * A "0000" reply parses data as a single TableBean for onBookSelected. Any other code passes
     * the server message to onInputChanged.
     */
    private void fetchBookTable(String testNum){
        // The book code from requestBookTable is sent as the scan argument, together with the
        // presenter's token.
        repository.requestScan(getToken(), testNum, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
                }
            }

            // Transport failures use the same onInputChanged path as server error codes, with a
            // fixed load-failure text.
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().onInputChanged("获取数据失败");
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
            public void onSuccess(Response<String> response) {
                String json=response.body();
                BaseInfo baseInfo =JsonUtils.fromJson(json,BaseInfo.class);
                String code=baseInfo.getCode();
                if ("0000".equals(code)) {
                    String data=baseInfo.getData();
                    BookInfo.TableBean info =JsonUtils.fromJson(data,BookInfo.TableBean.class);
                    if (getView() != null) {
                        getView().onBookSelected(info);
                    }
                } else {
                    String msg = baseInfo.getMsg();
                    if (getView() != null) {
                        getView().onInputChanged(msg);
                    }
                }
            }
        });
    }
    private void fetchAnswerStatus(String token, final int index, final String objectId, String sampleId, String paper) {
        // Two tokens are sent: the presenter's own from getToken() and the token argument,
        // followed by objectId, sampleId and paper.
        repository.requestAnswerData(getToken(), token, objectId, sampleId, paper, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                BaseInfo baseInfo = JsonUtils.fromJson(json, BaseInfo.class);
                String code = baseInfo.getCode();
                if ("0000".equals(code)) {
                    String data = baseInfo.getData();
                    if (getView() != null) {
                        // data is a flat JSON object read as a string map, and each field is
                        // pulled out by its server key.
                        Map<String,String> map = JsonUtils.parseStringMap(data);
                        String isAnswered = map.get("IsAnswered");
                        String objectType = map.get("AnswerType");
                        String answerStr = map.get("AnswerCode");
                        String answerDate = map.get("AnswerDate");
                        String score = map.get("UserMark");
                        String answerInfo = map.get("AnswerInfo");
                        if (getView() != null) {
                            // The view receives answerInfo before score, the reverse of the order
                            // in which those two keys are read above.
                            getView().onResultReady(index, isAnswered, objectType, answerStr, answerDate, answerInfo, score);
                        }
                    }
                } else {
                    String msg = baseInfo.getMsg();
                    if (getView() != null) {
                        // A non-"0000" code reuses onSubmit with the server message, tied to the
                        // same index and objectId.
                        getView().onSubmit(index, objectId, msg);
                    }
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
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    // Transport failures also reuse onSubmit, with a fixed access-failed text, so
                    // the view handles them like a server rejection for that index.
                    getView().onSubmit(index, objectId, "访问失败");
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
