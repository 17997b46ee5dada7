/*
 * Scores a user's answers against a JSON list of SpecialRightAnswerInfo records and reports the
 * results to a SpecialAnswerView. Each scoring and export method parses the JSON and does its
 * matching inside an Observable on the io scheduler, then delivers on the main thread: either to
 * showScore with a right count and the annotated list, or to showExportedAnswers with the list
 * re-serialized to JSON. scoreRightAnswer and scoreMultiAnswer also turn the count into a
 * percentage and save it through uploadRecord before emitting. An exception thrown during parsing
 * or matching only prints a stack trace, and the view gets no callback.
 */
package special.answer.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import app.answer.db.LocalRecordStore;
import app.ui.dialog.BaseActivityPresenter;
import app.util.AppUtils;
import app.util.JsonUtils;

import com.gardavio.eng100.ixritix.bean.SpecialItemInfo;
import com.gardavio.eng100.ixritix.bean.SpecialRightAnswerInfo;
import com.gardavio.eng100.ixritix.pro.special.ModifyTestView;

import special.answer.view.SpecialAnswerView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import io.reactivex.schedulers.Schedulers;

public class SpecialAnswerPresenter extends BaseActivityPresenter<SpecialAnswerView> {

    /**
     * Passes the activity to BaseActivityPresenter; results later go to whatever getView() returns
     * when they arrive.
     */
    public SpecialAnswerPresenter(AppCompatActivity activity) {
        super(activity);
    }

    // the same user answer is set on every item; each right answer among its records (split at "," and "||") counts
    public void scoreSharedAnswer(final String rightAnswers, final String userAnswer){
        // A one-element array lets the anonymous Observable and Observer share and update the
        // count. It is written on the io thread and read in onNext, which runs only after the
        // emission that follows the loop.
        final int[] rightCount = {0};
        Observable.create(new ObservableOnSubscribe<List<SpecialRightAnswerInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<SpecialRightAnswerInfo>> e) throws Exception {
                List<SpecialRightAnswerInfo> list = JsonUtils.parseJsonList(rightAnswers,SpecialRightAnswerInfo.class);
                // With an empty userAnswer the loop is skipped: records keep whatever user answer
                // the JSON held, and the count stays 0.
                if(!TextUtils.isEmpty(userAnswer)){
                    for(int i = 0;i < list.size();i++){
                        SpecialRightAnswerInfo rightAnswerInfo = list.get(i);
                        rightAnswerInfo.setUserAnswer(userAnswer);
                        String answer = rightAnswerInfo.getAnswer();
                        if(!TextUtils.isEmpty(answer)){
                            // Each "||" part among the records counts on its own, so one item can add more
                            // than one.
                            if(answer.contains("||")){
                                String[] answerParts = answer.split("\\|\\|");
                                for(int j = 0;j < answerParts.length;j++){
                                    // Empty parts are skipped rather than passed to hasEntry, such
                                    // as the middle part of "a||||b" or the first part of "||b".
                                    if(!TextUtils.isEmpty(answerParts[j]) && ModifyTestView.hasEntry(userAnswer, answerParts[j])){
                                        rightCount[0]++;
                                    }
                                }
                            }else{
                                // Without "||" the whole answer string is checked once, so the
                                // record adds at most one.
                                if(ModifyTestView.hasEntry(userAnswer, answer)){
                                    rightCount[0]++;
                                }
                            }
                        }
                    }
                }
                // Only onNext is emitted, never onComplete. The list holds the same parsed
                // objects, now carrying the user answer.
                e.onNext(list);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<SpecialRightAnswerInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<SpecialRightAnswerInfo> t) {
                        // The view may have detached while the io work ran, so the result is
                        // dropped when getView() returns null.
                        if(getView() != null){
                            getView().showScore(rightCount[0],t);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Exceptions thrown inside subscribe, such as from JSON parsing, end up
                        // here; the view receives no callback.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Unlike scoreSharedAnswer, this reads each record's own user answer from tableBean's
     * right-answer JSON and counts matches the same way. It then saves a percentage score through
     * uploadRecord and shows the count.
     */
    public void scoreRightAnswer(final String userId,final String paperId,final String groupId,final SpecialItemInfo.TableBean tableBean){
        final int[] rightCount = {0};
        Observable.create(new ObservableOnSubscribe<List<SpecialRightAnswerInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<SpecialRightAnswerInfo>> e) throws Exception {
                String rightAnswer = tableBean.getRightAnswer();
                List<SpecialRightAnswerInfo> list = JsonUtils.parseJsonList(rightAnswer,SpecialRightAnswerInfo.class);
                for(int i = 0;i < list.size();i++){
                    SpecialRightAnswerInfo rightAnswerInfo = list.get(i);
                    String answer = rightAnswerInfo.getAnswer();
                    // Each record carries its own user answer here, and it is passed to hasEntry
                    // as is, even when empty.
                    String userAnswer = rightAnswerInfo.getUserAnswer();
                    // A record with an empty answer adds nothing but still counts in the
                    // denominator below.
                    if(!TextUtils.isEmpty(answer)){
                        // "||" separates answer parts; each part that is one of the user answer's records counts
                        if(answer.contains("||")){
                            String[] rightAnswers = answer.split("\\|\\|");
                            for(int j = 0;j < rightAnswers.length;j++){
                                // An empty part is never counted.
                                if(!TextUtils.isEmpty(rightAnswers[j])){
                                    if(ModifyTestView.hasEntry(userAnswer, rightAnswers[j])){
                                        rightCount[0]++;
                                    }
                                }
                            }
                        }else{
                            if(ModifyTestView.hasEntry(userAnswer, answer)){
                                rightCount[0]++;
                            }
                        }
                    }
                }
                // Each scoring run gets its own generated id for the saved record.
                String uuid = AppUtils.generateUuid();
                // This is the percentage of records matched, rounded by the "#" pattern to a whole
                // number. For example, 2 matches over 3 records gives 66.67, saved as "67", and 1
                // over 3 gives "33". Float division means an empty list does not throw here.
                String score = new DecimalFormat("#").format(rightCount[0]*1.f/list.size() * 100);
                // The record is saved before onNext, still on the io thread, with titleText in the
                // titleText slot and an empty title.
                uploadRecord(uuid,userId,tableBean.getQCode(),tableBean.getTitleText(),"",tableBean.getBookCode(),paperId,tableBean.getQType(),groupId,score,tableBean);
                e.onNext(list);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<SpecialRightAnswerInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<SpecialRightAnswerInfo> t) {
                        if(getView() != null){
                            getView().showScore(rightCount[0],t);
                        }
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

    /**
     * Serializes the whole tableBean to JSON as questionInfo and writes one question record with
     * the given fields through a new LocalRecordStore built on the application context. The call
     * runs on the caller's thread, which is the io thread when it comes from the scoring methods.
     */
    public void uploadRecord(String id,String userId,String QCode,String titleText,String title,String bookCode,String paperCode,String QType,String packCode,String score,SpecialItemInfo.TableBean tableBean){
        String questionInfo = JsonUtils.toJson(tableBean);
        LocalRecordStore recordStore = new LocalRecordStore(AppUtils.getAppContext());
        recordStore.saveQuestionRecord(id,userId,QCode,titleText,title,bookCode,paperCode,QType,packCode,score,questionInfo);
    }

    /**
     * Splits the user answer at commas and pairs the i-th piece with the i-th record, counting a
     * record when its answer contains that piece.
     */
    public void checkCommaAnswers(final String rightAnswers, final String userAnswer){
        final int[] rightCount = {0};
        Observable.create(new ObservableOnSubscribe<List<SpecialRightAnswerInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<SpecialRightAnswerInfo>> e) throws Exception {
                // Java's split drops trailing empty pieces, so "a,b," yields two pieces and a
                // third record gets "" from the else branch. A null userAnswer throws here and
                // reaches onError.
                String[] userAnswers = userAnswer.split(",");
                List<SpecialRightAnswerInfo> list = JsonUtils.parseJsonList(rightAnswers,SpecialRightAnswerInfo.class);
                for(int i = 0;i < list.size();i++){
                    SpecialRightAnswerInfo rightAnswerInfo = list.get(i);
                    if(userAnswers.length > i){
                        rightAnswerInfo.setUserAnswer(userAnswers[i]);
                        if(!TextUtils.isEmpty(userAnswers[i])){
                            // This is a substring test, not equality: piece "go" counts against
                            // answer "going". A record with a null answer would throw and end the
                            // whole run in onError.
                            if(rightAnswerInfo.getAnswer().contains(userAnswers[i])){
                                rightCount[0]++;
                            }
                        }
                    }else{
                        // Records beyond the supplied pieces get an empty user answer, so none
                        // keeps one from the JSON.
                        rightAnswerInfo.setUserAnswer("");
                    }
                }
                e.onNext(list);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<SpecialRightAnswerInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<SpecialRightAnswerInfo> t) {
                        if(getView() != null){
                            getView().showScore(rightCount[0],t);
                        }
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

    /**
     * Sorts the records by their sort field, joins all user answers with commas and stores that
     * one string on every record. It then delivers the list as JSON to showExportedAnswers.
     */
    public void exportAnswers(final String rightAnswers,final List<String> userAnswers){
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                List<SpecialRightAnswerInfo> list = JsonUtils.parseJsonList(rightAnswers,SpecialRightAnswerInfo.class);
                // order by the numeric sort field
                Collections.sort(list, new Comparator<SpecialRightAnswerInfo>() {
                    @Override
                    public int compare(SpecialRightAnswerInfo o1, SpecialRightAnswerInfo o2) {
                        // A null or non-numeric sort value throws, via trim or parseInt, and the
                        // export ends in onError.
                        String sort1 = o1.getSort().trim();
                        String sort2 = o2.getSort().trim();
                        if (Integer.parseInt(sort1) < Integer.parseInt(sort2)) {
                            return -1;
                        }
                        return 0;
                    }
                });

                // For example, ["a","b","c"] builds "a,b,c," and the trailing comma is removed
                // below, giving "a,b,c". An empty list leaves userAnswer as "".
                StringBuilder userAnswerBuilder = new StringBuilder();
                for(String s:userAnswers){
                    userAnswerBuilder.append(s);
                    userAnswerBuilder.append(",");
                }
                String userAnswer = "";
                if(userAnswerBuilder.length() > 0){
                    userAnswerBuilder.deleteCharAt(userAnswerBuilder.length()-1);
                    userAnswer = userAnswerBuilder.toString();
                }

                for (int i = 0; i < list.size(); i++) {
                    SpecialRightAnswerInfo info = list.get(i);
                    // Every record gets the same joined string, not its own piece;
                    // setAnswersAndExport assigns per index instead.
                    info.setUserAnswer(userAnswer);
                }
                e.onNext(JsonUtils.toJson(list));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String t) {
                        if(getView() != null){
                            getView().showExportedAnswers(t);
                        }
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

    /**
     * Scores each record's stored user answer against its answer, with at most one count per
     * record. It then saves a percentage and shows the count, like scoreRightAnswer.
     */
    public void scoreMultiAnswer(final String userId, final String paperCode, final String packCode, final SpecialItemInfo.TableBean tableBean){
        final int[] rightCount = {0};
        Observable.create(new ObservableOnSubscribe<List<SpecialRightAnswerInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<SpecialRightAnswerInfo>> e) throws Exception {
                String rightAnswer = tableBean.getRightAnswer();
                List<SpecialRightAnswerInfo> list = JsonUtils.parseJsonList(rightAnswer,SpecialRightAnswerInfo.class);

                for(int i = 0;i < list.size();i++){
                    SpecialRightAnswerInfo rightAnswerInfo = list.get(i);
                    String answer = rightAnswerInfo.getAnswer();
                    String userAnswer = rightAnswerInfo.getUserAnswer();
                    // Records with an empty user answer or an empty answer add nothing but stay in
                    // the list and in the denominator.
                    if(!TextUtils.isEmpty(userAnswer)){
                        if(!TextUtils.isEmpty(answer)) {
                            // "/" separates alternatives, as in GrammarTestActivity's analysis; any one alternative
                            // found in the user answer counts once
                            if (answer.contains("/")) {
                                String[] rightAnswers = answer.split("/");
                                boolean rightAnswerFlag = false;
                                for (int j = 0; j < rightAnswers.length; j++) {
                                    if (!TextUtils.isEmpty(rightAnswers[j]) && userAnswer.contains(rightAnswers[j].trim())) {
                                        rightAnswerFlag = true;
                                    }
                                }
                                if (rightAnswerFlag) {
                                    rightCount[0]++;
                                }
                            } else if (answer.contains("||")) {
                                // here the user answer must equal one of the alternatives
                                String[] rightAnswers = answer.split("\\|\\|");
                                // An answer holding both "/" and "||" takes the "/" branch above.
                                // Here each alternative is trimmed and compared whole, so answer
                                // "a || b" matches user answer "b" but not "b ".
                                boolean rightAnswerFlag = false;
                                for (int j = 0; j < rightAnswers.length; j++) {
                                    if (!TextUtils.isEmpty(rightAnswers[j]) && rightAnswers[j].trim().equals(userAnswer)) {
                                        rightAnswerFlag = true;
                                    }
                                }
                                if (rightAnswerFlag) {
                                    rightCount[0]++;
                                }
                            } else if (answer.equals(userAnswer)) {
                                // With neither separator, the answer must equal the user answer
                                // exactly, case and spaces included.
                                rightCount[0]++;
                            }
                        }
                    }
                }

                String uuid = AppUtils.generateUuid();
                // Same rounding as scoreRightAnswer: 3 right out of 4 records gives "75".
                String score = new DecimalFormat("#").format(rightCount[0]*1.f/list.size() * 100);
                // The title text goes in the title slot and titleText is empty, the reverse of
                // scoreRightAnswer's call.
                uploadRecord(uuid,userId,tableBean.getQCode(),"",tableBean.getTitleText(),tableBean.getBookCode(),paperCode,tableBean.getQType(),packCode,score,tableBean);
                e.onNext(list);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<SpecialRightAnswerInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<SpecialRightAnswerInfo> list) {
                        if(getView() != null){
                            getView().showScore(rightCount[0],list);
                        }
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

    /**
     * Like exportAnswers, but after sorting it assigns userAnswers.get(i) to the i-th record, so
     * answers must come in sort order.
     */
    public void setAnswersAndExport(final String rightAnswers,final List<String> userAnswers){
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                List<SpecialRightAnswerInfo> list = JsonUtils.parseJsonList(rightAnswers,SpecialRightAnswerInfo.class);
                // order by the numeric sort field
                Collections.sort(list, new Comparator<SpecialRightAnswerInfo>() {
                    @Override
                    public int compare(SpecialRightAnswerInfo o1, SpecialRightAnswerInfo o2) {
                        String sort1 = o1.getSort().trim();
                        String sort2 = o2.getSort().trim();
                        if (Integer.parseInt(sort1) < Integer.parseInt(sort2)) {
                            return -1;
                        }
                        return 0;
                    }
                });
                for (int i = 0; i < list.size(); i++) {
                    SpecialRightAnswerInfo info = list.get(i);
                    // This needs at least as many user answers as records: a shorter list throws
                    // IndexOutOfBoundsException and ends in onError, while extra answers are
                    // ignored.
                    info.setUserAnswer(userAnswers.get(i));
                }
                e.onNext(JsonUtils.toJson(list));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String t) {
                        if(getView() != null){
                            getView().showExportedAnswers(t);
                        }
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
}
