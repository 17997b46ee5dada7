/*
 * Stores a user's word-study data in per-user files whose paths come from
 * WordPaths.getFilePath(uCode, name). Most stores hold one JSON document, plan records hold one
 * JSON object per line, and the sync record file holds XML. Most saves call writeFile and then
 * markFileSynced, which upserts that file's File entry in the sync XML with sync "1" and the
 * current time, so listSyncRecords and findSyncRecord can report it later. Several add methods
 * splice JSON text into the stored string instead of parsing it. I/O and parse errors are printed
 * and swallowed, so reads return empty, null or partial results instead of throwing.
 */
package app.word.constant;

import android.text.TextUtils;
import android.util.Xml;

import com.gardavio.eng100.word.bean.AnswerRecord;
import com.gardavio.eng100.word.bean.CollectWord;
import com.gardavio.eng100.word.bean.NoteRecord;
import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.PlanRecord;
import com.gardavio.eng100.word.bean.StrangeWords;
import com.gardavio.eng100.word.bean.SyncRecord;
import com.gardavio.eng100.word.bean.UserRecordInfo;
import com.gardavio.eng100.word.bean.UserStatistic;
import com.gardavio.eng100.word.bean.UserWordSettingsInfo;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.bean.WrongRecord;

import app.util.AppUtils;
import app.util.DateUtil;
import app.util.FileUtils;
import app.util.JsonUtils;
import app.util.TextFormatUtil;
import app.util.XmlUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;

public class StudyFileStore {
    /**
     * Each name is resolved per user by WordPaths.getFilePath. The sync record file holds XML
     * despite its .json suffix, and the plan record name gets a plan ID inserted by
     * appendToFileName.
     */
    private static String studyPlanFile = "wh_study_plan.json"; //学习计划
    private static String planRecordFile = "wh_plan_record.json"; //学习记录
    private static String noteRecordFile = "wh_note_record.json";
    private static String wrongRecordFile = "wh_wrong_record.json";
    private static String answerRecordFile = "wh_answer_record.json";
    private static String strangeWordsFile = "wh_strange_words.json";
    private static String collectWordsFile = "wh_collect_words.json"; //收藏单词
    private static String userStatisticFile = "wh_user_statistic.json";
    private static String syncRecordFile = "wh_sync_record.json";
    private static String searchWordFile = "wh_search_word.json"; //查询的单词
    private static String userInfoFile = "wh_user_info.json";
    private static String userSettingsFile = "wh_user_settings.json"; //用户设置

    /**
     * Cap on the search history kept by addSearchWord: once an insertion makes the list longer
     * than this, the last entry is dropped.
     */
    private static int maxSearchWords = 50;
    /**
     * Per-day limit checked by tryIncrementStudyCount: counts 1 to 5 on the same day are accepted
     * and the sixth is rejected.
     */
    private static int maxDailyStudyCount = 5;

    public static int defaultDailyWordCount = 15;

    /**
     * Streams the sync XML and returns the lastSyncTime attribute of the first SyncFile start tag,
     * stopping there. It returns null when the file is missing or unparsable, when no SyncFile tag
     * exists, or when the attribute is absent.
     */
    public static String getLastSyncTime(String uCode) {
        String lastSyncTime = null;
        InputStream in = null;
        try{
            XmlPullParser xmlParser = Xml.newPullParser();
            in = new FileInputStream(WordPaths.getFilePath(uCode,syncRecordFile));
            xmlParser.setInput(in,"utf-8");
            int eventType = xmlParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT){
                String nodeName = xmlParser.getName();
                // getName is null for text and document events, so this check also keeps anything
                // but named start tags out.
                if (!TextUtils.isEmpty(nodeName) && eventType == XmlPullParser.START_TAG) {
                    if ("SyncFile".equals(nodeName)) {
                        lastSyncTime = xmlParser.getAttributeValue(null,"lastSyncTime");
                        break;
                    }
                }
                eventType = xmlParser.next();
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            closeQuietly(in);
        }
        return lastSyncTime;
    }

    /**
     * Loads the sync XML as a DOM, stamps each top-level node's lastSyncTime with the current
     * time, removes all of its children and saves it back. After this, listSyncRecords returns
     * nothing until markFileSynced adds entries again.
     */
    public static void resetSyncRecords(String uCode) {
        InputStream in = null;
        try{
            //获取目标文件
            String filePath = WordPaths.getFilePath(uCode,syncRecordFile);
            File file = new File(filePath);
            //将同步文件的内容读取到Document对象中
            in = new FileInputStream(file);
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);

            // The document's direct children; in the layout written by updateSyncRecord this is
            // the single SyncFile root.
            NodeList SyncFiles = document.getChildNodes();
            for (int i = 0; i < SyncFiles.getLength(); i++) {
                Node item = SyncFiles.item(i);
                item.getAttributes().getNamedItem("lastSyncTime").setNodeValue(DateUtil.getCurrentDateTime());
                //修改之前，先要删除所有File的节点
                NodeList files = item.getChildNodes();
                // Walks backwards because a DOM NodeList is live. Removing forwards shifts
                // indices: with children A, B, C, removing index 0 and then index 1 would remove A
                // and C and leave B.
                for (int j = files.getLength() - 1; j >= 0; j--) {
                    Node child = files.item(j);
                    item.removeChild(child);
                }
            }
            //保存
            XmlUtils.saveDocument(document,file.getPath());
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            closeQuietly(in);
        }
    }

    /**
     * Returns every File entry whose sync attribute equals the argument; the value "3" returns all
     * entries whatever their sync value. The argument must not be null because equals is called on
     * it. Entries without a sync attribute match only "3".
     */
    public static List<SyncRecord> listSyncRecords(String uCode, String sync) {
        List<SyncRecord> records = new ArrayList<>();
        InputStream in = null;
        try{
            XmlPullParser xmlParser = Xml.newPullParser();
            in = new FileInputStream(WordPaths.getFilePath(uCode,syncRecordFile));
            xmlParser.setInput(in,"utf-8");
            int eventType = xmlParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT){
                String nodeName = xmlParser.getName();
                if (!TextUtils.isEmpty(nodeName) && eventType == XmlPullParser.START_TAG) {
                    if ("File".equals(nodeName)) {
                        String fileName = xmlParser.getAttributeValue(null,"name");
                        String fileSync = xmlParser.getAttributeValue(null,"sync");
                        // The first test compares against the file's value, so an entry missing
                        // the attribute gives fileSync null and simply fails that comparison.
                        if (sync.equals(fileSync) || "3".equals(sync)) {
                            SyncRecord r = new SyncRecord();
                            String lastSyncTime = xmlParser.getAttributeValue(null,"lastSyncTime");
                            r.setFileName(fileName);
                            r.setSync(fileSync);
                            r.setLastSyncTime(lastSyncTime);
                            records.add(r);
                        }
                    }
                }
                eventType = xmlParser.next();
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            closeQuietly(in);
        }
        return records;
    }

    /**
     * Returns the first File entry whose name equals the argument, or null if none matches or
     * reading fails. Returning from inside try still runs the finally block, so the stream is
     * closed either way.
     */
    public static SyncRecord findSyncRecord(String uCode, String name){
        InputStream in = null;
        try{
            XmlPullParser xmlParser = Xml.newPullParser();
            in = new FileInputStream(WordPaths.getFilePath(uCode, syncRecordFile));
            xmlParser.setInput(in,"utf-8");
            int eventType = xmlParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT){
                String nodeName = xmlParser.getName();
                if (!TextUtils.isEmpty(nodeName) && eventType == XmlPullParser.START_TAG) {
                    if ("File".equals(nodeName)) {
                        String fileName = xmlParser.getAttributeValue(null,"name");
                        if (!TextUtils.isEmpty(fileName) && fileName.equals(name)) {
                            SyncRecord r = new SyncRecord();
                            String fileSync = xmlParser.getAttributeValue(null,"sync");
                            String lastSyncTime = xmlParser.getAttributeValue(null,"lastSyncTime");
                            r.setFileName(fileName);
                            r.setSync(fileSync);
                            r.setLastSyncTime(lastSyncTime);
                            return r;
                        }
                    }
                }
                eventType = xmlParser.next();
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            closeQuietly(in);
        }
        return null;

    }

    /**
     * Upserts one File entry under each top-level node of the sync XML, creating the file with an
     * empty SyncFile root if it is missing. A matched entry gets its sync and lastSyncTime values
     * replaced; the code expects both attributes to already exist, because it sets values on what
     * getNamedItem returns. Otherwise a new File element with all three attributes is appended.
     */
    public static void updateSyncRecord(String cUcode, SyncRecord record) {
        InputStream in = null;
        try{
            //获取目标文件
            String filePath = WordPaths.getFilePath(cUcode,syncRecordFile);
            File file = new File(filePath);
            if (!file.exists()) {
                // The seed has one empty SyncFile root, so the loop below sees one item with no
                // children and appends the first File entry.
                writeFile(cUcode,syncRecordFile,"<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"no\"?><SyncFile lastSyncTime=\"\"></SyncFile>");
            }
            //将同步文件的内容读取到Document对象中
            in = new FileInputStream(file);
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            NodeList files = document.getChildNodes();
            // Set once a matching name has been updated. When it is still false after scanning a
            // node's children, the record is appended to that same node.
            boolean exitFile = false;
            for (int i = 0; i < files.getLength(); i++) {
                Node item = files.item(i);
                NodeList syncFiles = item.getChildNodes();
                for (int j = 0; j < syncFiles.getLength(); j++) {
                    Node node = syncFiles.item(j);
                    Node name = node.getAttributes().getNamedItem("name");
                    // Only entries with a non-empty name take part in matching, so a File entry
                    // with an empty name is never updated and a new one is added instead.
                    if(!TextUtils.isEmpty(name.getNodeValue())){
                        if(name.getNodeValue().equals(record.getFileName())){
                            //修改
                            node.getAttributes().getNamedItem("sync").setNodeValue(record.getSync());
                            node.getAttributes().getNamedItem("lastSyncTime").setNodeValue(record.getLastSyncTime());
                            exitFile = true;
                            break;
                        }
                    }
                }
                if (!exitFile) {  //不存在同步文件节点，则添加
                    //创建新的File节点
                    Element element = document.createElement("File");
                    element.setAttribute("lastSyncTime",record.getLastSyncTime());
                    element.setAttribute("sync",record.getSync());
                    element.setAttribute("name",record.getFileName());

                    //将创建的节点添加到SyncFile节点下
                    Node syncFileNode = item;
                    syncFileNode.appendChild(element);
                }
            }
            //保存
            XmlUtils.saveDocument(document,file.getPath());
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            closeQuietly(in);
        }


    }

    /**
     * Null-tolerant close that prints an IOException instead of throwing it, so the finally blocks
     * that call it do not replace the method's result with an exception.
     */
    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Builds a record stamped with the current time and sync "1" and upserts it. Within this class
     * it is the only code that builds sync records, so each entry written from here carries "1".
     */
    public static void markFileSynced(String uCode, String fileName) {
        SyncRecord record = new SyncRecord();
        record.setFileName(fileName);
        String now = DateUtil.getCurrentDateTime();
        record.setLastSyncTime(now);
        record.setSync("1");

        updateSyncRecord(uCode, record);
    }

    /**
     * getUserWordSettings creates and saves defaults when no settings file exists, so on a first
     * call this returns 1 and also writes the settings file.
     */
    public static int getBookVersion(String uCode) {
        UserWordSettingsInfo userWordSettings = getUserWordSettings(uCode);

        return userWordSettings.getBookVersion();
    }

    /**
     * Replaces the whole answer file. The sync entry is touched only when serialization produced
     * text.
     */
    public static void saveAnswerRecord(String uCode, AnswerRecord record) {
        String content = JsonUtils.toJson(record);
        if (!TextUtils.isEmpty(content)) {
            writeFile(uCode,answerRecordFile,content);
            markFileSynced(uCode,answerRecordFile);
        }
    }

    /**
     * Appends one question without parsing: ",{question}" is inserted before the last ']' in the
     * stored text, so it joins the last JSON array. For example, {"questions":[{a}]} becomes
     * {"questions":[{a},{q}]}. The file must already contain a ']' (lastIndexOf gives -1
     * otherwise, and insert(-1) throws StringIndexOutOfBoundsException). This method does not
     * update the sync record.
     */
    public static void addAnswerQuestion(String uCode,AnswerRecord.QuestionsBean question) {
        //1.读取文件
        String content = readFile(uCode,answerRecordFile);
        //2.需要删除“]”，然后再添加节点，最后添加"]"
        String contentNodeStr  = JsonUtils.toJson(question);
        //在”]“之前添加内容
        int start1 = content.lastIndexOf("]");
        StringBuffer sb1 = new StringBuffer(content);//插入前
        String newContent = sb1.insert(start1, ",".concat(contentNodeStr)).toString();//插入后
        writeFile(uCode,answerRecordFile,newContent);
    }

    public static AnswerRecord getAnswerRecord(String uCode) {
        String json = readFile(uCode,answerRecordFile);
        if (!TextUtils.isEmpty(json)) {
            return JsonUtils.fromJson(json,AnswerRecord.class);
        }
        return null;
    }

    /**
     * Whole-file replacement of the strange-words document, followed by a sync mark when
     * serialization produced text.
     */
    public static void saveStrangeWords(String uCode, StrangeWords strangeWords) {
        String content = JsonUtils.toJson(strangeWords);
        if (!TextUtils.isEmpty(content)) {
            writeFile(uCode,strangeWordsFile,content);
            markFileSynced(uCode,strangeWordsFile);
        }
    }

    /**
     * Serializes the list, strips every '[' and ']' so the items become comma-separated objects,
     * and inserts them, led by a comma, before the last "]," in the file. That marks the end of an
     * array that is followed by another member. With {"reviews":[{r1}],"remembers":[{m1}]}, adding
     * r2 gives {"reviews":[{r1},{r2}],"remembers":[{m1}]}.
     */
    public static void addStrangeReviews(String uCode,List<StrangeWords.ReviewsBean> reviews) {
        //1.读取文件
        String content = readFile(uCode,strangeWordsFile);
        //2.需要删除"]"，然后再添加节点，最后添加"]"
        String contentNodeStr  = JsonUtils.toJson(reviews);
        contentNodeStr = contentNodeStr.replace("[","");
        contentNodeStr = contentNodeStr.replace("]","");
        //在最后一个"],"之前添加内容
        int start1 = content.lastIndexOf("],");
        StringBuffer sb1 = new StringBuffer(content);//插入前
        String newContent = sb1.insert(start1, ",".concat(contentNodeStr)).toString();//插入后
        writeFile(uCode,strangeWordsFile,newContent);
    }


    /**
     * Inserts ",{remember}" before the last ']' in the file. In the layout shown for
     * addStrangeReviews, that is the closing bracket of the final array. The file must already
     * contain a ']'.
     */
    public static void addStrangeRemember(String uCode,StrangeWords.RemembersBean remember) {
        //1.读取文件
        String content = readFile(uCode,strangeWordsFile);
        //2.需要删除"]"，然后再添加节点，最后添加"]"
        String contentNodeStr  = JsonUtils.toJson(remember);
        contentNodeStr.replace("[","");
        contentNodeStr.replace("]","");
        //在最后一个"]"之前添加内容
        int start1 = content.lastIndexOf("]");
        StringBuffer sb1 = new StringBuffer(content);//插入前
        String newContent = sb1.insert(start1, ",".concat(contentNodeStr)).toString();//插入后
        writeFile(uCode,strangeWordsFile,newContent);
    }

    /**
     * readFile returns "" for a missing file, so that case yields null here, not an empty object.
     */
    public static StrangeWords getStrangeWords(String uCode) {
        String json = readFile(uCode,strangeWordsFile);
        if (!TextUtils.isEmpty(json)) {
            return JsonUtils.fromJson(json,StrangeWords.class);
        }
        return null;
    }

    /**
     * Writes the statistic and, unlike most savers here, leaves the sync record untouched.
     */
    public static void saveUserStatistic(String uCode, UserStatistic record) {
        String content = JsonUtils.toJson(record);
        if (!TextUtils.isEmpty(content)) {
            writeFile(uCode,userStatisticFile, content);
        }
    }

    public static UserStatistic getUserStatistic(String uCode) {
        String json = readFile(uCode,userStatisticFile);
        if (!TextUtils.isEmpty(json)) {
            return JsonUtils.fromJson(json,UserStatistic.class);
        }
        return null;
    }

    /**
     * Collected word IDs are kept in one string in which each ID is wrapped in '#', for example
     * "#12#". The first collection creates a record with a fresh UUID and matching create and
     * modify times. An ID that is already present leaves the string unchanged, but the file is
     * still rewritten and its sync entry refreshed.
     */
    public static void addCollectWord(String uCode, int wordId) {
        CollectWord collectWord = getCollectWord(uCode);
        if (collectWord != null) {
            String strCollectWords = collectWord.getCollectWords();
            if (!DelimitedIds.containsId(strCollectWords, wordId)) {
                // The ID is passed in its wrapped form, for example "#42#" for 42, so it can sit
                // next to other wrapped IDs.
                strCollectWords = DelimitedIds.prependId(strCollectWords, "#" + wordId + "#");

                collectWord.setCollectWords(strCollectWords);
            }
        } else {
            collectWord = new CollectWord();
            collectWord.setID(AppUtils.generateUuid());
            collectWord.setUCode(uCode);
            collectWord.setCreateDate(DateUtil.getCurrentDateTime());
            collectWord.setModifyDate(DateUtil.getCurrentDateTime());
            collectWord.setCollectWords("#" + wordId + "#");
        }


        String json = JsonUtils.toJson(collectWord);
        StudyFileStore.markFileSynced(uCode,collectWordsFile);
        StudyFileStore.writeFile(uCode,collectWordsFile,json);
    }

    /**
     * Changes nothing when there is no collect file or the ID is absent. Only an actual removal
     * rewrites the file and marks it synced.
     */
    public static void removeCollectWord(String uCode,int wordId) {
        CollectWord collectWord = getCollectWord(uCode);
        if (collectWord != null) {
            String strCollectWords = collectWord.getCollectWords();
            if (DelimitedIds.containsId(strCollectWords, wordId)) {
                strCollectWords = DelimitedIds.removeId(strCollectWords,wordId);
                collectWord.setCollectWords(strCollectWords);
                String json = JsonUtils.toJson(collectWord);
                StudyFileStore.writeFile(uCode,collectWordsFile,json);
                StudyFileStore.markFileSynced(uCode,collectWordsFile);
            }
        }
    }

    /**
     * A missing or empty file gives null. Callers such as addCollectWord use that to decide
     * whether to create a new record.
     */
    public static CollectWord getCollectWord(String uCode) {
        String json = readFile(uCode,collectWordsFile);
        if (!TextUtils.isEmpty(json)) {
            return JsonUtils.fromJson(json,CollectWord.class);
        }
        return null;
    }

    public static void saveNoteRecord(String uCode, NoteRecord record) {
        String content = JsonUtils.toJson(record);
        if (!TextUtils.isEmpty(content)) {
            writeFile(uCode,noteRecordFile, content);
            StudyFileStore.markFileSynced(uCode,noteRecordFile);
        }
    }

    public static NoteRecord getNoteRecord(String uCode) {
        String json = readFile(uCode,noteRecordFile);
        if (!TextUtils.isEmpty(json)) {
            return JsonUtils.fromJson(json,NoteRecord.class);
        }
        return null;
    }

    /**
     * Writes whatever the serializer returns, even empty text, and then marks the file synced.
     */
    public static void saveUserRecordInfo(String uCode, UserRecordInfo info) {
        String json = JsonUtils.toJson(info);
        writeFile(uCode,userInfoFile, json);
        markFileSynced(uCode,userInfoFile);
    }

    public static UserRecordInfo getUserRecordInfo(String uCode) {
        String json = readFile(uCode,userInfoFile);
        if (!TextUtils.isEmpty(json)) {
            return JsonUtils.fromJson(json,UserRecordInfo.class);
        }
        return null;
    }

    /**
     * Counts study sessions per day and returns false once today's limit is passed. The count is
     * raised before the date check. On the same day, counts 1 to 5 are saved; the sixth call
     * reaches 6 and returns false without saving, so the stored 5 stays and later same-day calls
     * also return false. On a new day the count resets to 1; for example, yesterday's 5 becomes 1
     * with today's date.
     */
    public static boolean tryIncrementStudyCount(String uCode) {
        UserRecordInfo info = getUserRecordInfo(uCode);
        // With no record yet, it starts at 0 dated today, so the first call moves it to 1 through
        // the same-day branch.
        if (info == null) {
            info = new UserRecordInfo();
            info.setModifyDate(TextFormatUtil.today());
            info.setPay(false);
            info.setStudyCount(0);
            info.setUCode(uCode);
        }

        String modifyDate = info.getModifyDate();
        String today = TextFormatUtil.today();
        info.setStudyCount(info.getStudyCount() + 1);
        if (today.equals(modifyDate)) {
            //判断次数是否超过5次，超过则不保存
            if (info.getStudyCount() > maxDailyStudyCount) {
                return false;
            }
        } else {
            info.setModifyDate(TextFormatUtil.today());
            info.setStudyCount(1);
        }

        saveUserRecordInfo(uCode,info);
        return true;
    }

    /**
     * Inserts or merges a plan into the stored list and rewrites it. The plan is stamped with the
     * current book version first. A plan with an empty UCode is dropped without writing, although
     * getBookVersion may already have created the settings file. An empty store is written as a
     * one-element array. Otherwise the existing list is scanned, reordered and serialized again.
     */
    public static synchronized void savePlanInfo(String uCode, PlanInfo planInfo) {
        String oneString = readFile(uCode,studyPlanFile);
        int bookVersion = StudyFileStore.getBookVersion(uCode);
        planInfo.setBookVersion(bookVersion);
        String finalContent;
        if (TextUtils.isEmpty(planInfo.getUCode())) {
            return;
        }
        String pjson = JsonUtils.toJson(planInfo);
        if (!TextUtils.isEmpty(oneString)) {
            List<PlanInfo> plans = JsonUtils.parseJsonList(oneString, PlanInfo.class);

            boolean addNew = true;
            //需要移到末尾的已完成计划
            int index = -1;
            //被新计划替换的同资源计划
            int replaceIndex = -1;
            String ID = planInfo.getID();
            int wayType = planInfo.getType();
            int resourceID = planInfo.getResourceID();
            int isTop = planInfo.getIsTop();
            int isFinish = planInfo.getIsFinish();
            for (int i = 0; i < plans.size(); i++) {
                PlanInfo p = plans.get(i);
                String id = p.getID();
                if (TextUtils.isEmpty(id)) {
                    continue;
                }
                //方案类型相同
                boolean isWayTypeSame = wayType == p.getType();
                //书籍版本相同
                boolean isVersionSame = bookVersion == p.getBookVersion();
                if (isWayTypeSame && isVersionSame) {
                    // Both this test and the one below use the incoming plan's isTop and isFinish,
                    // not the stored plan's. Every stored plan with the same type and version that
                    // is scanned is then set to DelimitedIds.lastIndex.
                    boolean bottom = isTop == DelimitedIds.defaultLevel; //是否最低优先级
                    //不是最后学习和未完成，设成最低优先级
                    if (bottom && isFinish != DelimitedIds.minCount) {
                        p.setIsTop(DelimitedIds.lastIndex);
                    }
                }

                //剩余为0的计划，标记为已完成
                if (p.getRemainNum() == 0) {
                    p.setIsFinish(DelimitedIds.minCount);
                }

                // Same ID: the stored plan takes the incoming values and no new entry is added. A
                // finished plan is remembered so it can be moved to the end. When the incoming
                // isTop is DelimitedIds.defaultLevel, scanning continues so later plans are still
                // demoted and marked.
                if (id.equals(ID)) {
                    p.setPlanInfo(planInfo);
                    addNew = false;
                    if (isFinish == DelimitedIds.minCount) {
                        index = i;
                        break;
                    }
                    if (isTop == DelimitedIds.defaultLevel) {
                        continue;
                    }
                    break;
                } else {
                    // A different plan with the same type, version and resource that is not
                    // finished gives its progress to the incoming plan through copyPlanProgress
                    // and is removed after the loop, while the incoming plan is inserted at the
                    // front.
                    boolean isResourceSame = resourceID == p.getResourceID();
                    if (wayType == p.getType() && isVersionSame && isResourceSame) { //方案类型、书籍版本、资源相同
                        if (p.getIsFinish() != DelimitedIds.minCount) {
                            copyPlanProgress(planInfo, p);
                            replaceIndex = i;
                            addNew = true;
                            if (isTop == DelimitedIds.defaultLevel) { //原先属于最低优先级
                                continue;
                            }
                            break;
                        }
                    }
                }
            }

            //已完成的方案，移到末尾
            if (index != -1) {
                PlanInfo removedPlan = plans.remove(index);
                plans.add(removedPlan);
            }

            if (replaceIndex != -1) {
                plans.remove(replaceIndex);
            }
            if (addNew) {
                // New or replacing plans go to index 0, so the newest plan heads the list.
                plans.add(0,planInfo);
            }

            finalContent = JsonUtils.toJson(plans);
        } else {
            finalContent = "[".concat(pjson).concat("]");
        }

        if (!TextUtils.isEmpty(finalContent)) {
            writeFile(uCode,studyPlanFile,finalContent);
            markFileSynced(uCode,studyPlanFile);
        }
    }

    /**
     * Copies remainNum, finishDay and modifyDate into destPlan and recomputes dayNum as finishDay
     * plus the days still needed at destPlan's everyNum, rounded up. For example, remainNum 47 and
     * everyNum 15 give 47 / 15 = 3 with remainder 2, so 4 more days; with finishDay 6, dayNum
     * becomes 10. When remainNum is at most everyNum, dayNum is 1 regardless of finishDay. An
     * everyNum of 0 with remainNum above 0 reaches the modulo and throws ArithmeticException.
     */
    public static void copyPlanProgress(PlanInfo destPlan, PlanInfo srcPlan) {
        int remainNum = srcPlan.getRemainNum(); //剩余单词个数
        int finishDay = srcPlan.getFinishDay();
        String modifyDate = srcPlan.getModifyDate();
        //将源计划的学习进度copy到目标计划
        destPlan.setRemainNum(remainNum);
        destPlan.setFinishDay(finishDay);
        destPlan.setModifyDate(modifyDate);
        int everyNum = destPlan.getEveryNum();
        if (remainNum > everyNum) {
            int rDayNum = remainNum%everyNum;
            int tempDayNum = remainNum/everyNum;
            int currentDayNum = rDayNum != 0 ? tempDayNum + 1 : tempDayNum;
            destPlan.setDayNum(finishDay + currentDayNum);
        } else {
            destPlan.setDayNum(1);
        }
    }

    /**
     * Type 0 returns every stored plan. Any other type returns plans of that type whose book
     * version equals the current one or is 0. The result is always a new list, empty when no plan
     * file exists.
     */
    public static synchronized List<PlanInfo> listPlanInfos(String uCode, int type) {
        String oneString = readFile(uCode,studyPlanFile);
        List<PlanInfo> planInfos = new ArrayList<>();
        if (!TextUtils.isEmpty(oneString)) {
            List<PlanInfo> plans = JsonUtils.parseJsonList(oneString, PlanInfo.class);
            int currentVersion = getBookVersion(uCode);
            if (type != 0) {
                for (int i = 0; i < plans.size(); i++) {
                    PlanInfo p = plans.get(i);
                    int bookVersion = p.getBookVersion();
                    boolean versionSame = currentVersion == p.getBookVersion();
                    //只过滤 方案类型和 非本版本 的方案列表
                    if (type == p.getType() && (versionSame || bookVersion == 0)) {
                        planInfos.add(p);
                    }
                }
            } else {
                planInfos.addAll(plans);
            }
        }
        return planInfos;
    }

    /**
     * Whole-list replacement used after callers reorder or edit plans. The sync entry is touched
     * only when serialization produced text.
     */
    public static void savePlanInfoList(String uCode, List<PlanInfo> pList) {
        String json = JsonUtils.toJson(pList);
        if (!TextUtils.isEmpty(json)) {
            writeFile(uCode,studyPlanFile,json);
            markFileSynced(uCode,studyPlanFile);
        }
    }

    /**
     * Removes the first plan with the given ID from the full list and rewrites the file. It
     * returns true only when a plan was found and the file was written. The plan's record file is
     * left in place; deletePlanRecords removes it separately.
     */
    public static synchronized boolean removePlanInfo(String uCode, String planId) {
        //1,读取文档
        //2,找到对应List中的位置
        //3，删除
        //4，重新写入文件
        List<PlanInfo> pList = listPlanInfos(uCode,0);
        if (pList != null && pList.size() > 0) {
            int index = -1;
            for (int i = 0; i< pList.size(); i++) {
                String targetPlanId = pList.get(i).getID();
                if (planId.equals(targetPlanId)) {
                    index = i;
                    break;
                }
            }

            if (index != -1) {
                pList.remove(index);
                //转换json ，再次保存
                String plansJson = JsonUtils.toJson(pList);
                if (!TextUtils.isEmpty(plansJson)) {
                    writeFile(uCode,studyPlanFile,plansJson);
                    markFileSynced(uCode,studyPlanFile);
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * Every plan with the same ID takes the incoming values, and the last such plan is moved to
     * the front. The list is saved and marked synced even when no ID matched.
     */
    public static void updatePlanInfo(String uCode, PlanInfo planInfo) {
        List<PlanInfo> plans = listPlanInfos(uCode,0);
        int index = -1;
        for (int i = 0; i < plans.size(); i++) {
            PlanInfo p = plans.get(i);
            String id = p.getID();
            if (!TextUtils.isEmpty(id) && id.equals(planInfo.getID())) {
                p.setPlanInfo(planInfo);
                index = i;
            }
        }

        if (index != -1) {
            PlanInfo first = plans.remove(index);
            plans.add(0,first);
        }
        savePlanInfoList(uCode,plans);
    }

    /**
     * Linear search over all plans regardless of type or version; returns null when none has this
     * ID.
     */
    public static PlanInfo getPlanInfo(String uCode, String planId) {
        List<PlanInfo> plans = listPlanInfos(uCode,0);
        for (PlanInfo p : plans) {
            if (planId.equals(p.getID())) {
                return p;
            }
        }
        return null;
    }

    public static synchronized void savePlanRecord(String uCode, String planId,PlanRecord record) {
        int dayNum = record.getDayNum();
        String json = JsonUtils.toJson(record);

        writeFile(uCode,appendToFileName(planRecordFile, planId), json,dayNum-1);
        markFileSynced(uCode,appendToFileName(planRecordFile, planId));
    }

    /**
     * appendFile writes a newline before the record. On a file created by this call the first line
     * is empty, which listPlanRecords skips but readLineAt and getPlanRecordAt count.
     */
    public static void appendPlanRecord(String uCode, String planId,PlanRecord record) {
        String json = JsonUtils.toJson(record);
        if (!TextUtils.isEmpty(json)) {
            appendFile(uCode,appendToFileName(planRecordFile, planId), json);
            markFileSynced(uCode,appendToFileName(planRecordFile, planId));
        }
    }

    /**
     * Deletes the plan's record file. The sync record is not updated here.
     */
    public static synchronized void deletePlanRecords(String uCode, String planId) {
        FileUtils.deletePath(WordPaths.getFilePath(uCode,appendToFileName(planRecordFile, planId)));
    }

    /**
     * Parses each non-empty line as a PlanRecord, in file order. A missing file raises
     * FileNotFoundException, which is an IOException, so it yields an empty list.
     */
    public static List<PlanRecord> listPlanRecords(String uCode, String planId) {
        List<PlanRecord> records = new ArrayList<>();
        BufferedReader reader = null;
        try {
            String line = null;
            reader = new BufferedReader(new FileReader(WordPaths.getFilePath(uCode,appendToFileName(planRecordFile, planId))));

            while ((line = reader.readLine()) != null) {
                if (!TextUtils.isEmpty(line)) {
                    PlanRecord record = JsonUtils.fromJson(line,PlanRecord.class);
                    records.add(record);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return records;
    }

    /**
     * readLastLine gives "" for a missing file and null for an empty one; both end up as null
     * here.
     */
    public static PlanRecord getLastPlanRecord(String uCode,String planId) {
        String content = readLastLine(uCode,appendToFileName(planRecordFile, planId));
        if (!TextUtils.isEmpty(content)) {
            return JsonUtils.fromJson(content,PlanRecord.class);
        }
        return null;
    }

    /**
     * i is a zero-based line index, matching the dayNum - 1 position used by savePlanRecord.
     * Out-of-range indices and missing files give null.
     */
    public static PlanRecord getPlanRecordAt(String uCode, String planId, int i) {
        String content = readLineAt(uCode,appendToFileName(planRecordFile, planId),i);
        if (!TextUtils.isEmpty(content)) {
            return JsonUtils.fromJson(content,PlanRecord.class);
        }
        return null;
    }

    /**
     * Auto-play is stored as 1 or 0. getUserWordSettings saves defaults when the file is missing,
     * so the else branch runs only if JSON parsing yields null.
     */
    public static synchronized void setAutoPlay(String uCode, boolean autoPlay) {

        UserWordSettingsInfo wordSettings = getUserWordSettings(uCode);
        if (wordSettings != null) {
            wordSettings.setAutoPlay(1);
            if (!autoPlay) {
                wordSettings.setAutoPlay(0);
            }
        } else {
            wordSettings = new UserWordSettingsInfo();
            wordSettings.setUCode(uCode);
            wordSettings.setAutoPlay(1);
        }
        saveUserWordSettings(uCode,wordSettings);
    }

    /**
     * Same read-modify-save cycle as setAutoPlay. The save goes through saveUserWordSettings, so
     * the sync entry is refreshed too.
     */
    public static synchronized void setSoundCount(String uCode, int count) {
        UserWordSettingsInfo wordSettings = getUserWordSettings(uCode);
        if (wordSettings != null) {
            wordSettings.setSoundCount(count);
        } else {
            wordSettings = new UserWordSettingsInfo();
            wordSettings.setUCode(uCode);
            wordSettings.setSoundCount(count);
        }

        saveUserWordSettings(uCode,wordSettings);
    }

    /**
     * The sound type key is stored as given; the default written by getUserWordSettings is 0.
     */
    public static synchronized void setSoundType(String uCode, int key) {
        UserWordSettingsInfo wordSettings = getUserWordSettings(uCode);
        if (wordSettings != null) {
            wordSettings.setSoundType(key);
        } else {
            wordSettings = new UserWordSettingsInfo();
            wordSettings.setUCode(uCode);
            wordSettings.setSoundType(key);
        }

        saveUserWordSettings(uCode,wordSettings);
    }

    /**
     * Read-modify-save on the same class lock as the other setting writers, so concurrent setters
     * cannot interleave their read and write.
     */
    public static synchronized void setOpenCalenderRemind(String uCode, boolean isOpen) {
        UserWordSettingsInfo wordSettings = getUserWordSettings(uCode);
        if (wordSettings != null) {
            wordSettings.setOpenCalenderRemind(isOpen);
        } else {
            wordSettings = new UserWordSettingsInfo();
            wordSettings.setUCode(uCode);
            wordSettings.setOpenCalenderRemind(isOpen);
        }

        saveUserWordSettings(uCode,wordSettings);
    }

    /**
     * The time string is stored unchanged, with no format check.
     */
    public static synchronized void setCalenderRemindTime(String uCode, String time) {
        UserWordSettingsInfo wordSettings = getUserWordSettings(uCode);
        if (wordSettings != null) {
            wordSettings.setCalenderRemindTime(time);
        } else {
            wordSettings = new UserWordSettingsInfo();
            wordSettings.setUCode(uCode);
            wordSettings.setCalenderRemindTime(time);
        }

        saveUserWordSettings(uCode,wordSettings);
    }

    /**
     * Changing the version changes which plans listPlanInfos returns and how savePlanInfo matches
     * plans, since both compare against getBookVersion.
     */
    public static synchronized void saveBookVersionAndMaterial(String uCode,int version,String meterialName) {
        UserWordSettingsInfo wordSettings = getUserWordSettings(uCode);
        if (wordSettings == null) {
            wordSettings = new UserWordSettingsInfo();
            wordSettings.setUCode(uCode);
        }
        wordSettings.setBookVersion(version);
        wordSettings.setTeachingMaterialName(meterialName);
        saveUserWordSettings(uCode,wordSettings);
    }


    /**
     * Reading settings can write: with no settings file (readFile returns ""), defaults are built,
     * saved and marked synced immediately. The defaults are sound count 1, auto-play on, sound
     * type 0, book version 1 and a fixed teaching material name. Calling the synchronized saver
     * while holding the class lock works because Java monitors are reentrant.
     */
    public static synchronized UserWordSettingsInfo getUserWordSettings(String uCode) {
        String json = readFile(uCode,userSettingsFile);
        if (!TextUtils.isEmpty(json)) {
            return JsonUtils.fromJson(json,UserWordSettingsInfo.class);
        } else {
            UserWordSettingsInfo settingsInfo = new UserWordSettingsInfo();
            settingsInfo.setSoundCount(1);
            settingsInfo.setAutoPlay(1);
            settingsInfo.setUCode(uCode);
            settingsInfo.setSoundType(0);
            settingsInfo.setBookVersion(1);
            settingsInfo.setTeachingMaterialName("人教版");
            saveUserWordSettings(uCode,settingsInfo);
            return settingsInfo;
        }
    }

    /**
     * Writes the settings even when serialization is empty, then marks the file synced.
     */
    public static synchronized void saveUserWordSettings(String uCode, UserWordSettingsInfo settingsInfo) {
        String json = JsonUtils.toJson(settingsInfo);
        writeFile(uCode,userSettingsFile,json);
        StudyFileStore.markFileSynced(uCode,userSettingsFile);
    }

    /**
     * Replaces the whole wrong-answer document and marks it synced when serialization produced
     * text.
     */
    public static void saveWrongRecord(String uCode, WrongRecord record) {
        String json = JsonUtils.toJson(record);
        if (!TextUtils.isEmpty(json)) {
            writeFile(uCode,wrongRecordFile,json);
            markFileSynced(uCode,wrongRecordFile);
        }
    }

    public static WrongRecord getWrongRecord(String uCode) {
        String content = readFile(uCode,wrongRecordFile);
        if (!TextUtils.isEmpty(content)) {
            return JsonUtils.fromJson(content,WrongRecord.class);
        }
        return null;
    }

    public static void saveSearchWords(String uCode, List<Word> words) {
        if (words != null) {
            String json = JsonUtils.toJson(words);
            writeFile(uCode,searchWordFile,json);
            markFileSynced(uCode,searchWordFile);
        }
    }

    /**
     * Same text splice as addAnswerQuestion: ",{question}" goes before the last ']' in the file,
     * which must already contain one. Unlike addAnswerQuestion, this marks the file synced.
     */
    public static void addWrongQuestion(String uCode, WrongRecord.QuestionsBean question) {
        //1.读取文件
        String content = readFile(uCode,wrongRecordFile);
        //2.需要删除“]”，然后再添加节点，最后添加"]"
        String contentNodeStr  = JsonUtils.toJson(question);
        //在”]“之前添加内容
        int start1 = content.lastIndexOf("]");
        StringBuffer sb1 = new StringBuffer(content);//插入前
        String newContent = sb1.insert(start1, ",".concat(contentNodeStr)).toString();//插入后
        writeFile(uCode,wrongRecordFile,newContent);
        markFileSynced(uCode,wrongRecordFile);
    }

    /**
     * Parses the document, removes the first question with the given ID and rewrites the file. The
     * file is rewritten and marked synced even when no question matched.
     */
    public static void removeWrongQuestion(String uCode, String questionId) {
        //1.读取文件
        String content = readFile(uCode,wrongRecordFile);
        WrongRecord wrongRecord = JsonUtils.fromJson(content,WrongRecord.class);
        List<WrongRecord.QuestionsBean> questions = wrongRecord.getQuestions();
        for (WrongRecord.QuestionsBean q : questions) {
            if (q.getID().equals(questionId)) {
                questions.remove(q);
                // Stopping right after the removal keeps the for-each loop from advancing over a
                // changed list, which would throw ConcurrentModificationException.
                break;
            }
        }

        String json = JsonUtils.toJson(wrongRecord);
        if (!TextUtils.isEmpty(json)) {
            writeFile(uCode,wrongRecordFile,json);
            markFileSynced(uCode,wrongRecordFile);
        }

    }

    /**
     * Keeps a most-recent-first search history. A word with the same id is removed and re-inserted
     * at the front, so the size does not change. A new word at 50 entries makes 51, and the last
     * (oldest) entry is dropped. An empty or missing file is written as a one-element array.
     */
    public static void addSearchWord(String uCode, Word word) {
        String content = readFile(uCode,searchWordFile);
        String contentNodeStr  = JsonUtils.toJson(word);
        String newContent;
        if (!TextUtils.isEmpty(content)) {
            List<Word> words= JsonUtils.parseJsonList(content, Word.class);
            for (Word w : words) {
                if (w.getId() == word.getId()) {
                    // Breaking right after the removal avoids ConcurrentModificationException from
                    // the for-each iterator.
                    words.remove(w);
                    break;
                }
            }

            words.add(0,word);

            if (words.size() > maxSearchWords) {
                words.remove(words.size() - 1);
            }
            newContent =  JsonUtils.toJson(words);

        } else {
            //添加首尾"["和"]"
            newContent =  "[".concat(contentNodeStr).concat("]");
        }

        writeFile(uCode,searchWordFile,newContent);
        markFileSynced(uCode,searchWordFile);
    }

    /**
     * Returns null, not an empty list, when there is no history file.
     */
    public static List<Word> getSearchWords(String uCode) {
        String json = readFile(uCode,searchWordFile);
        if (!TextUtils.isEmpty(json)) {
            return JsonUtils.parseJsonList(json, Word.class);
        }
        return null;
    }

    /**
     * Joins all lines with no separator, so line breaks are dropped. That is harmless for the
     * single-line JSON stores but not usable for the per-line plan record files. A missing file
     * returns "". It is synchronized on the same class lock as the plan and settings methods.
     */
    public static synchronized String readFile(String uCode, String fileName) {
        String directoryPath = WordPaths.getFilePath(uCode,fileName);
        //判断路径是否存在
        StringBuilder sb = new StringBuilder();
        File file = new File(directoryPath);
        if (!file.exists()) {
            return "";
        }

        BufferedReader reader = null;
        try {
            String line = null;
            reader = new BufferedReader(new FileReader(file));
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();
    }

    /**
     * Overwrites the whole file, creating it if needed. A missing parent directory or any write
     * error is printed and ignored. This writer is not synchronized.
     */
    public static void writeFile(String uCode, String fileName, String contentNode) {
        String filePath = WordPaths.getFilePath(uCode,fileName);
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(filePath));
            writer.write(contentNode);
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens in append mode and writes a line break before the JSON, so each call adds one line
     * after any existing content.
     */
    public static void appendFile(String uCode, String fileName, String json) {
        String filePath = WordPaths.getFilePath(uCode,fileName);
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(filePath,true));
            writer.newLine();
            writer.write(json);
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Inserts "_" plus the second name before the last dot of the first. For example,
     * ("wh_plan_record.json", "p1") gives "wh_plan_record_p1.json". A first name without a dot
     * makes lastIndexOf return -1, and substring then throws.
     */
    public static String appendToFileName(String fileName1, String fileName2) {
        int suffixIndex = fileName1.lastIndexOf(".");
        String prefix = fileName1.substring(0,suffixIndex);
        String suffix = fileName1.substring(suffixIndex);

        prefix += "_";
        prefix += fileName2;
        return prefix.concat(suffix);
    }

    /**
     * Rewrites one zero-based line of a line-per-record file: it replaces line index, or appends
     * when index is at or past the current line count. All lines are read into memory and written
     * back joined by line breaks, with no trailing break. An index below 0 reaches lines.set and
     * throws IndexOutOfBoundsException, which this method does not catch.
     */
    public static void writeFile(String uCode, String fileName, String json, int index) {
        String filePath = WordPaths.getFilePath(uCode,fileName);
        List<String> lines = new ArrayList<>();
        BufferedReader reader = null;
        BufferedWriter writer = null;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                String line = null;
                reader = new BufferedReader(new FileReader(file));
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
            }
            // The writer is opened only after reading finishes, because FileWriter truncates the
            // file on open. Opening it earlier would erase the lines before they were read.
            writer = new BufferedWriter(new FileWriter(file));
            if (lines.size() == 0 || lines.size() <= index) {
                lines.add(json);
            } else {
                if (lines.size() > index) {
                    lines.set(index, json);
                }

            }

            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);
                // A break goes before each line except the first, so no trailing empty line is
                // produced. That keeps the line count equal to the record count for readLineAt and
                // readLastLine.
                if (i != 0) {
                    writer.newLine();
                }

                writer.write(line);
                writer.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

        /**
         * Reads every line and returns the last. A missing file gives "", while an existing file
         * with no lines gives null.
         */
        public static String readLastLine(String uCode,String fileName) {
        String filePath = WordPaths.getFilePath(uCode,fileName);
        List<String> lines = new ArrayList<>();
        BufferedReader reader = null;
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                return "";
            }
            String line = null;
            reader = new BufferedReader(new FileReader(file));
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return lines.size() != 0 ? lines.get(lines.size() - 1) : null;
    }

    /**
     * line is a zero-based index. A missing file and an index at or past the line count both give
     * "".
     */
    public static String readLineAt(String uCode,String fileName, int line) {
        String filePath = WordPaths.getFilePath(uCode,fileName);
        List<String> lines = new ArrayList<>();
        if (!new File(filePath).exists()) {
            return "";
        }

        BufferedReader reader = null;
        try {
            String lineContent = null;
            reader = new BufferedReader(new FileReader(WordPaths.getFilePath(uCode, fileName)));
            while ((lineContent = reader.readLine()) != null) {
                lines.add(lineContent);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (lines.size() > line) {
            return lines.get(line);
        }
        return "";
    }
}
