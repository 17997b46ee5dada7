/*
 * Fetches StudentAnalyseInfo.DataBean rows through AnswerStatApi.fetchStuStat, using a user type,
 * an id string and two more string filters, and shows them on a ListView2. loadAnalyse checks
 * connectivity, and requestAnalyse makes the call with loading shown around it. parseAnalyse
 * decodes the body on an io thread and reports on the main thread. Unlike the other list
 * presenters here, the response is decoded in one step straight into StudentAnalyseInfo, whose own
 * code, message and data list are read.
 */
package teacher.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.teacher.bean.StudentAnalyseInfo;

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

public class StudentAnalysePresenter extends BaseActivityPresenter<ListView2<StudentAnalyseInfo.DataBean>> {
    /**
     * Created once in the constructor and reused by every requestAnalyse call.
     */
    private final AnswerStatApi analyseModel;

    public StudentAnalysePresenter(AppCompatActivity context) {
        super(context);
        analyseModel = new AnswerStatApi();
    }

    /**
     * The four filters go to fetchStuStat unchanged, along with the session token. Loading is
     * shown on start and hidden on finish, whatever the outcome.
     */
    private void requestAnalyse(String userType, String ids, String strKssj, String strJssj) {
        analyseModel.fetchStuStat(getToken(), userType, ids, strKssj,strJssj,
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
                        parseAnalyse(data);
                    }

                    // A transport failure shows a fixed network message, and parseAnalyse is not
                    // called.
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (getView()!=null)
                            getView().showListError("请检查网络");
                    }
                });
    }

    /**
     * Decoding happens once, directly into StudentAnalyseInfo, with no separate envelope step.
     * Code "0000" emits the data list with no completion, and any other code saves the server
     * message and completes. A thrown exception reaches onError, including the one from getCode
     * when fromJson returns null.
     */
    private void parseAnalyse(String data) {
        // Each call gets its own buffer, written on the io thread and read in onComplete on the
        // main thread.
        StringBuilder msg=new StringBuilder();
        Observable.create(new ObservableOnSubscribe<List<StudentAnalyseInfo.DataBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<StudentAnalyseInfo.DataBean>> emitter) {
                try {
                    StudentAnalyseInfo baseInfo = JsonUtils.fromJson(data, StudentAnalyseInfo.class);
                    if ("0000".equals(baseInfo.getCode())) {
                        emitter.onNext(baseInfo.getData());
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
                .subscribe(new Observer<List<StudentAnalyseInfo.DataBean>>() {

                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    // Zero rows shows the retry view and more than zero shows the list, so
                    // showList is never handed an empty list here.
                    @Override
                    public void onNext(List<StudentAnalyseInfo.DataBean> records) {
                        if (getView()==null)
                            return;
                        if (records.size() > 0) {
                            getView().showList(records);
                        } else {
                            getView().showRetryView();
                        }
                    }

                    // Only decoding exceptions land here, hence the parse message rather than the
                    // network one.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (getView()!=null)
                            getView().showListError("Json解析出错");
                    }

                    // This runs only after a code other than "0000". An empty message leaves the
                    // view as it was.
                    @Override
                    public void onComplete() {
                        if (getView()!=null&&!TextUtils.isEmpty(msg.toString())) {
                            getView().showListError(msg.toString());
                        }
                    }
                });
    }

    /**
     * The view must be attached when offline, because that branch calls getView() without a null
     * check.
     */
    public void loadAnalyse(String userType, String ids, String strKssj, String strJssj) {
        if (NetworkUtils.isNetworkAvailable()) {
            // When offline, no request is made and showNoNetwork is called instead.
            requestAnalyse(userType,  ids,  strKssj,  strJssj);
        } else {
            getView().showNoNetwork();
        }
    }
}
