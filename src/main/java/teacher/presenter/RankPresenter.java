/*
 * Loads a ranking for an account and a time period and reports it to a RankView. loadRank checks
 * connectivity and, depending on whether type is empty, chooses between two RankingApi calls:
 * fetchRank for the personal ranking and requestRank for a ranking of a given type. Both calls
 * bracket the request with showLoading and hideLoading and hand the response body to parseRank.
 * parseRank decodes the JSON on an RxJava io thread and delivers a RankInfo or an error message on
 * the main thread.
 */
package teacher.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.teacher.bean.RankInfo;

import app.ui.dialog.BaseActivityPresenter;
import app.util.JsonUtils;
import app.util.NetworkUtils;
import app.study.sample.api.RankingApi;
import g.s.a.e.b.d.order.RankView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class RankPresenter extends BaseActivityPresenter<RankView> {

    private final RankingApi model;

    public RankPresenter(AppCompatActivity context) {
        super(context);
        model = new RankingApi();
    }

    /**
     * 请求排名
     *
     * @param key    用户名
     * @param type   排名类型
     * @param period 时间周期
     */
    private void requestRank(String key, String type, String period) {
        // On this path loadRank has already made sure type is non-empty.
        model.fetchRankingList(getToken(), key, type, period, new StringCallback() {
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
                parseRank(body);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    // Only transport failures reach here; server error codes are reported by
                    // parseRank through showRankError.
                    getView().showRankError("请检查网络");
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
     * 未指定排名类型时的排名请求
     */
    private void fetchRank(String key, String period) {
        // The callbacks are the same as in requestRank; only the API call differs, and it takes no
        // type.
        model.fetchPersonalRanking(getToken(), key, period, new StringCallback() {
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
                parseRank(body);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showRankError("请检查网络");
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
     * 解析数据的方法
     *
     * @param json 需要解析的json数据
     */
    private void parseRank(String json) {
        // A new builder per call carries the server message from subscribe on the io thread to
        // onComplete on the main thread.
        StringBuilder messages = new StringBuilder();
        Observable.create(new ObservableOnSubscribe<RankInfo>() {
            @Override
            public void subscribe(ObservableEmitter<RankInfo> emitter) throws Exception {
                try {
                    BaseInfo baseInfo = JsonUtils.fromJson(json, BaseInfo.class);
                    // A "0000" code emits one RankInfo and does not complete. Other codes complete
                    // with no item and leave the message in messages, so at most one of onNext and
                    // onComplete runs.
                    if ("0000".equals(baseInfo.getCode())) {
                        String data = baseInfo.getData();
                        RankInfo rankInfo = JsonUtils.fromJson(data, RankInfo.class);
                        emitter.onNext(rankInfo);
                    } else {
                        String msg = baseInfo.getMsg();
                        messages.append(msg);
                        emitter.onComplete();
                    }
                } catch (Exception e) {
                    // Exceptions thrown while decoding either JSON layer go to onError, which
                    // shows a parse error through showRankError.
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RankInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(RankInfo rankInfo) {
                        if (getView() != null) {
                            getView().showRankList(rankInfo);
                            // An empty rank list is still shown first, and then showRetryView is
                            // called.
                            if (rankInfo.getRankList().size() == 0) {
                                getView().showRetryView();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (getView() != null) {
                            getView().showRankError("Json解析出错");
                        }
                    }

                    @Override
                    public void onComplete() {
                        // When a non-"0000" code came with an empty message, nothing is shown.
                        if (getView() != null && !TextUtils.isEmpty(messages.toString())) {
                            getView().showRankError(messages.toString());
                        }
                    }
                });
    }

    /**
     * 获取排名列表
     *
     * @param key    学生（教师）帐号
     * @param type   排名数据类型，为空时不按类型请求
     * @param period 时间周期
     */
    public void loadRank(final String key, final String type, final String period) {

        if (NetworkUtils.isNetworkAvailable()) {
            // TextUtils.isEmpty treats null and "" alike. For example, type null or "" calls
            // fetchRank(key, period), while type "1" calls requestRank(key, "1", period).
            if (TextUtils.isEmpty(type))
                fetchRank(key, period);
            else
                requestRank(key, type, period);
        } else {
            // When offline, no request is made and no error text is shown; only hideRankLoading is
            // called.
            if (getView() != null)
                getView().hideRankLoading();
        }
    }
}
