/*
 * Fetches SimpleAnalyseInfo.TableBean rows for a user type, an id string and two more string
 * filters, and shows them on a ListView2. loadTable checks connectivity, and requestTable calls
 * AnswerStatApi.fetchQuestionStat with loading shown around the call. parseTable decodes the body
 * on an io thread and delivers the result on the main thread. The reply is a BaseInfo envelope
 * whose data is decoded again as SimpleAnalyseInfo. A code of "0000" yields the table; any other
 * code yields the server message.
 */
package teacher.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.teacher.bean.SimpleAnalyseInfo;

import app.mvp.view.ListView2;
import app.study.sample.api.AnswerStatApi;
import app.ui.dialog.BaseActivityPresenter;
import app.util.JsonUtils;
import app.util.NetworkUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;
import io.reactivex.schedulers.Schedulers;

public class SimpleAnalysePresenter extends BaseActivityPresenter<ListView2<SimpleAnalyseInfo.TableBean>> {
    /**
     * Built once in the constructor. StudentAnalysePresenter uses the same AnswerStatApi type but
     * calls a different fetch method.
     */
    private final AnswerStatApi analyseModel;

    public SimpleAnalysePresenter(AppCompatActivity context) {
        super(context);
        analyseModel = new AnswerStatApi();
    }

    /**
     * The four filters go to fetchQuestionStat unchanged, along with the session token. Loading is
     * shown on start and hidden on finish, whatever the outcome.
     */
    private void requestTable(String userType, String ids, String strKssj, String strJssj) {
        analyseModel.fetchQuestionStat(getToken(), userType, ids, strKssj,strJssj,
                new StringCallback() {
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        if (getView()!=null)
                            getView().showLoading();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (getView()!=null)
                            getView().hideLoading();
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        String data = response.body();
                        parseTable(data);
                    }

                    // A transport failure shows a fixed network message, and this callback does
                    // not parse the body.
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (getView()!=null)
                            getView().showListError("请检查网络");
                    }
                });
    }

    /**
     * Each call creates its own msg buffer and Observable. The "0000" branch emits only onNext,
     * and the other branch records the server message and completes. Exceptions thrown while
     * decoding, including from a null envelope, go to onError, so the observer sees exactly one of
     * these three paths.
     */
    private void parseTable(String data) {
        // This is written on the io thread before onComplete is emitted and read later in the
        // observer's onComplete.
        StringBuilder msg=new StringBuilder();
        Observable.create(new ObservableOnSubscribe<List<SimpleAnalyseInfo.TableBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<SimpleAnalyseInfo.TableBean>> emitter) {
                try {
                    BaseInfo baseInfo = JsonUtils.fromJson(data, BaseInfo.class);
                    if ("0000".equals(baseInfo.getCode())) {
                        // getData() holds the nested payload, which is decoded a second time into
                        // SimpleAnalyseInfo.
                        SimpleAnalyseInfo tableInfo = JsonUtils.fromJson(baseInfo.getData(), SimpleAnalyseInfo.class);
                        List<SimpleAnalyseInfo.TableBean> table = tableInfo.getTable();

                        emitter.onNext(table);
                    } else {
                        msg.append(baseInfo.getMsg());
                        emitter.onComplete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<SimpleAnalyseInfo.TableBean>>() {

                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    // Zero rows shows the retry view and any positive count shows the list. For
                    // example, a table of 5 rows goes to showList and an empty one goes to
                    // showRetryView.
                    @Override
                    public void onNext(List<SimpleAnalyseInfo.TableBean> table) {
                        if (getView()==null)
                            return;
                        if (table.size() > 0) {
                            getView().showList(table);
                        } else {

                            getView().showRetryView();
                        }
                    }

                    // Only decoding exceptions arrive here, so the fixed parse message is shown
                    // rather than the network message.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (getView()!=null)
                        getView().showListError("Json解析出错");
                    }

                    // This is reached only for a code other than "0000". An empty server message
                    // leaves the view unchanged.
                    @Override
                    public void onComplete() {
                        if (getView()!=null&&!TextUtils.isEmpty(msg.toString())) {
                            getView().showListError(msg.toString());
                        }
                    }
                });
    }

    /**
     * The view must be attached when offline, because the else branch calls getView() without a
     * null check.
     */
    public void loadTable(String userType, String ids, String strKssj, String strJssj) {
        // When offline, no request is made and showNoNetwork is called instead.
        if (NetworkUtils.isNetworkAvailable()) {
            requestTable(userType,  ids,  strKssj,  strJssj);
        } else {
            getView().showNoNetwork();
        }
    }
}
