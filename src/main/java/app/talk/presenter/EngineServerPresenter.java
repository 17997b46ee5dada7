/*
 * Runs engine scoring and answer uploads for a service-bound view. loadPartInfos executes an
 * EngineRuleTask on the IO scheduler, whose engine callback calls uploadAnswer, and uploadScores
 * merges three part results into one JSON answer uploaded as type "4". uploadAnswer posts through
 * SaveAnswerApi and reports either the uploaded answer via showTip or the server message via
 * showError. Background work uses RxJava, with results observed on the Android main thread. The
 * static parseList and getTag let the task and the callback reach private members.
 */
package app.talk.presenter;

import android.app.Service;
import android.text.TextUtils;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.wh.listen.talk.bean.PartBean;
import com.wh.listen.talk.bean.QuestionInfo;

import app.ui.dialog.BaseServicePresenter;
import app.util.JsonUtils;
import app.branovia.config.BranoViaConfig;
import listen.talk.api.SaveAnswerApi;
import app.listen.talk.callback.TalkView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import io.reactivex.schedulers.Schedulers;

public class EngineServerPresenter extends BaseServicePresenter<TalkView> {

    private final SaveAnswerApi api;
    /**
     * Read only through the static getTag.
     */
    private String tag = "EngineServerPresenter";

    public EngineServerPresenter(Service service) {
        super(service);
        api = new SaveAnswerApi();
    }

    public void loadPartInfos(String userId, String examType, String part, String qcode, String answerId) {
        // examType becomes the task's partType, and answerId becomes its sessionId. The observer
        // ignores the emitted PartInfo list, because scores flow through EngineRuleCallback, and a
        // task failure is only printed, with nothing shown on the view.
        Observable.create(new EngineRuleTask(this, examType, qcode, part, userId, answerId))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<QuestionInfo.PartInfo>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<QuestionInfo.PartInfo> partInfos) {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    public void uploadAnswer(String id, String qcode, String type, String answer, Map<String, String> filemap, String answerId) {
        // Only success responses are handled here. On "0000" the answer string that was sent is
        // passed to showTip, and any other code shows the server message.
        api.saveAnswer(getToken(), id, qcode, type, answer, filemap, answerId, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                BaseInfo baseInfo = JsonUtils.fromJson(response.body(), BaseInfo.class);
                String code = baseInfo.getCode();
                if ("0000".equals(code)) {
                    if (getView() != null) {
                        getView().showTip(answer);
                    }
                } else {
                    if (getView() != null) {
                        getView().showError(baseInfo.getMsg());
                    }
                }
            }
        });

    }

    /**
     * Needs at least three beans, in the order PartA, PartB, PartC. Each bean's JSON must hold
     * that part key with an Info object carrying Score, SLevel and ScoreStatus. A missing bean or
     * key throws and ends in onError. The summed answer is uploaded as part "4".
     */
    public void uploadScores(String id, String qcode, List<PartBean> beans, String answerId) {
        // Filled on the IO thread and read in onNext on the main thread. With putAll, a later
        // bean's entry replaces an earlier one under the same key, and a null key or value throws
        // inside the try, ending in onError.
        final Map<String, String> fileMap = new ConcurrentHashMap<>();
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    PartBean partBean = beans.get(0);
                    String json = partBean.getJson();
                    JSONObject jsonObject = new JSONObject(json).getJSONObject("PartA");

                    JSONObject jsonObject_info = jsonObject.getJSONObject("Info");
                    double partA_score = jsonObject_info.getDouble("Score");
                    int partA_level = jsonObject_info.getInt("SLevel");
                    int partA_status = jsonObject_info.getInt("ScoreStatus");
                    fileMap.putAll(partBean.getFileMap());

                    partBean = beans.get(1);
                    json = partBean.getJson();
                    jsonObject = new JSONObject(json).getJSONObject("PartB");

                    jsonObject_info = jsonObject.getJSONObject("Info");
                    double partB_score = jsonObject_info.getDouble("Score");
                    int partB_level = jsonObject_info.getInt("SLevel");
                    int partB_status = jsonObject_info.getInt("ScoreStatus");
                    fileMap.putAll(partBean.getFileMap());

                    partBean = beans.get(2);
                    json = partBean.getJson();
                    jsonObject = new JSONObject(json).getJSONObject("PartC");

                    jsonObject_info = jsonObject.getJSONObject("Info");
                    double partC_score = jsonObject_info.getDouble("Score");
                    int partC_level = jsonObject_info.getInt("SLevel");
                    int partC_status = jsonObject_info.getInt("ScoreStatus");
                    fileMap.putAll(partBean.getFileMap());

                    // Scores are summed, while levels are averaged with integer division. For
                    // example, scores 3.5, 4.0 and 2.5 with levels 3, 4 and 4 give Score 10.0 and
                    // SLevel 11 / 3 = 3, and status is 0 only when all three statuses are 0,
                    // otherwise -1.
                    double score = partA_score + partB_score + partC_score;
                    int level = (partA_level + partB_level + partC_level) / 3;
                    int status = (partA_status == 0 && partB_status == 0 && partC_status == 0) ? 0 : -1;
                    // The three summary values are written as JSON strings, so the example above
                    // becomes "Score":"10.0","SLevel":"3".
                    StringBuilder builder = new StringBuilder();
                    builder.append("{");
                    builder.append("\"ScoreInfo\":").append("{");
                    builder.append("\"Score\":").append("\"" + score + "\",");
                    builder.append("\"SLevel\":").append("\"" + level + "\",");
                    builder.append("\"ScoreStatus\":").append("\"" + status + "\",");
                    builder.append("\"OralAnswerInfo\":").append("{");
                    // Every bean's part (its JSON without the outer braces) is appended here, not
                    // only the first three.
                    for (PartBean bean : beans) {
                        String partJson = bean.getJson();
                        // Keeping what lies between the first { and the last } turns
                        // {"PartA":{...}} into "PartA":{...}, so the part keys sit directly inside
                        // OralAnswerInfo.
                        builder.append(partJson, partJson.indexOf("{") + 1, partJson.lastIndexOf("}")).append(",");
                    }
                    // Removes the comma after the last part. There is always one here, since
                    // reaching this line means at least three beans were appended.
                    builder.deleteCharAt(builder.length() - 1);
                    // Closes OralAnswerInfo, then ScoreInfo, then the outer object.
                    builder.append("}").append("}").append("}");
                    emitter.onNext(builder.toString());
                    emitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String s) {
                // Runs on the main thread and starts the upload under part type "4", with the
                // merged JSON and the files collected from every bean.
                uploadAnswer(id, qcode, "4", s, fileMap, answerId);
            }

            @Override
            public void onError(Throwable e) {
                // A missing bean or key, bad JSON, or a map failure from subscribe lands here, and
                // its message is shown as an error.
                e.printStackTrace();
                if (getView() != null) {
                    getView().showError(e.getMessage());
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * String.split reads the configured separator as a regular expression. Empty pieces are
     * dropped, so adjacent separators never yield empty entries and callers' indexes count only
     * non-empty segments.
     */
    private List<String> splitToList(String value) {
        String[] bs = value.split(BranoViaConfig.textSeparator);
        List<String> strs = new ArrayList<>();
        for (String str : bs) {
            if (!TextUtils.isEmpty(str)) {
                strs.add(str);
            }
        }
        return strs;
    }

    /**
     * Gives EngineRuleTask access to the private splitter. The raw List returned here is assigned
     * to List<String> at the call sites.
     */
    public static List parseList(EngineServerPresenter presenter, String value) {
        return presenter.splitToList(value);
    }

    public static String getTag(EngineServerPresenter presenter) {
        return presenter.tag;
    }
}
