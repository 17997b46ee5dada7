/*
 * Drives an oral-test result screen on Android. It resets a server-side answer record and then
 * deletes the local recordings. It also reads question layouts from a local config file or a URL,
 * builds a result model from score JSON and question texts, and parses a score JSON for display.
 * The file, network and parsing work runs inside RxJava Observables that subscribe on the io
 * scheduler and deliver to the main thread. Every QuestionView call is guarded by a null check on
 * getView(). fetchRemoteText blocks its thread and is called from inside those io-thread
 * pipelines. The only field declared here is api.
 */
package app.talk.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.wh.listen.talk.bean.BranoViaResultInfo;
import com.wh.listen.talk.bean.OralAnswerInfoBean;
import com.wh.listen.talk.bean.QuestionInfo;
import com.wh.listen.talk.bean.ScoreJsonBean;

import app.ui.dialog.BaseActivityPresenter;
import app.util.FileUtils;
import app.util.JsonUtils;
import app.util.NetworkUtils;
import app.util.NumberFormatter;
import app.util.SharedPrefsUtils;
import app.util.TextFormatUtil;
import app.branovia.config.BranoViaConfig;
import app.listen.talk.callback.QuestionView;
import app.listen.talk.file.QuestionParser;
import app.listen.talk.file.TalkFileUtils;
import listen.talk.api.OralQuestionApi;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Presenter bound to a QuestionView through BaseActivityPresenter. getView() can return null by
 * the time an asynchronous callback runs, so each callback reads it again and checks it instead of
 * holding on to the view.
 */
public class OralResultPresenter extends BaseActivityPresenter<QuestionView> {
    /**
     * Request helper used for the answer-reset call. It is created once in the constructor and
     * never reassigned, so all resets from this presenter go through the same instance.
     */
    private final OralQuestionApi api;

    public OralResultPresenter(AppCompatActivity activity) {
        super(activity);
        api = new OralQuestionApi();
    }

    /**
     * 重置作答记录后删除本地录音文件
     */
    public void uploadAndExtract(String ksId,String ksSource,String userId,String apId) {
        // When the device reports no network, no request is sent and nothing is deleted. The view
        // only receives an error message, so local recordings and the stored progress stay as they
        // were.
        if(NetworkUtils.isNetworkAvailable()){
            // ksSource is not sent to the server. It is kept only for the deletion step that
            // follows a confirmed reset. The token from getToken() is passed as the first
            // argument, and userId and apId go with the request.
            api.resetAnswer(getToken(),ksId,userId,apId, new StringCallback(){

                @Override
                public void onError(Response<String> response) {
                    // super.onError runs first so the library's own error handling still happens
                    // before the view is told about the failure.
                    super.onError(response);
                    if(getView() != null){
                        getView().showListError("网络异常！");
                    }
                }

                @Override
                public void onSuccess(Response<String> response) {
                    // The body is parsed into the generic BaseInfo shape. Only the code and msg
                    // fields are read from it here.
                    BaseInfo resultInfo = JsonUtils.fromJson(response.body(), BaseInfo.class);

                    // Success means the code string is exactly "0000". Any other code, for example
                    // "0001" or "000", takes the else branch and shows the server's msg text.
                    if ("0000".equals(resultInfo.getCode())) {
                        // Local files are removed only after the server has confirmed the reset. A
                        // rejected reset therefore leaves the recordings on disk.
                        unpackResources(ksId,ksSource);
                    } else {
                        String msg = resultInfo.getMsg();
                        if(getView() != null){
                            getView().showListError(msg);
                        }
                    }
                }
            });
        }else {
            if(getView() != null){
                getView().showListError("网络异常");
            }
        }
    }

    /**
     * Clears the local state of one attempt. It first zeroes the stored progress for ksId, then
     * removes the recording files of the section chosen by ksSource. Sources "1", "2" and "3" keep
     * their recordings directly under the attempt folder, and "4" keeps the same file names inside
     * per-part subfolders. Any other ksSource value only resets the progress counter.
     */
    private void unpackResources(String ksId,String ksSource) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                try {
                    // The folder path ends with File.separator, so each config file name below can
                    // be appended directly without another separator.
                    String rootDirPath = TalkFileUtils.getFilePath(ksSource,ksId) + File.separator;
                    String progressTag = BranoViaConfig.branoViaTag;
                    // The key is answerProgressTag followed by ksId, so each attempt has its own
                    // counter in the branoViaTag store; for ksId "12" the key ends in "12". The
                    // reset happens before any deletion, so a failure while deleting still leaves
                    // the progress at zero.
                    SharedPrefsUtils.putIntPreference(progressTag, BranoViaConfig.answerProgressTag + ksId, 0);

                    // 删除录音文件
                    if ("1".equals(ksSource)) {
                        // A single recording is removed, named by partARecordName, directly under
                        // the attempt folder.
                        FileUtils.deleteFile(rootDirPath + BranoViaConfig.partARecordName);
                    } else if ("2".equals(ksSource)) {
                        // The "2" layout holds eight recordings: three ask files and five question
                        // files, all directly under the attempt folder.
                        String askRecordPath1 = rootDirPath + BranoViaConfig.partBAsk1RecordName;
                        String askRecordPath2 = rootDirPath + BranoViaConfig.partBAsk2RecordName;
                        String askRecordPath3 = rootDirPath + BranoViaConfig.partBAsk3RecordName;
                        String answerRecordPath1 = rootDirPath + BranoViaConfig.partBQuestion1RecordName;
                        String answerRecordPath2 = rootDirPath + BranoViaConfig.partBQuestion2RecordName;
                        String answerRecordPath3 = rootDirPath + BranoViaConfig.partBQuestion3RecordName;
                        String answerRecordPath4 = rootDirPath + BranoViaConfig.partBQuestion4RecordName;
                        String answerRecordPath5 = rootDirPath + BranoViaConfig.partBQuestion5RecordName;
                        // All eight files are deleted one after another. A missing file is left to
                        // FileUtils.deleteFile, and only a thrown exception stops the sequence and
                        // reaches onError.
                        FileUtils.deleteFile(askRecordPath1);
                        FileUtils.deleteFile(askRecordPath2);
                        FileUtils.deleteFile(askRecordPath3);
                        FileUtils.deleteFile(answerRecordPath1);
                        FileUtils.deleteFile(answerRecordPath2);
                        FileUtils.deleteFile(answerRecordPath3);
                        FileUtils.deleteFile(answerRecordPath4);
                        FileUtils.deleteFile(answerRecordPath5);
                    } else if ("3".equals(ksSource)) {
                        // The "3" layout has one recording, named by partCRecordName, directly
                        // under the attempt folder.
                        String partCRecord = rootDirPath + BranoViaConfig.partCRecordName;
                        FileUtils.deleteFile(partCRecord);
                    } else if ("4".equals(ksSource)) {
                        // The "4" layout combines the three single-part layouts. Each part lives
                        // in its own subfolder and uses the same file names as the branches above.
                        // These are also the subfolders that buildTalkResult reads when rootName
                        // is "1".
                        String partAFolder = rootDirPath + BranoViaConfig.partAFolderName + File.separator;
                        String partARecordPath = partAFolder + BranoViaConfig.partARecordName;
                        FileUtils.deleteFile(partARecordPath);

                        // The partB subfolder holds the same eight files as the "2" layout: three
                        // ask recordings and five question recordings.
                        String partBFolder = rootDirPath + BranoViaConfig.partBFolderName + File.separator;
                        String askRecordPath1 = partBFolder + BranoViaConfig.partBAsk1RecordName;
                        String askRecordPath2 = partBFolder + BranoViaConfig.partBAsk2RecordName;
                        String askRecordPath3 = partBFolder + BranoViaConfig.partBAsk3RecordName;
                        String answerRecordPath1 = partBFolder + BranoViaConfig.partBQuestion1RecordName;
                        String answerRecordPath2 = partBFolder + BranoViaConfig.partBQuestion2RecordName;
                        String answerRecordPath3 = partBFolder + BranoViaConfig.partBQuestion3RecordName;
                        String answerRecordPath4 = partBFolder + BranoViaConfig.partBQuestion4RecordName;
                        String answerRecordPath5 = partBFolder + BranoViaConfig.partBQuestion5RecordName;
                        FileUtils.deleteFile(askRecordPath1);
                        FileUtils.deleteFile(askRecordPath2);
                        FileUtils.deleteFile(askRecordPath3);
                        FileUtils.deleteFile(answerRecordPath1);
                        FileUtils.deleteFile(answerRecordPath2);
                        FileUtils.deleteFile(answerRecordPath3);
                        FileUtils.deleteFile(answerRecordPath4);
                        FileUtils.deleteFile(answerRecordPath5);

                        // The partC subfolder holds the single partC recording.
                        String partCFolder = rootDirPath + BranoViaConfig.partCFolderName + File.separator;
                        FileUtils.deleteFile(partCFolder + BranoViaConfig.partCRecordName);
                    }
                    // A single true value is emitted after every deletion for the section has run.
                    // onNext then passes it to setLoading.
                    emitter.onNext(true);
                    emitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    // onSubscribe runs on the subscribing thread before the io work starts, so the
                    // loading indicator appears before any file is touched.
                    @Override
                    public void onSubscribe(Disposable d) {
                        if(getView() != null){
                            getView().showLoading();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if(getView() != null){
                            getView().showListError("解析出错");
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Reached only after onNext(true), because the emitter sends onComplete
                        // only after the deletions succeed.
                        if(getView() != null){
                            getView().hideLoading();
                        }
                    }

                    @Override
                    public void onNext(Boolean result) {
                        if(getView() != null){
                            // The value passed here is always the true emitted in subscribe.
                            getView().setLoading(result);
                        }
                    }
                });
    }

    /**
     * 从本地读取题目信息
     */
    public void fetchPartInfos(String filePath) {
        // Reads the part list from the config file under filePath on the io thread and hands it to
        // showList on the main thread. Loading is shown on subscribe and hidden on completion. Any
        // parse exception is reported as "解析出错".
        Observable.create(new ObservableOnSubscribe<List<QuestionInfo.PartInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<QuestionInfo.PartInfo>> emitter) throws Exception {
                try {
                    // The parse blocks the io thread. Its result is emitted once, followed by
                    // completion.
                    List<QuestionInfo.PartInfo> partInfos = parsePartInfos(filePath);
                    emitter.onNext(partInfos);
                    emitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<QuestionInfo.PartInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if(getView() != null){
                            getView().showLoading();
                        }
                    }

                    @Override
                    public void onNext(List<QuestionInfo.PartInfo> partInfos) {
                        if(getView() != null){
                            // The list is passed exactly as the parser returned it, with no
                            // filtering or copying in this class.
                            getView().showList(partInfos);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if(getView() != null){
                            getView().showListError("解析出错");
                        }
                    }

                    @Override
                    public void onComplete() {
                        if(getView() != null){
                            getView().hideLoading();
                        }
                    }
                });
    }

    /**
     * 解析题目信息
     */
    private List<QuestionInfo.PartInfo> parsePartInfos(String filePath) {
        // Joins the directory with File.separator and configFileName and parses that file on the
        // calling thread. Both callers in this class call it inside an io-thread subscribe. If the
        // parser returns null, the next line throws NullPointerException, which the caller's catch
        // turns into onError.
        QuestionInfo questionInfo = QuestionParser.parseFile(filePath + File.separator + BranoViaConfig.configFileName);
        return questionInfo.getPartInfos();
    }

    /**
     * 同步获取网络文本
     */
    public String fetchRemoteText(String itemUrl) {
        try {
            // Performs a synchronous GET with OkGo, so it blocks the calling thread until the body
            // is read. The request is tagged with the token, so it can be grouped with other
            // requests by that tag. An IOException is caught below; any other exception propagates
            // to the caller.
            return OkGo.<String>get(itemUrl).tag(getToken()).execute().body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A failed download returns an empty string rather than null. Callers split that into an
        // empty list, and their first get(...) throws into the pipeline's onError, so a network
        // failure surfaces as "解析出错".
        return "";
    }

    /**
     * 按分隔符截取不为空的字符
     */
    private List<String> splitText(String text) {
        // String.split treats the separator as a regular expression and drops trailing empty
        // pieces itself. The loop also removes leading and inner empty pieces. For text S Hello S
        // S Hi S, where S is the separator, split gives "", "Hello", "" and "Hi", and the result
        // is Hello and Hi. Callers' indices therefore count non-empty pieces only.
        final String[] split = text.split(BranoViaConfig.textSeparator);
        List<String> strings = new ArrayList<>();
        for (String str : split) {
            if (!TextUtils.isEmpty(str)) {
                strings.add(str);
            }
        }
        // For empty input, split returns one empty piece and the filter removes it, so the result
        // is an empty list.
        return strings;
    }

    /**
     * 异步构建结果数据
     */
    public void buildTalkResult(final String rootName, final String ksSource, final String ksId, final String answerInfo,
                                final String stringExtra, final String ksResourceRootPath, final QuestionInfo questionInfo) {
        // Builds one BranoViaResultInfo for section ksSource off the main thread and hands it to
        // showTalkResult. A null questionInfo means the steps come from the local config file and
        // texts are read from files. A non-null questionInfo supplies the steps and texts are
        // downloaded with rootDirPath as a URL prefix. answerInfo is the answer-record JSON, and
        // stringExtra is the full score as text.
        Observable.create(new ObservableOnSubscribe<BranoViaResultInfo>() {
            @Override
            public void subscribe(ObservableEmitter<BranoViaResultInfo> emitter) throws Exception {
                try {
                    BranoViaResultInfo talkResultInfo = new BranoViaResultInfo();
                    List<BranoViaResultInfo.Question> questions = new ArrayList<>();
                    String rootDirPath;
                    // Without an explicit root, the folder comes from TalkFileUtils. When rootName
                    // is "1", the "4" folder plus the section's subfolder is used instead; for
                    // ksSource "2" that is getFilePath("4", ksId), partBFolderName and a
                    // separator, the same folder that unpackResources cleans for "4". A given
                    // ksResourceRootPath is used unchanged and must end with a separator, because
                    // file names are appended to it directly.
                    if (TextUtils.isEmpty(ksResourceRootPath)) {
                        rootDirPath = TalkFileUtils.getFilePath(ksSource,ksId) + File.separator;
                        if ("1".equals(rootName)) {
                            rootDirPath = TalkFileUtils.getFilePath("4",ksId) + File.separator;
                            if ("1".equals(ksSource)) {
                                rootDirPath = rootDirPath + BranoViaConfig.partAFolderName + File.separator;
                            } else if ("2".equals(ksSource)) {
                                rootDirPath = rootDirPath + BranoViaConfig.partBFolderName + File.separator;
                            } else if ("3".equals(ksSource)) {
                                rootDirPath = rootDirPath + BranoViaConfig.partCFolderName + File.separator;
                            }
                        }
                    } else {
                        rootDirPath = ksResourceRootPath;
                    }

                    // 获取题目文本
                    List<QuestionInfo.PartInfo> partInfos = questionInfo == null ? parsePartInfos(rootDirPath) : questionInfo.getPartInfos();
                    // Only the first part's steps are used. An empty part list throws
                    // IndexOutOfBoundsException, which becomes onError.
                    List<QuestionInfo.PartInfo.StepInfo> infos = partInfos.get(0).getStepInfos();

                    // 获取作答信息
                    OralAnswerInfoBean oralAnswerInfoBean = JsonUtils.fromJson(answerInfo, OralAnswerInfoBean.class);
                    // 分段内容
                    // 1. partA、partC分段
                    if ("1".equals(ksSource) || "3".equals(ksSource)) {
                        // Sections "1" and "3" take both the recognised text and the reference
                        // audio from the last step of the list.
                        QuestionInfo.PartInfo.StepInfo lastStepInfo = infos.get(infos.size() - 1);
                        String resultTextPath = lastStepInfo.getAnswerTxt();

                        // 获取识别结果文本
                        if (questionInfo != null) {
                            // With a supplied questionInfo, the text is downloaded from
                            // rootDirPath plus answerTxt. Otherwise it is read from the local file
                            // as UTF-8. In both cases the path variable is reused to hold the text
                            // content.
                            if (!TextUtils.isEmpty(resultTextPath)) {
                                resultTextPath = rootDirPath + resultTextPath;
                                resultTextPath = fetchRemoteText(resultTextPath);
                            }
                        } else {
                            if (!TextUtils.isEmpty(resultTextPath)) {
                                resultTextPath = rootDirPath + resultTextPath;
                                resultTextPath = FileUtils.readBytesAsStringWithCharset(resultTextPath, "utf-8");
                            }
                        }

                        // 设置原始文本
                        List<String> list = splitText(resultTextPath);
                        // The original text is the first non-empty piece. If the step has no
                        // answer text, the content is empty and get(0) finds no element, so the
                        // build ends in onError.
                        String orginalText = list.get(0);
                        talkResultInfo.setOrginalText(orginalText);

                        // 音频路径
                        String answerPath = lastStepInfo.getAnswerPath();
                        // The folder is prefixed only to a non-empty relative path, so a step
                        // without audio keeps an empty path instead of pointing at the folder
                        // itself.
                        if (!TextUtils.isEmpty(answerPath)) {
                            answerPath = rootDirPath + answerPath;
                        }
                        talkResultInfo.setAudioPath(answerPath);

                        BranoViaResultInfo.Question question = new BranoViaResultInfo.Question();
                        question.setAnswerAudio(answerPath);
                        question.setAnswerENGText(orginalText);


                        if ("1".equals(ksSource)) {
                            // For part A, the total score and level come from the info block, and
                            // the sub-scores and wave times come from the first question entry.
                            // The answer record must therefore have at least one question under
                            // partA.
                            OralAnswerInfoBean.InfoBean infoBean = oralAnswerInfoBean.getPartA().getInfo();
                            List<OralAnswerInfoBean.InfoBean.QuestionListBean> questionListBeans = infoBean.getQuestionList();
                            OralAnswerInfoBean.InfoBean.QuestionListBean questionListBean = questionListBeans.get(0);
                            questionListBean.getDetails();
                            talkResultInfo.setScore(infoBean.getScore());
                            talkResultInfo.setsLevel(infoBean.getSLevel());
                            talkResultInfo.setFullScore(stringExtra);
                            OralAnswerInfoBean.InfoBean.QuestionListBean listBean = infoBean.getQuestionList().get(0);
                            OralAnswerInfoBean.InfoBean.QuestionListBean.ScoreDetailBean detailBean = listBean.getScoreDetail();
                            talkResultInfo.setAccuracy(detailBean.getAccuracy());
                            talkResultInfo.setIntegrity(detailBean.getIntegrity());
                            talkResultInfo.setRhythm(detailBean.getRhythm());
                            talkResultInfo.setFluency(detailBean.getFluency());
                            talkResultInfo.setPron(detailBean.getPron());
                            talkResultInfo.setWaveTimes(listBean.getWaveTimes());
                            // Without an explicit root, the recording is the server's filePath
                            // when present, otherwise rootDirPath plus fileName. With an explicit
                            // root, fileName is always appended to ksResourceRootPath. For
                            // example, an empty filePath and fileName a.mp3 give rootDirPath
                            // followed by a.mp3.
                            if (TextUtils.isEmpty(ksResourceRootPath)) {
                                question.setRecordAudio(TextUtils.isEmpty(questionListBean.getFilePath()) ? rootDirPath + questionListBean.getFileName() : questionListBean.getFilePath());
                            } else {
                                question.setRecordAudio(ksResourceRootPath + questionListBean.getFileName());
                            }
                            question.setWaveTimes(listBean.getWaveTimes());
                        } else if ("3".equals(ksSource)) {
                            // Part C carries only the total score, the level and the first entry's
                            // wave times. No sub-scores are set for it.
                            OralAnswerInfoBean.InfoBean infoBean = oralAnswerInfoBean.getPartC().getInfo();
                            talkResultInfo.setScore(infoBean.getScore());
                            talkResultInfo.setsLevel(infoBean.getSLevel());
                            talkResultInfo.setFullScore(stringExtra);

                            OralAnswerInfoBean.InfoBean.QuestionListBean questionListBean = infoBean.getQuestionList().get(0);
                            if (TextUtils.isEmpty(ksResourceRootPath)) {
                                question.setRecordAudio(TextUtils.isEmpty(questionListBean.getFilePath()) ? rootDirPath + questionListBean.getFileName() : questionListBean.getFilePath());
                            } else {
                                question.setRecordAudio(ksResourceRootPath + questionListBean.getFileName());
                            }
                            question.setWaveTimes(questionListBean.getWaveTimes());
                            talkResultInfo.setWaveTimes(questionListBean.getWaveTimes());
                        }
                        // Sections "1" and "3" always produce a list with exactly one question.
                        questions.add(question);

                        talkResultInfo.setQuestionList(questions);
                    } else if ("2".equals(ksSource)) {
                        // Local branch for section "2". It reads texts from files at fixed step
                        // indices. Steps 3, 7 and 11 hold the three ask questions, 5, 9 and 13
                        // their answer audio and text, 16 to 28 in steps of three the five
                        // follow-up questions, and 18 to 30 their answers. The step list needs at
                        // least 31 entries, and a shorter list throws into onError.
                        if (questionInfo == null) {
                            String questionText1 = FileUtils.readBytesAsString(rootDirPath + infos.get(3).getTxtPath());
                            String questionText2 = FileUtils.readBytesAsString(rootDirPath + infos.get(7).getTxtPath());
                            String questionText3 = FileUtils.readBytesAsString(rootDirPath + infos.get(11).getTxtPath());
                            // 获取原始问题内容
                            String originalContent = FileUtils.readBytesAsString(rootDirPath + infos.get(1).getTextPath());
                            // 获取ask A的原始内容
                            String AskA1Content = FileUtils.readBytesAsString(rootDirPath + infos.get(4).getAnswerTxt());
                            String AskA2Content = FileUtils.readBytesAsString(rootDirPath + infos.get(8).getAnswerTxt());
                            String AskA3Content = FileUtils.readBytesAsString(rootDirPath + infos.get(12).getAnswerTxt());
                            // 获取B的问题信息
                            String textB1 = FileUtils.readBytesAsString(rootDirPath + infos.get(16).getTextPath());
                            String textB2 = FileUtils.readBytesAsString(rootDirPath + infos.get(19).getTextPath());
                            String textB3 = FileUtils.readBytesAsString(rootDirPath + infos.get(22).getTextPath());
                            String textB4 = FileUtils.readBytesAsString(rootDirPath + infos.get(25).getTextPath());
                            String textB5 = FileUtils.readBytesAsString(rootDirPath + infos.get(28).getTextPath());
                            // 获取问题音频
                            String path1 = rootDirPath + infos.get(5).getWavPath();
                            String path2 = rootDirPath + infos.get(9).getWavPath();
                            String path3 = rootDirPath + infos.get(13).getWavPath();
                            String path4 = rootDirPath + infos.get(16).getWavPath();
                            String path5 = rootDirPath + infos.get(19).getWavPath();
                            String path6 = rootDirPath + infos.get(22).getWavPath();
                            String path7 = rootDirPath + infos.get(25).getWavPath();
                            String path8 = rootDirPath + infos.get(28).getWavPath();
                            // ask方音频
                            String ask1 = rootDirPath + BranoViaConfig.partBAsk1RecordName;
                            String ask2 = rootDirPath + BranoViaConfig.partBAsk2RecordName;
                            String ask3 = rootDirPath + BranoViaConfig.partBAsk3RecordName;
                            // QustionAudioText
                            String questionAudioText1 = rootDirPath + BranoViaConfig.partBQuestion1RecordName;
                            String questionAudioText2 = rootDirPath + BranoViaConfig.partBQuestion2RecordName;
                            String questionAudioText3 = rootDirPath + BranoViaConfig.partBQuestion3RecordName;
                            String questionAudioText4 = rootDirPath + BranoViaConfig.partBQuestion4RecordName;
                            String questionAudioText5 = rootDirPath + BranoViaConfig.partBQuestion5RecordName;

                            String content1 = FileUtils.readBytesAsString(rootDirPath + infos.get(5).getTextPath());
                            String content2 = FileUtils.readBytesAsString(rootDirPath + infos.get(9).getTextPath());
                            String content3 = FileUtils.readBytesAsString(rootDirPath + infos.get(13).getTextPath());
                            // B 答案
                            String contentBAnswer1 = FileUtils.readBytesAsString(rootDirPath + infos.get(18).getAnswerTxt());
                            String contentBAnswer2 = FileUtils.readBytesAsString(rootDirPath + infos.get(21).getAnswerTxt());
                            String contentBAnswer3 = FileUtils.readBytesAsString(rootDirPath + infos.get(24).getAnswerTxt());
                            String contentBAnswer4 = FileUtils.readBytesAsString(rootDirPath + infos.get(27).getAnswerTxt());
                            String contentBAnswer5 = FileUtils.readBytesAsString(rootDirPath + infos.get(30).getAnswerTxt());


                            // Part B's info block gives the total score and level. Each of its
                            // eight question entries gives a per-question score, record path and
                            // wave times.
                            OralAnswerInfoBean.InfoBean infoBean = oralAnswerInfoBean.getPartB().getInfo();
                            // The full score is split evenly over eight questions with integer
                            // division. "40" gives 5 each, while "50" gives 6 each, so the
                            // per-question maxima sum to 48. An empty stringExtra leaves 0.
                            int fullScore2 = 0;
                            if (!TextUtils.isEmpty(stringExtra)) {
                                fullScore2 = NumberFormatter.parseToInt(stringExtra) / 8;
                            }
                            talkResultInfo.setFullScore(stringExtra);
                            talkResultInfo.setScore(infoBean.getScore());
                            talkResultInfo.setsLevel(infoBean.getSLevel());

                            // The list must hold at least eight entries in order: indices 0 to 2
                            // for the ask questions and 3 to 7 for the follow-up questions. A
                            // shorter list throws into onError.
                            List<OralAnswerInfoBean.InfoBean.QuestionListBean> listBeans = infoBean.getQuestionList();
                            OralAnswerInfoBean.InfoBean.QuestionListBean questionListBean1 = listBeans.get(0);
                            BranoViaResultInfo.Question question1 = new BranoViaResultInfo.Question();

                            // The question text is URL-decoded before splitting. The third
                            // non-empty piece becomes the English text and the fourth the Chinese
                            // text, so the file must yield at least four pieces.
                            String question1u = TextFormatUtil.urlDecode(questionText1);
                            List<String> strings1 = splitText(question1u);
                            question1.setQuestionCHText((strings1.get(3)));
                            question1.setQuestionENGText((strings1.get(2)));

                            question1.setAnswerAudio(path1);
                            // The server's filePath wins when present, otherwise rootDirPath plus
                            // fileName is used. Unlike the A and C branches, no separate
                            // ksResourceRootPath case exists here, because rootDirPath already
                            // equals it when it is given.
                            question1.setRecordAudio(TextUtils.isEmpty(questionListBean1.getFilePath()) ? rootDirPath + questionListBean1.getFileName() : questionListBean1.getFilePath());
                            String answerContent1u = TextFormatUtil.urlDecode(content1);
                            // The answer text is the first non-empty piece of the decoded content
                            // file.
                            String answerContent1 = splitText(answerContent1u).get(0);
                            question1.setAnswerENGText(answerContent1);
                            question1.setFullScore(String.valueOf(fullScore2));
                            question1.setScore(questionListBean1.getScore());
                            question1.setWaveTimes(questionListBean1.getWaveTimes());
                            questions.add(question1);

                            // The second ask question follows the same rules as the first, using
                            // entry 1, question text step 7 and answer step 9.
                            OralAnswerInfoBean.InfoBean.QuestionListBean questionListBean2 = listBeans.get(1);
                            BranoViaResultInfo.Question question2 = new BranoViaResultInfo.Question();

                            String question2u = TextFormatUtil.urlDecode(questionText2);
                            List<String> strings2 = splitText(question2u);
                            question2.setQuestionCHText((strings2.get(3)));
                            question2.setQuestionENGText((strings2.get(2)));

                            question2.setAnswerAudio(path2);

                            question2.setRecordAudio(TextUtils.isEmpty(questionListBean2.getFilePath()) ? rootDirPath + questionListBean2.getFileName() : questionListBean2.getFilePath());
                            String answerContent2u = TextFormatUtil.urlDecode(content2);
                            String answerContent2 = splitText(answerContent2u).get(0);
                            question2.setAnswerENGText(answerContent2);
                            question2.setFullScore(String.valueOf(fullScore2));
                            question2.setScore(questionListBean2.getScore());
                            question2.setWaveTimes(questionListBean2.getWaveTimes());
                            questions.add(question2);

                            // The third ask question uses entry 2, question text step 11 and
                            // answer step 13, with the same decoding and splitting.
                            OralAnswerInfoBean.InfoBean.QuestionListBean questionListBean3 = listBeans.get(2);
                            BranoViaResultInfo.Question question = new BranoViaResultInfo.Question();

                            String question3u = TextFormatUtil.urlDecode(questionText3);
                            List<String> strings3 = splitText(question3u);
                            question.setQuestionCHText(strings3.get(3));
                            question.setQuestionENGText(strings3.get(2));

                            question.setAnswerAudio(path3);

                            question.setRecordAudio(TextUtils.isEmpty(questionListBean3.getFilePath()) ? rootDirPath + questionListBean3.getFileName() : questionListBean3.getFilePath());
                            String answerContent3u = TextFormatUtil.urlDecode(content3);
                            String answerContent3 = splitText(answerContent3u).get(0);
                            question.setAnswerENGText(answerContent3);
                            question.setFullScore(String.valueOf(fullScore2));
                            question.setScore(questionListBean3.getScore());
                            question.setWaveTimes(questionListBean3.getWaveTimes());
                            questions.add(question);

                            //B1
                            OralAnswerInfoBean.InfoBean.QuestionListBean questionListBean4 = listBeans.get(3);
                            // The follow-up questions differ from the ask questions: they set
                            // question audio instead of answer audio and have no Chinese text.
                            // Only the third decoded piece is used for the English question.
                            BranoViaResultInfo.Question questionB1 = new BranoViaResultInfo.Question();

                            String answerContent4u = TextFormatUtil.urlDecode(textB1);
                            List<String> list4 = splitText(answerContent4u);
                            questionB1.setQuestionENGText((list4.get(2)));
                            questionB1.setQuestionAudio(path4);
                            questionB1.setRecordAudio(TextUtils.isEmpty(questionListBean4.getFilePath()) ? rootDirPath + questionListBean4.getFileName() : questionListBean4.getFilePath());

                            // The answer text comes from step 18's answer file, decoded and
                            // reduced to its first non-empty piece.
                            answerContent4u = TextFormatUtil.urlDecode(contentBAnswer1);
                            String answerContent4 = splitText(answerContent4u).get(0);
                            questionB1.setAnswerENGText(answerContent4);
                            questionB1.setFullScore(String.valueOf(fullScore2));

                            questionB1.setScore(questionListBean4.getScore());
                            questionB1.setWaveTimes(questionListBean4.getWaveTimes());
                            questions.add(questionB1);

                            //B2
                            OralAnswerInfoBean.InfoBean.QuestionListBean questionListBean5 = listBeans.get(4);
                            // The second follow-up question uses entry 4 with steps 19 and 21.
                            BranoViaResultInfo.Question questionB2 = new BranoViaResultInfo.Question();

                            String answerContent5u = TextFormatUtil.urlDecode(textB2);
                            List<String> list5 = splitText(answerContent5u);
                            questionB2.setQuestionENGText(list5.get(2));
                            questionB2.setQuestionAudio(path5);
                            questionB2.setRecordAudio(TextUtils.isEmpty(questionListBean5.getFilePath()) ? rootDirPath + questionListBean5.getFileName() : questionListBean5.getFilePath());

                            answerContent5u = TextFormatUtil.urlDecode(contentBAnswer2);
                            String answerContent5 = splitText(answerContent5u).get(0);
                            questionB2.setAnswerENGText(answerContent5);
                            questionB2.setFullScore(String.valueOf(fullScore2));

                            questionB2.setScore(questionListBean5.getScore());
                            questionB2.setWaveTimes(questionListBean5.getWaveTimes());
                            questions.add(questionB2);

                            //B3
                            OralAnswerInfoBean.InfoBean.QuestionListBean questionListBean6 = listBeans.get(5);
                            // The third follow-up question uses entry 5 with steps 22 and 24.
                            BranoViaResultInfo.Question questionB3 = new BranoViaResultInfo.Question();

                            String answerContent6u = TextFormatUtil.urlDecode(textB3);
                            List<String> list6 = splitText(answerContent6u);
                            questionB3.setQuestionENGText((list6.get(2)));
                            questionB3.setQuestionAudio(path6);

                            questionB3.setRecordAudio(TextUtils.isEmpty(questionListBean6.getFilePath()) ? rootDirPath + questionListBean6.getFileName() : questionListBean6.getFilePath());

                            answerContent6u = TextFormatUtil.urlDecode(contentBAnswer3);
                            String answerContent6 = splitText(answerContent6u).get(0);
                            questionB3.setAnswerENGText(answerContent6);
                            questionB3.setFullScore(String.valueOf(fullScore2));

                            questionB3.setScore(questionListBean6.getScore());
                            questionB3.setWaveTimes(questionListBean6.getWaveTimes());
                            questions.add(questionB3);

                            //B4
                            OralAnswerInfoBean.InfoBean.QuestionListBean questionListBean7 = listBeans.get(6);
                            BranoViaResultInfo.Question questionB4 = new BranoViaResultInfo.Question();

                            String answerContent7u = TextFormatUtil.urlDecode(textB4);
                            List<String> list7 = splitText(answerContent7u);
                            questionB4.setQuestionENGText(list7.get(2));
                            questionB4.setQuestionAudio(path7);

                            questionB4.setRecordAudio(TextUtils.isEmpty(questionListBean7.getFilePath()) ? rootDirPath + questionListBean7.getFileName() : questionListBean7.getFilePath());

                            answerContent7u = TextFormatUtil.urlDecode(contentBAnswer4);
                            String answerContent7 = splitText(answerContent7u).get(0);
                            questionB4.setAnswerENGText(answerContent7);
                            questionB4.setFullScore(String.valueOf(fullScore2));

                            questionB4.setScore(questionListBean7.getScore());
                            questionB4.setWaveTimes(questionListBean7.getWaveTimes());
                            questions.add(questionB4);

                            //B5
                            OralAnswerInfoBean.InfoBean.QuestionListBean questionListBean8 = listBeans.get(7);
                            BranoViaResultInfo.Question questionB5 = new BranoViaResultInfo.Question();

                            String answerContent8u = TextFormatUtil.urlDecode(textB5);
                            List<String> list8 = splitText(answerContent8u);
                            questionB5.setQuestionENGText(list8.get(2));
                            questionB5.setQuestionAudio(path8);

                            questionB5.setRecordAudio(TextUtils.isEmpty(questionListBean8.getFilePath()) ? rootDirPath + questionListBean8.getFileName() : questionListBean8.getFilePath());

                            answerContent8u = TextFormatUtil.urlDecode(contentBAnswer5);
                            String answerContent8 = splitText(answerContent8u).get(0);
                            questionB5.setAnswerENGText(answerContent8);
                            questionB5.setFullScore(String.valueOf(fullScore2));

                            questionB5.setScore(questionListBean8.getScore());
                            questionB5.setWaveTimes(questionListBean8.getWaveTimes());
                            questions.add(questionB5);

                            // The list now holds eight questions in display order: the three ask
                            // questions, then the five follow-up questions.
                            talkResultInfo.setQuestionList(questions);

                            // The overall audio is step 1's videoPath under rootDirPath, and the
                            // original text is step 1's content as read.
                            talkResultInfo.setAudioPath(rootDirPath + partInfos.get(0).getStepInfos().get(1).getVideoPath());
                            talkResultInfo.setOrginalText(originalContent);
                            talkResultInfo.setAudioPath(rootDirPath + partInfos.get(0).getStepInfos().get(1).getVideoPath());
                        } else {
                            // Remote branch for section "2". It mirrors the local branch step for
                            // step, downloading each text with fetchRemoteText from rootDirPath
                            // plus the relative path. A failed download yields an empty string,
                            // and the first split of it throws into onError.
                            String questionText1 = fetchRemoteText(rootDirPath + infos.get(3).getTxtPath());
                            String questionText2 = fetchRemoteText(rootDirPath + infos.get(7).getTxtPath());
                            String questionText3 = fetchRemoteText(rootDirPath + infos.get(11).getTxtPath());
                            // 获取原始问题内容
                            String originalContent = fetchRemoteText(rootDirPath + infos.get(1).getTextPath());
                            // 获取ask A的原始内容
                            String AskA1Content = fetchRemoteText(rootDirPath + infos.get(4).getAnswerTxt());
                            String AskA2Content = fetchRemoteText(rootDirPath + infos.get(8).getAnswerTxt());
                            String AskA3Content = fetchRemoteText(rootDirPath + infos.get(12).getAnswerTxt());
                            // 获取B的问题信息
                            String textB1 = fetchRemoteText(rootDirPath + infos.get(16).getTextPath());
                            String textB2 = fetchRemoteText(rootDirPath + infos.get(19).getTextPath());
                            String textB3 = fetchRemoteText(rootDirPath + infos.get(22).getTextPath());
                            String textB4 = fetchRemoteText(rootDirPath + infos.get(25).getTextPath());
                            String textB5 = fetchRemoteText(rootDirPath + infos.get(28).getTextPath());
                            // 获取问题音频
                            String path1 = rootDirPath + infos.get(5).getWavPath();
                            String path2 = rootDirPath + infos.get(9).getWavPath();
                            String path3 = rootDirPath + infos.get(13).getWavPath();
                            String path4 = rootDirPath + infos.get(16).getWavPath();
                            String path5 = rootDirPath + infos.get(19).getWavPath();
                            String path6 = rootDirPath + infos.get(22).getWavPath();
                            String path7 = rootDirPath + infos.get(25).getWavPath();
                            String path8 = rootDirPath + infos.get(28).getWavPath();
                            // ask方音频
                            String ask1 = rootDirPath + BranoViaConfig.partBAsk1RecordName;
                            String ask2 = rootDirPath + BranoViaConfig.partBAsk2RecordName;
                            String ask3 = rootDirPath + BranoViaConfig.partBAsk3RecordName;
                            // QustionAudioText
                            String questionAudioText1 = rootDirPath + BranoViaConfig.partBQuestion1RecordName;
                            String questionAudioText2 = rootDirPath + BranoViaConfig.partBQuestion2RecordName;
                            String questionAudioText3 = rootDirPath + BranoViaConfig.partBQuestion3RecordName;
                            String questionAudioText4 = rootDirPath + BranoViaConfig.partBQuestion4RecordName;
                            String questionAudioText5 = rootDirPath + BranoViaConfig.partBQuestion5RecordName;

                            String content1 = fetchRemoteText(rootDirPath + infos.get(5).getTextPath());
                            String content2 = fetchRemoteText(rootDirPath + infos.get(9).getTextPath());
                            String content3 = fetchRemoteText(rootDirPath + infos.get(13).getTextPath());
                            // B 答案
                            String contentBAnswer1 = fetchRemoteText(rootDirPath + infos.get(18).getAnswerTxt());
                            String contentBAnswer2 = fetchRemoteText(rootDirPath + infos.get(21).getAnswerTxt());
                            String contentBAnswer3 = fetchRemoteText(rootDirPath + infos.get(24).getAnswerTxt());
                            String contentBAnswer4 = fetchRemoteText(rootDirPath + infos.get(27).getAnswerTxt());
                            String contentBAnswer5 = fetchRemoteText(rootDirPath + infos.get(30).getAnswerTxt());

                            // Same scoring rule as the local branch: the full score is divided by
                            // eight with integer division.
                            OralAnswerInfoBean.InfoBean infoBean = oralAnswerInfoBean.getPartB().getInfo();
                            int fullScore2 = 0;
                            if (!TextUtils.isEmpty(stringExtra)) {
                                fullScore2 = NumberFormatter.parseToInt(stringExtra) / 8;
                            }
                            talkResultInfo.setFullScore(stringExtra);
                            talkResultInfo.setScore(infoBean.getScore());
                            talkResultInfo.setsLevel(infoBean.getSLevel());

                            List<OralAnswerInfoBean.InfoBean.QuestionListBean> listBeans = infoBean.getQuestionList();
                            // The question entries are mapped exactly as in the local branch:
                            // indices 0 to 2 for the ask questions and 3 to 7 for the follow-up
                            // questions.
                            OralAnswerInfoBean.InfoBean.QuestionListBean questionListBean1 = listBeans.get(0);
                            BranoViaResultInfo.Question question1 = new BranoViaResultInfo.Question();

                            String question1u = TextFormatUtil.urlDecode(questionText1);
                            List<String> strings1 = splitText(question1u);
                            question1.setQuestionCHText((strings1.get(3)));
                            question1.setQuestionENGText((strings1.get(2)));

                            question1.setAnswerAudio(path1);
                            question1.setRecordAudio(TextUtils.isEmpty(questionListBean1.getFilePath()) ? rootDirPath + questionListBean1.getFileName() : questionListBean1.getFilePath());
                            String answerContent1u = TextFormatUtil.urlDecode(content1);
                            String answerContent1 = splitText(answerContent1u).get(0);
                            question1.setAnswerENGText(answerContent1);
                            question1.setFullScore(String.valueOf(fullScore2));
                            question1.setScore(questionListBean1.getScore());
                            question1.setWaveTimes(questionListBean1.getWaveTimes());
                            questions.add(question1);

                            OralAnswerInfoBean.InfoBean.QuestionListBean questionListBean2 = listBeans.get(1);
                            BranoViaResultInfo.Question question2 = new BranoViaResultInfo.Question();

                            String question2u = TextFormatUtil.urlDecode(questionText2);
                            List<String> strings2 = splitText(question2u);
                            question2.setQuestionCHText((strings2.get(3)));
                            question2.setQuestionENGText((strings2.get(2)));

                            question2.setAnswerAudio(path2);

                            question2.setRecordAudio(TextUtils.isEmpty(questionListBean2.getFilePath()) ? rootDirPath + questionListBean2.getFileName() : questionListBean2.getFilePath());
                            String answerContent2u = TextFormatUtil.urlDecode(content2);
                            String answerContent2 = splitText(answerContent2u).get(0);
                            question2.setAnswerENGText(answerContent2);
                            question2.setFullScore(String.valueOf(fullScore2));
                            question2.setScore(questionListBean2.getScore());
                            question2.setWaveTimes(questionListBean2.getWaveTimes());
                            questions.add(question2);

                            OralAnswerInfoBean.InfoBean.QuestionListBean questionListBean3 = listBeans.get(2);
                            BranoViaResultInfo.Question question = new BranoViaResultInfo.Question();

                            String question3u = TextFormatUtil.urlDecode(questionText3);
                            List<String> strings3 = splitText(question3u);
                            question.setQuestionCHText(strings3.get(3));
                            question.setQuestionENGText(strings3.get(2));

                            question.setAnswerAudio(path3);

                            question.setRecordAudio(TextUtils.isEmpty(questionListBean3.getFilePath()) ? rootDirPath + questionListBean3.getFileName() : questionListBean3.getFilePath());
                            String answerContent3u = TextFormatUtil.urlDecode(content3);
                            String answerContent3 = splitText(answerContent3u).get(0);
                            question.setAnswerENGText(answerContent3);
                            question.setFullScore(String.valueOf(fullScore2));
                            question.setScore(questionListBean3.getScore());
                            question.setWaveTimes(questionListBean3.getWaveTimes());
                            questions.add(question);

                            //B1
                            OralAnswerInfoBean.InfoBean.QuestionListBean questionListBean4 = listBeans.get(3);
                            // The follow-up questions again take the third decoded piece as
                            // English text and set question audio rather than answer audio.
                            BranoViaResultInfo.Question questionB1 = new BranoViaResultInfo.Question();

                            String answerContent4u = TextFormatUtil.urlDecode(textB1);
                            List<String> list4 = splitText(answerContent4u);
                            questionB1.setQuestionENGText((list4.get(2)));
                            questionB1.setQuestionAudio(path4);
                            questionB1.setRecordAudio(TextUtils.isEmpty(questionListBean4.getFilePath()) ? rootDirPath + questionListBean4.getFileName() : questionListBean4.getFilePath());

                            answerContent4u = TextFormatUtil.urlDecode(contentBAnswer1);
                            String answerContent4 = splitText(answerContent4u).get(0);
                            questionB1.setAnswerENGText(answerContent4);
                            questionB1.setFullScore(String.valueOf(fullScore2));

                            questionB1.setScore(questionListBean4.getScore());
                            questionB1.setWaveTimes(questionListBean4.getWaveTimes());
                            questions.add(questionB1);

                            //B2
                            OralAnswerInfoBean.InfoBean.QuestionListBean questionListBean5 = listBeans.get(4);
                            BranoViaResultInfo.Question questionB2 = new BranoViaResultInfo.Question();

                            String answerContent5u = TextFormatUtil.urlDecode(textB2);
                            List<String> list5 = splitText(answerContent5u);
                            questionB2.setQuestionENGText(list5.get(2));
                            questionB2.setQuestionAudio(path5);
                            questionB2.setRecordAudio(TextUtils.isEmpty(questionListBean5.getFilePath()) ? rootDirPath + questionListBean5.getFileName() : questionListBean5.getFilePath());

                            answerContent5u = TextFormatUtil.urlDecode(contentBAnswer2);
                            String answerContent5 = splitText(answerContent5u).get(0);
                            questionB2.setAnswerENGText(answerContent5);
                            questionB2.setFullScore(String.valueOf(fullScore2));

                            questionB2.setScore(questionListBean5.getScore());
                            questionB2.setWaveTimes(questionListBean5.getWaveTimes());
                            questions.add(questionB2);

                            //B3
                            OralAnswerInfoBean.InfoBean.QuestionListBean questionListBean6 = listBeans.get(5);
                            BranoViaResultInfo.Question questionB3 = new BranoViaResultInfo.Question();

                            String answerContent6u = TextFormatUtil.urlDecode(textB3);
                            List<String> list6 = splitText(answerContent6u);
                            questionB3.setQuestionENGText((list6.get(2)));
                            questionB3.setQuestionAudio(path6);

                            questionB3.setRecordAudio(TextUtils.isEmpty(questionListBean6.getFilePath()) ? rootDirPath + questionListBean6.getFileName() : questionListBean6.getFilePath());

                            answerContent6u = TextFormatUtil.urlDecode(contentBAnswer3);
                            String answerContent6 = splitText(answerContent6u).get(0);
                            questionB3.setAnswerENGText(answerContent6);
                            questionB3.setFullScore(String.valueOf(fullScore2));

                            questionB3.setScore(questionListBean6.getScore());
                            questionB3.setWaveTimes(questionListBean6.getWaveTimes());
                            questions.add(questionB3);

                            //B4
                            OralAnswerInfoBean.InfoBean.QuestionListBean questionListBean7 = listBeans.get(6);
                            BranoViaResultInfo.Question questionB4 = new BranoViaResultInfo.Question();

                            String answerContent7u = TextFormatUtil.urlDecode(textB4);
                            List<String> list7 = splitText(answerContent7u);
                            questionB4.setQuestionENGText(list7.get(2));
                            questionB4.setQuestionAudio(path7);

                            questionB4.setRecordAudio(TextUtils.isEmpty(questionListBean7.getFilePath()) ? rootDirPath + questionListBean7.getFileName() : questionListBean7.getFilePath());

                            answerContent7u = TextFormatUtil.urlDecode(contentBAnswer4);
                            String answerContent7 = splitText(answerContent7u).get(0);
                            questionB4.setAnswerENGText(answerContent7);
                            questionB4.setFullScore(String.valueOf(fullScore2));

                            questionB4.setScore(questionListBean7.getScore());
                            questionB4.setWaveTimes(questionListBean7.getWaveTimes());
                            questions.add(questionB4);

                            //B5
                            OralAnswerInfoBean.InfoBean.QuestionListBean questionListBean8 = listBeans.get(7);
                            BranoViaResultInfo.Question questionB5 = new BranoViaResultInfo.Question();

                            String answerContent8u = TextFormatUtil.urlDecode(textB5);
                            List<String> list8 = splitText(answerContent8u);
                            questionB5.setQuestionENGText(list8.get(2));
                            questionB5.setQuestionAudio(path8);

                            questionB5.setRecordAudio(TextUtils.isEmpty(questionListBean8.getFilePath()) ? rootDirPath + questionListBean8.getFileName() : questionListBean8.getFilePath());

                            answerContent8u = TextFormatUtil.urlDecode(contentBAnswer5);
                            String answerContent8 = splitText(answerContent8u).get(0);
                            questionB5.setAnswerENGText(answerContent8);
                            questionB5.setFullScore(String.valueOf(fullScore2));

                            questionB5.setScore(questionListBean8.getScore());
                            questionB5.setWaveTimes(questionListBean8.getWaveTimes());
                            questions.add(questionB5);

                            // As in the local branch, eight questions are stored, with the overall
                            // audio and raw passage text taken from step 1.
                            talkResultInfo.setQuestionList(questions);

                            talkResultInfo.setAudioPath(rootDirPath + partInfos.get(0).getStepInfos().get(1).getVideoPath());
                            talkResultInfo.setOrginalText(originalContent);
                            talkResultInfo.setAudioPath(rootDirPath + partInfos.get(0).getStepInfos().get(1).getVideoPath());

                        }
                    }
                    // The single result is emitted. If ksSource is none of "1", "2" or "3", no
                    // branch runs and an empty result object is emitted.
                    emitter.onNext(talkResultInfo);
                } catch (Exception e) {
                    // Any exception in the build, such as a missing step, a short list or an empty
                    // split result, is reported through onError.
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BranoViaResultInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if(getView() != null){
                            getView().showListError("解析出错");
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(BranoViaResultInfo branoViaResultInfo) {
                        if(getView() != null){
                            // The view receives the fully built result on the main thread.
                            getView().showTalkResult(branoViaResultInfo);
                        }
                    }
                });
    }

    /**
     * 网络链接 解析题目信息
     */
    public void loadQuestionInfo(String filePath) {
        // Downloads the question XML from filePath with a plain GET on the io thread, parses the
        // stream and hands the QuestionInfo to showQuestion. Loading is shown on subscribe and
        // hidden on success or error.
        Observable.create(new ObservableOnSubscribe<QuestionInfo>() {
            @Override
            public void subscribe(ObservableEmitter<QuestionInfo> emitter) throws Exception {
                try {
                    URL url = new URL(filePath);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    // Connecting and reading are each limited to 5000 milliseconds. A timeout
                    // throws and is reported through the outer catch.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    // Only status 200 is parsed. Any other status, such as 204 or 404, disconnects
                    // and reports "网络错误！" through onError.
                    if (conn.getResponseCode() == 200) {
                        // 获取xml的文件流，进行解析
                        InputStream inputStream = conn.getInputStream();
                        // The parse runs directly on the open stream. The stream is closed and the
                        // connection disconnected once the parse ends.
                        try {
                            QuestionInfo questionInfo = QuestionParser.parseStream(inputStream);
                            emitter.onNext(questionInfo);
                            emitter.onComplete();
                        } finally {
                            inputStream.close();
                            conn.disconnect();
                        }
                    } else {
                        conn.disconnect();
                        emitter.onError(new Exception("网络错误！"));
                    }
                } catch (Exception e) {
                    // Malformed URLs, timeouts and parse failures all arrive here and end the
                    // stream with onError.
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<QuestionInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if(getView() != null){
                            getView().showLoading();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // hideLoading is called here as well, because RxJava does not call
                        // onComplete after onError.
                        if(getView() != null){
                            getView().showListError("解析出错");
                            getView().hideLoading();
                        }
                    }

                    @Override
                    public void onComplete() {
                        if(getView() != null){
                            getView().hideLoading();
                        }
                    }

                    @Override
                    public void onNext(QuestionInfo questionInfo) {
                        if(getView() != null){
                            // The parsed QuestionInfo can then be passed to buildTalkResult, where
                            // a non-null value switches text loading to fetchRemoteText.
                            getView().showQuestion(questionInfo);
                        }
                    }
                });
    }

    /**
     * 解析服务器返回的评分JSON
     */
    public void parseScoreJson(String json) {
        // A one-element array lets the anonymous subscriber store a value that onNext reads later.
        // Java only allows effectively final locals inside inner classes.
        final String[] oralAnswer = {""};
        Observable.create(new ObservableOnSubscribe<ScoreJsonBean>() {
            @Override
            public void subscribe(ObservableEmitter<ScoreJsonBean> emitter) throws Exception {
                // A null bean or a missing scoreInfo throws NullPointerException inside this try,
                // and the catch turns it into onError.
                try {
                    // 解析评分结果
                    ScoreJsonBean json2 = JsonUtils.fromJson(json, ScoreJsonBean.class);

                    // 获取作答信息
                    oralAnswer[0] = JsonUtils.toJson(json2.getScoreInfo().getOralAnswerInfo());
                    // The answer-info JSON string is assigned before onNext is emitted, so the
                    // main-thread observer reads the filled value and not the initial empty
                    // string.
                    emitter.onNext(json2);
                    emitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ScoreJsonBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if(getView() != null){
                            getView().showLoading();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // On error, showScore is never called and the holder keeps its initial
                        // empty string.
                        if(getView() != null){
                            getView().showListError("解析出错");
                        }
                    }

                    @Override
                    public void onComplete() {
                        if(getView() != null){
                            getView().hideLoading();
                        }
                    }

                    @Override
                    public void onNext(ScoreJsonBean scoreJsonBean) {
                        if(getView() != null){
                            // The view receives the parsed bean together with the answer info
                            // serialised back to a JSON string.
                            getView().showScore(scoreJsonBean,oralAnswer[0]);
                        }
                    }
                });
    }
}
