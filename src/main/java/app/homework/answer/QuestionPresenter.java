/*
 * Loads a question paper for a QuestionView, choosing between the locally stored record and the
 * server. requestQuestion reads the stored record on an io thread, and on the main thread it
 * either shows that record, fetches the paper remotely through QuestionPaperRequest, or falls back
 * to the store again. A remote reply is passed to parseQuestion, which saves the raw data through
 * LocalRecordStore before parsing it and emitting it to the view. saveAnswer posts answers through
 * HomeWorkRequest when online. toSampleTables reshapes a QuestionInfo into a flat list of
 * SampleQuestionInfo tables with page numbers.
 */
package app.homework.answer;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.ixritix.bean.QuestionInfo;
import com.gardavio.eng100.ixritix.bean.SampleQuestionInfo;

import app.answer.db.AnswerRecordDao;
import app.answer.db.LocalRecordStore;
import app.common.util.rx.BaseObserver;
import app.common.util.rx.RequestHelper;
import app.ixritix.view.QuestionView;
import app.listen.request.HomeWorkRequest;
import homework.network.QuestionPaperRequest;
import app.ui.dialog.BaseActivityPresenter;
import app.util.AppUtils;
import app.util.JsonUtils;
import app.util.NetworkUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import io.reactivex.schedulers.Schedulers;

public class QuestionPresenter extends BaseActivityPresenter<QuestionView> {
    /**
     * Used only by fetchQuestionRemote; saving builds its own HomeWorkRequest on each call.
     */
    private final QuestionPaperRequest answerRepository;

    public QuestionPresenter(AppCompatActivity appCompatActivity) {
        super(appCompatActivity);
        //初始化请求
        answerRepository = new QuestionPaperRequest();
    }

    /**
     * 保存答案
     */
    private void saveAnswerRemote(String userCode, String QPID, String activeTaskID) {
        // A success code marks the view as finished; a non-success code shows the server's message
        // as a tip, and a transport error shows a fixed tip.
        new HomeWorkRequest().resetHomeWork(getToken(), userCode, QPID, activeTaskID, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                BaseInfo info = JsonUtils.fromJson(response.body(), BaseInfo.class);
                String code = info.getCode();
                String msg = info.getMsg();
                if ("0000".equals(code)) {
                    if (getView() != null) {
                        getView().setFinished(true);
                    }
                } else {
                    if (getView() != null) {
                        getView().showTip(msg);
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

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showTip("访问出错！");
                }
            }
        });
    }

    /**
     * Hands the downloaded body to parseQuestion through RequestHelper, bound to this presenter's
     * activity, and passes each QuestionInfo it emits to showQuestion.
     */
    private void loadQuestionOnline(String userId, String bookId, String unitId, String sectionId, String partId,
                              String sampleId, String paperCode, String content) {

        RequestHelper.subscribeActivitySimple(emitter -> parseQuestion(content, userId, bookId, unitId, sectionId, sampleId, partId, paperCode, emitter),
                new BaseObserver<QuestionInfo>() {

                    @Override
                    public void onNext(QuestionInfo value) {
                        super.onNext(value);
                        if (getView() != null) {
                            getView().showQuestion(value);
                        }
                    }
                }, getActivity());
    }

    /**
     * Emits at most one QuestionInfo. With code "0000" the raw data string is stored under the
     * user, book, unit, section, sample, part and paper keys, then parsed and emitted. Any other
     * code posts showLoadError and emits nothing, and any exception goes to emitter.onError.
     */
    private void parseQuestion(String content, String userId, String bookId, String unitId, String sectionId, String sampleId, String partId, String paperCode, ObservableEmitter<QuestionInfo> emitter) {
        try {

            BaseInfo info = JsonUtils.fromJson(content, BaseInfo.class);
            String code = info.getCode();
            if ("0000".equals(code)) {
                String subContent = info.getData();
                // Storing happens before parsing, so the saved copy is the exact data string even
                // if turning it into a QuestionInfo throws afterwards.
                LocalRecordStore localRecordStore = new LocalRecordStore(AppUtils.getAppContext());
                localRecordStore.saveSampleWithBook(userId, bookId, unitId, sectionId, sampleId, partId, paperCode,
                        subContent);
                QuestionInfo questionInfo = JsonUtils.fromJson(subContent, QuestionInfo.class);
                emitter.onNext(questionInfo);
            } else {
                // The view call is posted with runOnUiThread, so it runs on the main thread
                // whichever thread this emitter callback runs on.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null) {
                            String msg = info.getMsg();
                            getView().showLoadError(msg);
                        }
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
            emitter.onError(e);
        }
    }


    /**
     * Requests the paper by sectionId, userId and activeTaskID. The book, unit, part, sample and
     * paper keys are only carried through so parseQuestion can store the reply under them. Every
     * successful HTTP reply goes to loadQuestionOnline whatever its envelope code; on a transport
     * error the stored record for this user and section is shown instead.
     */
    private void fetchQuestionRemote(final String userId, final String bookId, final String unitId, final String sectionId, final String partId, final String sampleId, final String paperCode, String activeTaskID) {
        //调用answerRepository中封装的请求以及下面回掉
        answerRepository.requestQuestionData(sectionId, userId, activeTaskID, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                String s1 = response.body();
                loadQuestionOnline(userId, bookId, unitId, sectionId, partId, sampleId, paperCode, s1);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {
                    getView().hideLoading();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                int code = response.code();
                AnswerRecordDao answerRecordDao = new AnswerRecordDao(AppUtils.getAppContext());
                // This is the same user and section lookup, with an empty third key, that
                // requestQuestion uses for its stored copy.
                String localRecord = answerRecordDao.getSampleContent(userId, sectionId, "");
                QuestionInfo questionInfo = JsonUtils.fromJson(localRecord, QuestionInfo.class);
                if (getView() != null) {
                    getView().showQuestion(questionInfo);
                }
            }
        });
    }

    /**
     * Public entry for showing a paper. The io-thread step emits the stored record only when it is
     * non-empty and the device is offline; in every other case it emits an empty string. The
     * main-thread observer then decides what to do, so with the network up the server is asked
     * even when a stored copy exists.
     */
    public void requestQuestion(String userId, String bookId, String unitId, String sectionId, String partId, String sampleId, String paperCode, String activeTaskID) {
        Observable<String> linkFotText = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    AnswerRecordDao answerRecordDao = new AnswerRecordDao(AppUtils.getAppContext());
                    String localRecord = answerRecordDao.getSampleContent(userId, sectionId, "");
                    // For example, a stored record while offline emits that record, and a stored
                    // record while online emits "", which leads to a remote fetch.
                    if (!TextUtils.isEmpty(localRecord) && !NetworkUtils.isNetworkAvailable()) {
                        emitter.onNext(localRecord);
                    } else {
                        emitter.onNext("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        });

        // The database read runs on the io scheduler, and the result is observed on the main
        // thread, where the view is called.
        linkFotText.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String s) {
                if (!TextUtils.isEmpty(s)) {
                    QuestionInfo questionInfo = JsonUtils.fromJson(s, QuestionInfo.class);
                    if (getView() != null) {
                        getView().showQuestion(questionInfo);
                    }
                } else {
                    // 网络可用
                    if (NetworkUtils.isNetworkAvailable()) {
                        // An empty value means either no stored record or an online device, and a
                        // second connectivity check tells the two cases apart.
                        fetchQuestionRemote(userId, bookId, unitId, sectionId, partId, sampleId, paperCode, activeTaskID);
                    } else {
                        // 从数据库中重新查找数据
                        AnswerRecordDao answerRecordDao = new AnswerRecordDao(AppUtils.getAppContext());
                        // If the device is offline and nothing is stored, neither a question nor
                        // an error reaches the view.
                        String localRecord = answerRecordDao.getSampleContent(userId, sectionId, "");
                        if (!TextUtils.isEmpty(localRecord)) {
                            QuestionInfo questionInfo = JsonUtils.fromJson(localRecord, QuestionInfo.class);
                            if (getView() != null) {
                                getView().showQuestion(questionInfo);
                            }
                        }
                    }
                }
            }

            // If the io-thread read throws, the store is read once more here, and the record is
            // shown only if it is non-empty.
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                AnswerRecordDao answerRecordDao = new AnswerRecordDao(AppUtils.getAppContext());
                String localRecord = answerRecordDao.getSampleContent(userId, sectionId, "");
                if (!TextUtils.isEmpty(localRecord)) {
                    QuestionInfo questionInfo = JsonUtils.fromJson(localRecord, QuestionInfo.class);
                    if (getView() != null) {
                        getView().showQuestion(questionInfo);
                    }
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }



    /**
     * When offline no request is sent, and a network-check tip is shown.
     */
    public void saveAnswer(String activeCode, String QPID, String UserCode) {
        if (NetworkUtils.isNetworkAvailable()) {
            saveAnswerRemote(activeCode, QPID, UserCode);
        } else {
            if (getView() != null) {
                getView().showTip("请检查网络！");
            }
        }
    }

    /**
     * Builds one TableBean per data block across all sections, in order, copying the block's
     * fields and converting each of its questions. Every question in a block gets the block's
     * zero-based running index as its pager. With two sections of 2 and 3 blocks, the tables take
     * pagers 0 to 4, and the questions of the fourth table carry pager 3.
     */
    public List<SampleQuestionInfo.TableBean> toSampleTables(QuestionInfo questionInfo) {
        // 初始化结果列表
        List<SampleQuestionInfo.TableBean> tableList = new ArrayList<>();
        int nPager = 0;
        for (QuestionInfo.SectionBean section : questionInfo.getSection()) {
            for (QuestionInfo.SectionBean.DataBean data : section.getData()) {
                SampleQuestionInfo.TableBean table = new SampleQuestionInfo.TableBean();
                table.setSection(section.getSection());
                table.setTopicCode(data.getTopicCode());
                table.setSortNum(data.getSortNum());
                table.setTopicAudio(data.getTopicAudio());
                table.setTitleText(data.getTitleText());
                table.setTitleAudio(data.getTitleAudio());
                table.setTopicTextPath(data.getTopicTextPath());
                // This replaces the section set a few lines above with the data block's own
                // section value, so the block's value is the one kept.
                table.setSection(data.getSection());
                table.setTopicText(data.getTopicText());

                List<QuestionInfo.SectionBean.DataBean.QuestionListBean> questionList = data.getQuestionList();
                List<SampleQuestionInfo.TableBean.QuestionListBean> questionListBeans = new ArrayList<>();
                for (QuestionInfo.SectionBean.DataBean.QuestionListBean questionItem : questionList) {
                    SampleQuestionInfo.TableBean.QuestionListBean questionListBean = new SampleQuestionInfo.TableBean.QuestionListBean();
                    questionListBean.setItemA(questionItem.getItemA());
                    questionListBean.setItemB(questionItem.getItemB());
                    questionListBean.setItemC(questionItem.getItemC());
                    questionListBean.setQuestionCode(questionItem.getQuestionCode());
                    questionListBean.setQPCode(questionItem.getQPCode());
                    questionListBean.setQuestionText(questionItem.getQuestionText());
                    questionListBean.setRightAnswer(questionItem.getRightAnswer());
                    questionListBean.setTCode(questionItem.getTCode());
                    questionListBean.setSortNum(questionItem.getSortNum());
                    questionListBean.setDescript(questionItem.getDescript());
                    // The user's stored answer becomes the selector answer; countUnanswered in
                    // TablePresenter counts a question as unanswered when this value is empty.
                    questionListBean.setSelectorAnswer(questionItem.getUserAnswer());
                    questionListBean.setPager(nPager);

                    questionListBeans.add(questionListBean);
                }
                table.setQuestionList(questionListBeans);
                tableList.add(table);
                // The pager advances once per data block, not once per question or per section.
                nPager++;
            }
        }
        return tableList;
    }

}
