/*
 * Builds an ordered playlist of QuestionAudio clips for a listening paper from files under a
 * sample-item or year directory. It copies section and topic texts and audio paths onto the first
 * question of matching tables, and can join all clips into one MP3. loadAudios runs buildAudioList
 * on an RxJava io thread and hands the shared audioList plus the updated tables to the view on the
 * main thread. buildAudioList holds a lock while it clears and refills audioList, calling
 * createAudio for each clip. mergeAudioFiles then queues file streams in playlist order, and
 * writeStream appends them to the target file.
 */
package app.homework.answer;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.ixritix.bean.QuestionAudio;
import com.gardavio.eng100.ixritix.bean.SampleQuestionInfo;

import app.config.AppDirectories;
import app.ixritix.view.SampleListView;
import app.ui.dialog.BaseActivityPresenter;
import app.util.AppUtils;
import app.util.FileUtils;


import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;

public class AudioPresenter extends BaseActivityPresenter<SampleListView> {
    /**
     * Code given to each created clip; nothing in this class resets it, so codes keep counting
     * across loads instead of restarting at 0.
     */
    private int audioIndex = 0;
    /**
     * Playlist rebuilt by buildAudioList; onNext passes this same object to the view, so a later
     * load clears and refills what the view was given.
     */
    private List<QuestionAudio> audioList = new ArrayList<>();
    /**
     * Serialises buildAudioList so two loads on io threads cannot interleave their clearing and
     * filling of audioList.
     */
    private Lock lock = new ReentrantLock();

    public AudioPresenter(AppCompatActivity activity) {
        super(activity);
    }

    /**
     * Creates one clip and assigns it the current audioIndex. Types 1 and 3 treat text as the path
     * of a text file whose content becomes the clip text; types 2 and 4 store the trimmed text
     * itself. Type 1 trims without checking, so it needs a non-null path, while types 2 to 4 leave
     * the text unset when it is null or empty, as does any other type.
     */
    private QuestionAudio createAudio(int type, int section, String audio, String split, String text, int afterTime, int currentTime) throws IOException {
        QuestionAudio questionAudio = new QuestionAudio();
        questionAudio.setCode(audioIndex);
        questionAudio.setType(type);
        questionAudio.setSplit(split);
        questionAudio.setAudio(audio);
        questionAudio.setSection(section);
        questionAudio.setCurrentDuration(currentTime);
        //类型1、3的text是文本文件路径，类型2、4的text直接是文本
        if (type == 1) { //需要读文件内容
            String contentText = readTextFile(text.trim());
            questionAudio.setText(contentText);
        } else if (type == 2) {
            if (!TextUtils.isEmpty(text)) {
                questionAudio.setText(text.trim());
            }
        } else if (type == 3) {//需要读文件内容
            if (!TextUtils.isEmpty(text)) {
                String content = readTextFile(text.trim());
                questionAudio.setText(content);
            }
        } else if (type == 4) {
            if (!TextUtils.isEmpty(text)) {
                questionAudio.setText(text.trim());
            }
        }

        if (!TextUtils.isEmpty(questionAudio.getText())) {
            questionAudio.getText();
        }
        // The counter moves only after the clip is fully built, so an IOException from
        // readTextFile does not use up a code.
        questionAudio.setAfterTime(afterTime);
        audioIndex++;
        return questionAudio;
    }

    //读取文件的文本内容
    private String readTextFile(String textPath) throws IOException {
        // Decodes the file as GBK and joins its lines with the line breaks dropped, so lines "Part
        // A" and "Listen" give "Part AListen". A missing file gives an empty string rather than an
        // error, so a clip with no transcript file simply has empty text.
        File file = new File(textPath);
        StringBuffer question = new StringBuffer();
        String str;
        if (file.exists()) {//文件存在
            //以字符编码的方式读取
            InputStreamReader reader = new InputStreamReader(new FileInputStream(file), "GBK");
            BufferedReader bufferedReader = new BufferedReader(reader);

            while ((str = bufferedReader.readLine()) != null) {
                question.append(str);

            }
            bufferedReader.close();
            reader.close();
        } else {
            String info = textPath;
            info = info.concat("文件不存在");
        }
        return question.toString();
    }

    //合并音频
    private List<SampleQuestionInfo.TableBean> buildAudioList(boolean isMerge, String year, String sample,
                                                              String itemcode, String sectionAudio, String sectionText,
                                                              final List<SampleQuestionInfo.TableBean> tables)
            throws IOException {
        // Released in the finally block, so an exception thrown anywhere below still unlocks.
        lock.lock();
        try {
        // A shallow copy: the list itself is new, but it holds the caller's TableBean objects, so
        // the setters below change those beans too.
        List<SampleQuestionInfo.TableBean> tables1 = new ArrayList<>();
        tables1.clear();
        tables1.addAll(tables);
        // Starting empty keeps clips from the previous load out of this playlist.
        audioList.clear();
        String commonPath = "";
        //判断是否是样卷
        if ("1".equals(sample)) { //样卷
            commonPath = AppUtils.getSubjectItemDir(year, itemcode);
        } else { //历年真题
            commonPath = AppUtils.getCommonDirWithSeparator(year);
        }

        // Optional split tone; when the file is absent the path becomes empty and mergeAudioFiles
        // adds no separator before the clips that carry it.
        String endCodePath = commonPath.concat("Split.mp3");
        if (!new File(endCodePath).exists()) {
            endCodePath = "";
        }
        //空白时长文件
        String emptyPath = commonPath.concat("Empty.mp3");
        if (!new File(emptyPath).exists()) {
            emptyPath = "";
        }

        //读整张试卷参考音频
        if (!TextUtils.isEmpty(sectionAudio)) {
            // Whole-paper reference clip, type 2 so sectionText is stored as is, on page 0;
            // skipped when sectionAudio is empty or the file is missing.
            String audio11 = commonPath.concat(sectionAudio);

            if (new File(audio11).exists()) {
                QuestionAudio audio = createAudio(2, 0, audio11, "", sectionText, 0, 0);
                audio.setPage(0);
                audioList.add(audio);

            } else {
                audio11 = audio11.concat("文件找不到！");

            }
        }

        QuestionAudio sectionOneBegin = null;
        QuestionAudio questionAudio = null;
        // The 5-second pause after the opening goes on Topic_One_Begin when that clip exists and
        // on Section_One_Begin otherwise, so it is added once either way.
        String sectionOnePath = commonPath.concat("Section_One_Begin.mp3");
        if (new File(sectionOnePath).exists()) {//Section_One_Begin.mp3
            String topicOnePath2 = commonPath.concat("Topic_One_Begin.mp3");
            if (new File(topicOnePath2).exists()) {
                sectionOneBegin = createAudio(3, 0, sectionOnePath, "", commonPath.concat("Section_One_Begin.txt"), 0, 0);
                sectionOneBegin.setPage(0);
            } else {
                sectionOneBegin = createAudio(3, 0, sectionOnePath, "", commonPath.concat("Section_One_Begin.txt"), 5, 0);
                sectionOneBegin.setPage(0);
            }
            audioList.add(sectionOneBegin);
        } else {
            sectionOnePath = sectionOnePath.concat("文件找不到！");

        }
        String topicOnePath = commonPath.concat("Topic_One_Begin.mp3");
        if (new File(topicOnePath).exists()) {
            questionAudio = createAudio(3, 0, topicOnePath, "", commonPath.concat("Topic_One_Begin.txt"), 5, 0);
            questionAudio.setPage(0);

            audioList.add(questionAudio);

        } else {
            String info = topicOnePath;
            info = info.concat("文件找不到！");
        }

        // Requires the first table to have at least one question whenever either opening clip was
        // found, since both are written onto that question.
        if (questionAudio != null) {
            tables1.get(0).getQuestionList().get(0).setTopicTitle(questionAudio.getText());
            tables1.get(0).getQuestionList().get(0).setTopicTitleAudio(questionAudio.getAudio());
        }
        if (sectionOneBegin != null) {
            tables1.get(0).getQuestionList().get(0).setSectionText(sectionOneBegin.getText());
            tables1.get(0).getQuestionList().get(0).setSectionAudio(sectionOneBegin.getAudio());
        }
        // Running total of questions so far, used below to number each table's questions
        // consecutively across the paper.
        int totalPage = 0;
        // Reads the caller's list but writes through tables1 at the same index, which lines up
        // because the copy keeps the order.
        for (int i = 0; i < tables.size(); i++) {
            SampleQuestionInfo.TableBean tableBean = tables.get(i);
            String topicAudio = tableBean.getTopicAudio();
            String topicText = tableBean.getTopicText();
            // A non-numeric sort number throws NumberFormatException, which loadAudios turns into
            // onError.
            int sortNum = Integer.valueOf(tableBean.getSortNum());
            int questionSize = tableBean.getQuestionList().size();
            totalPage += questionSize;
            String questionName = "";
            // Three cases: above 5 (with extra clips at 6 and 10), exactly 5, and below 5.
            if (sortNum > 5) {
                // At 6 the section one ending and section two opening are added before this
                // table's own clips, on fixed pages 5 and 6.
                if (sortNum == 6) {
                    //Section_One_End.mp3
                    String sectionOneEndPath = commonPath.concat("Section_One_End.mp3");
                    QuestionAudio sectionOneEnd = null;
                    if (new File(sectionOneEndPath).exists()) {

                        tables1.get(i).getQuestionList().get(0).setSectionEndAudio(sectionOneEndPath);
                        sectionOneEnd = createAudio(3, 0, sectionOneEndPath, endCodePath, commonPath.concat("Section_One_End.txt"), 0, 0);
                        sectionOneEnd.setPage(5);
                        audioList.add(sectionOneEnd);

                    } else {
                        sectionOneEndPath = sectionOneEndPath.concat("文件找不到！");

                    }
                    // Section_Two_Begin.mp3
                    String sectionTwoBeginPath = commonPath.concat("Section_Two_Begin.mp3");
                    File sectionTwoBeginFile = new File(sectionTwoBeginPath);
                    // The clip is built before the existence check, so even when
                    // Section_Two_Begin.mp3 is missing it uses up an audioIndex code and reads the
                    // text file.
                    QuestionAudio sectionTwoBegin = createAudio(3, 0, sectionTwoBeginPath, "", commonPath.concat("Section_Two_Begin.txt"), 0, 0);

                    if (sectionTwoBeginFile.exists()) {
                        sectionTwoBegin.setPage(6);
                        audioList.add(sectionTwoBegin);
                        tables1.get(i).getQuestionList().get(0).setSectionAudio(sectionTwoBeginPath);
                        tables1.get(i).getQuestionList().get(0).setSectionText(sectionTwoBegin.getText());

                    } else {
                        sectionTwoBeginPath = sectionTwoBeginPath.concat("文件找不到！");

                    }

                }
                // Names the file after this table's question range: if earlier tables hold 10
                // questions and this one 5, totalPage is 15 and the name is Topic_11_15.
                questionName = "Topic_".concat(String.valueOf(totalPage - questionSize + 1));
                questionName = questionName.concat("_").concat(String.valueOf(totalPage));
                String pathQue = commonPath.concat(questionName + ".mp3");
                if (new File(pathQue).exists()) {

                    // Pads 5 seconds per question, 25 for five questions, on page i + 2.
                    QuestionAudio questionAudio2 = createAudio(3, 0, pathQue, endCodePath, commonPath.concat(questionName + ".txt"), 5 * questionSize, 0);
                    questionAudio2.setPage(i + 2);
                    audioList.add(questionAudio2);

                    // The file's title replaces a different existing title; the title audio is set
                    // only when the question had no title yet.
                    String title3 = tables1.get(i).getQuestionList().get(0).getTopicTitle();
                    if (TextUtils.isEmpty(title3)) {
                        tables1.get(i).getQuestionList().get(0).setTopicTitleAudio(pathQue);
                        tables1.get(i).getQuestionList().get(0).setTopicTitle(questionAudio2.getText());
                        tables1.get(i).getQuestionList().get(0).setTopicTitle(questionAudio2.getText());
                    } else {
                        if (!title3.equals(questionAudio2.getText())) {
                            tables1.get(i).getQuestionList().get(0).setTopicTitle(questionAudio2.getText());
                        }
                    }
                } else {
                    String info = pathQue;
                    info = info.concat("文件找不到！");

                }
                QuestionAudio questionAudio11 = null;
                // The table's own clip lives under the listen directory rather than commonPath;
                // section 2 makes mergeAudioFiles add it twice in a row.
                String audio = getAudioPath(topicAudio);
                String info = "";
                if (new File(audio).exists()) {
                    int afterTime = 5 * questionSize;
                    questionAudio11 = createAudio(4, 2, audio, endCodePath, topicText, afterTime, 0);

                    questionAudio11.setPage(i + 2);
                    questionAudio11.setAfter(afterTime);
                    questionAudio11.setBefore(afterTime);
                    audioList.add(questionAudio11);

                } else {
                    info = audio.concat("文件找不到！");
                }
                // At 10 the section two ending follows this table's clips on fixed page 11 and
                // sets the first question's section end audio and section text.
                if (sortNum == 10) {
                    String sectionTwoEndPath = commonPath.concat("Section_Two_End.mp3");
                    if (new File(sectionTwoEndPath).exists()) {
                        QuestionAudio sectionTwoEnd = createAudio(3, 0, sectionTwoEndPath, endCodePath, commonPath.concat("Section_Two_End.txt"), 0, 0);
                        sectionTwoEnd.setPage(11);
                        tables1.get(i).getQuestionList().get(0).setSectionEndAudio(sectionTwoEndPath);
                        tables1.get(i).getQuestionList().get(0).setSectionText(sectionTwoEnd.getText());

                        audioList.add(sectionTwoEnd);

                    } else {
                        sectionTwoEndPath = sectionTwoEndPath.concat("文件找不到！");

                    }
                }
            } else if (sortNum == 5) {

                QuestionAudio questionAudio13 = null;
                // Exactly 5 uses fixed page 5 and 5 seconds before and after.
                String audio3 = getAudioPath(topicAudio);
                if (new File(audio3).exists()) {

                    questionAudio13 = createAudio(4, 1, audio3, endCodePath, topicText, 5, 0);
                    questionAudio13.setPage(5);
                    questionAudio13.setBefore(5);
                    questionAudio13.setAfter(5);
                    audioList.add(questionAudio13);

                } else {
                    String info4 = audio3;
                    info4 = info4.concat("文件找不到！");

                }
            } else {

                // Below 5 the page is i + 1; merging pads 10 seconds after the clip, while before
                // and after are recorded as 5.
                String audio2 = getAudioPath(topicAudio);

                if (new File(audio2).exists()) {
                    QuestionAudio questionAudio12 = createAudio(4, 1, audio2, endCodePath, topicText, 10, 0);
                    questionAudio12.setPage(i + 1);
                    questionAudio12.setBefore(5);
                    questionAudio12.setAfter(5);
                    audioList.add(questionAudio12);

                } else {
                    String info4 = audio2;
                    info4 = info4.concat("文件找不到！");

                }
            }

        }
        //如果合并音频,调用合并方法
        if (isMerge) {
            // The old merged file is deleted first because writeStream appends, so without it a
            // new merge would be added onto the previous output.
            String targetAudioPath = AppUtils.getAudioPath(year, itemcode);
            if (new File(targetAudioPath).exists()) FileUtils.deleteFile(targetAudioPath);
            mergeAudioFiles(audioList, emptyPath, targetAudioPath);
        }
        return tables1;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Runs buildAudioList on an io thread and delivers on the main thread; errors, including
     * IOException and a bad sort number, are only printed. The Disposable is not kept, so leaving
     * the screen does not stop the work.
     */
    public void loadAudios(boolean isMerge, String year, String sample,
                           String itemcode, String sectionAudio, String sectionText, List<SampleQuestionInfo.TableBean> tables) {
        Observable.create(new ObservableOnSubscribe<List<SampleQuestionInfo.TableBean>>() {

            @Override
            public void subscribe(ObservableEmitter<List<SampleQuestionInfo.TableBean>> emitter) throws Exception {
                try {
                    List<SampleQuestionInfo.TableBean> tableBeans = buildAudioList(isMerge, year, sample, itemcode, sectionAudio, sectionText, tables);
                    emitter.onNext(tableBeans);
                    emitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<SampleQuestionInfo.TableBean>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<SampleQuestionInfo.TableBean> value) {
                // Skipped when the view has detached; the view gets the presenter's audioList and
                // the copied tables.
                if (value != null && getView() != null) {
                    getView().onSampleListLoaded(audioList, value);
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
     * For each clip in order, queues the split tone if set, the clip itself (twice for section 2),
     * then padding. Every stream is opened before any byte is written, and any failure is printed
     * rather than thrown.
     */
    public void mergeAudioFiles(List<QuestionAudio> audioList, String emptyAudioPath, String
            targetPath) {
        try {
            Vector<FileInputStream> v = new Vector<>();

            for (QuestionAudio questionAudio : audioList) {
                int i123 = questionAudio.getAfterTime();
                String split = questionAudio.getSplit();
                String audio = questionAudio.getAudio();
                int section = questionAudio.getSection();
                if (!TextUtils.isEmpty(split)) { //添加分隔音
                    v.add(new FileInputStream(split));
                    String info1234 = "split:" + split;
                }

                if (section == 2) {//添加参考音
                    v.add(new FileInputStream(audio));
                    String info1234 = "audio:" + audio;
                }
                v.add(new FileInputStream(audio));
                String info1234 = "audio:" + audio;
                // Padding adds one silence clip per full 5 seconds of afterTime: 25 adds five, 12
                // adds two, 0 none; without a silence file none is added.
                if (TextUtils.isEmpty(emptyAudioPath)){
                    continue;
                }
                //按afterTime每5秒补一段空白音
                for (int i = 5; i <= i123; i += 5) {
                    v.add(new FileInputStream(emptyAudioPath));
                    String info234 = "seconds5Path:" + emptyAudioPath + ",-----i" + i + "，afterTime：" + i123;
                }
            }


            // SequenceInputStream reads each queued file to its end before the next, so the clips
            // land back to back in playlist order.
            writeStream(new SequenceInputStream(v.elements()), targetPath);
            String info = "toPath:" + targetPath;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the target in append mode, creating it if needed, and copies in 1024-byte chunks;
     * closing the sequence also closes any member streams not yet read.
     */
    public void writeStream(SequenceInputStream in, String outFilePath) throws Exception {
        int read;
        File file = new File(outFilePath);
        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file, true));
        byte[] b = new byte[1024];
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
            out.flush();
        }
        in.close();
        out.close();
    }

    /**
     * Appends the source to the destination in 2048-byte chunks rather than replacing it, so an
     * existing destination grows.
     */
    public void copyFile(String filePathFrom, String filePathTo) throws Exception {
        File from = new File(filePathFrom);
        File to = new File(filePathTo);
        BufferedInputStream bin = new BufferedInputStream(new FileInputStream(from));
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(to, true));
        int i = 0;
        byte[] ch = new byte[2048];
        while ((i = bin.read(ch)) != -1) {
            bos.write(ch, 0, i);
        }
        bin.close();
        bos.close();
    }

    /**
     * Plain concatenation adds no separator, so LISTEN_DIR_PATH must end with one for the result
     * to name a file inside it.
     */
    public String getAudioPath(String audioName) {
        return AppDirectories.LISTEN_DIR_PATH.concat(audioName);
    }

}
