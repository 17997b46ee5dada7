/*
 * Exercises the word-study presenters and screens under Robolectric, against the test backend, the
 * bundled dictionary database and each user's study files. Presenters get view interfaces built by
 * recorder, a dynamic proxy that appends every call's method name and arguments to calls. await
 * then pumps the main looper until a call with the wanted name shows up, removes it and returns
 * its arguments. startBackend rewrites the server's word-package list once for the class, and
 * setUp clears the local dictionary before each test and waits for that to be reported. Tests that
 * drive whole activities poll views and windows with TestBackend.waitFor instead.
 */
package app.word;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.gardavio.eng100.base.app.App;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.pro.QueryWordActivity;
import com.gardavio.eng100.word.pro.WordDetailActivity;
import com.gardavio.eng100.word.pro.WordSettingsActivity;
import com.gardavio.eng100.word.pro.WordsResActivity;
import com.gardavio.eng100.word.bean.NoteRecord;
import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.UserWordSettingsInfo;
import com.gardavio.eng100.word.bean.WordDetailJson;
import com.gardavio.eng100.word.bean.WordResourceInfo;
import com.gardavio.eng100.word.bean.WordTest;

import app.download.service.DictionaryPresenter;
import app.download.service.DownloadPresenter;
import app.download.service.PayPresenter;
import app.download.service.PlanPresenter;
import app.download.service.PlanListPresenter;
import app.download.service.PlanStudyPresenter;
import app.download.service.ReviewPresenter;
import app.download.service.StudyPresenter;
import app.download.service.WordTestPresenter;
import app.download.service.SyncPresenter2;
import app.download.service.WordQueryPresenter;
import app.word.constant.DelimitedIds;
import app.word.constant.SqliteManager;
import app.word.constant.StudyFileStore;
import app.word.constant.WordPaths;
import app.word.ui.DatabaseUpdateDialog;
import app.word.ui.view.DictionaryView;
import app.word.ui.view.GenericListView;
import app.word.ui.view.PlanListView;
import app.word.ui.view.PlanRecordView;
import app.word.ui.view.PlanView;
import app.word.ui.view.PlanSelectView;
import app.word.ui.view.SyncView;
import app.word.ui.view.WordResourceView;
import app.word.ui.view.WordSchedulerView;
import app.word.ui.view.WordSettingsView;
import app.word.ui.view.WordTestListView;

import com.gardavio.eng100.teacher.TestBackend;
import app.mine.MineJobsTest;
import com.gardavio.eng100.word.bean.DictionaryInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Word study through its presenters, on the dictionary asset, the user's study files and the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class WordJobsTest {
    /**
     * The study files checked after MineJobsTest.login, and in the sync tests, are read under this
     * code. Other tests use their own user codes such as u1, u5 or u8, which keeps their study
     * files apart.
     */
    private static final String TEACHER = "T0001";
    private AppCompatActivity activity;
    /**
     * Each entry is {method name, argument array}. Recorders append from whatever thread calls the
     * view while await scans on the test thread, so both sides synchronize on this list.
     */
    private final List<Object[]> calls = new ArrayList<>();
    /** Presenters hold their views weakly: the test keeps its recorders alive. */
    private final List<Object> views = new ArrayList<>();

    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.start();
        // Before the server first reads its word packages: it offers a newer dictionary, version 1.1.0.
        try (InputStream in = TestBackend.class.getResourceAsStream("/seed/wordpackages.json")) {
            // Reads the whole seed resource as UTF-8 and parses it as a JSON array of package
            // objects, each of which has a Kind.
            JsonArray packages = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray();
            for (JsonElement p : packages) {
                // Only packages whose Kind is "database" get the new Version. All other packages
                // keep their seed values.
                if ("database".equals(p.getAsJsonObject().get("Kind").getAsString())) p.getAsJsonObject().addProperty("Version", "1.1.0");
            }
            // The edited array is written as wordpackages.json in the backend's data directory.
            // aNewerDictionaryIsDownloadedAndInstalled depends on that version.
            Files.write(new File(TestBackend.dataDir(), "wordpackages.json").toPath(), packages.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    @Before
    public void setUp() throws Exception {
        // A fresh, never-shown activity per test is the context for every presenter, and its
        // application is where permissions are granted.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DictionaryPresenter dictionary = new DictionaryPresenter(activity);
        dictionary.attachView(recorder(PlanSelectView.class));
        // The await blocks until the clear has been reported as TRUE, so every test starts only
        // after the clear has finished. A clear that reports anything else fails the test here.
        dictionary.clearDatabase(activity);
        assertEquals(Boolean.TRUE, await("onDataCleared")[0]);
    }

    @SuppressWarnings("unchecked")
    private <V> V recorder(Class<V> view) {
        // The proxy implements only the given view interface and answers every recorded call with
        // null. That suits void view methods; a method returning a primitive would throw
        // NullPointerException when null is unboxed.
        V recorder = (V) Proxy.newProxyInstance(view.getClassLoader(), new Class[]{view}, (p, m, a) -> {
            // equals, hashCode and toString are passed to the test object itself and are not
            // recorded, so printing or hashing a recorder leaves calls unchanged.
            if (m.getDeclaringClass() == Object.class) return m.invoke(this, a);
            synchronized (calls) {
                // A method with no parameters arrives with a null argument array. It is stored as
                // an empty array so callers can always cast and index the result.
                calls.add(new Object[]{m.getName(), a == null ? new Object[0] : a});
            }
            return null;
        });
        views.add(recorder);
        return recorder;
    }

    /**
     * Polls up to 1000 rounds, each idling the main looper and then sleeping 10 ms, so about ten
     * seconds. It returns the oldest matching call, so two showTodayRecord calls are handed out in
     * the order they happened.
     */
    private Object[] await(String name) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (calls) {
                for (Object[] c : calls) {
                    if (name.equals(c[0])) {
                        // Removing during the for-each loop does no harm because the method
                        // returns straight away and the iterator is never advanced again. Removal
                        // means a later await for the same name waits for a new call.
                        calls.remove(c);
                        return (Object[]) c[1];
                    }
                }
            }
            Thread.sleep(10);
        }
        // The message reports how many unconsumed calls were seen, which helps tell a wrong name
        // from a call that never came.
        throw new AssertionError("no " + name + " in " + calls.size() + " calls");
    }

    @Test
    public void homeInstallsTheDictionaryAndShowsTheWordBook() throws Exception {
        // Right after the clear, the installed dictionary reports V_1.0.0, which is older than the
        // 1.1.0 package the server offers.
        assertEquals("V_1.0.0", SqliteManager.getInstance(activity).getVersionCode());
        DictionaryPresenter home = new DictionaryPresenter(activity);
        home.attachView(recorder(PlanSelectView.class));
        home.requestDictionary(TEACHER, "WD01");
        // showDictionaryInfo's first argument is the book's info, and it is expected to be free
        // for WD01.
        DictionaryInfo book = (DictionaryInfo) await("showDictionaryInfo")[0];
        assertEquals("WD01", book.getBookCode());
        assertEquals("0", book.getIsPay());
    }

    @Test
    public void aBookPlanIsCreatedAndShownOnTheHomeCard() throws Exception {
        PlanPresenter units = new PlanPresenter(activity);
        units.attachView(recorder(WordResourceView.class));
        // Resource 11 is also used by the plan detail and the word-list test, both of which see
        // six words.
        units.loadResourceList(11);
        List<WordResourceInfo> unitList = (List<WordResourceInfo>) await("onResourceListLoaded")[0];
        assertEquals("Unit 1 Fruit", unitList.get(0).getName());

        PlanListPresenter plans = new PlanListPresenter(activity);
        plans.attachView(recorder(PlanListView.class));
        // Loads a plan proposal for user u1 over resource 11. Its word count of 6 matches the
        // resource's word list.
        plans.loadPlanDetail("u1", DelimitedIds.typeTwo, 11, 3);
        PlanInfo plan = (PlanInfo) await("showPlanDetail")[0];
        assertEquals(6, plan.getWordCount());
        // The plan is saved as a levelTwo plan marked with isTop set to defaultLevel, then loaded
        // back for levelTwo. The home card must show this plan as its top plan.
        plan.setType(DelimitedIds.levelTwo);
        plan.setIsTop(DelimitedIds.defaultLevel);
        plans.savePlan("u1", DelimitedIds.levelTwo, plan);
        assertEquals(Boolean.TRUE, await("onPlanSaved")[0]);

        DictionaryPresenter home = new DictionaryPresenter(activity);
        home.attachView(recorder(PlanSelectView.class));
        home.loadPlan("u1", DelimitedIds.levelTwo);
        // Compares by ID because the shown plan is a separate object from the one saved.
        assertEquals(plan.getID(), ((PlanInfo) await("showTopPlan")[0]).getID());
    }

    /** A topic's plan (type five, 2, 3) as its detail page saves it for u1. */
    private PlanInfo savedTopicPlan() throws Exception {
        // A shared helper for the day-record tests below, so each of them starts with a saved
        // topic plan for u1.
        PlanListPresenter plans = new PlanListPresenter(activity);
        plans.attachView(recorder(PlanListView.class));
        plans.loadPlanDetail("u1", DelimitedIds.typeFive, 2, 3);
        PlanInfo plan = (PlanInfo) await("showPlanDetail")[0];
        plans.savePlan("u1", DelimitedIds.levelOne, plan);
        assertEquals(Boolean.TRUE, await("onPlanSaved")[0]);
        return plan;
    }

    @Test
    public void aTopicPlansFirstDayHoldsItsWords() throws Exception {
        PlanInfo plan = savedTopicPlan();

        PlanStudyPresenter recite = new PlanStudyPresenter(activity);
        recite.attachView(recorder(WordSchedulerView.class));
        recite.prepareTodayRecord("u1", plan.getID());
        // Day one's list holds word ids 1, 2 and 3, which are all of the topic plan's words.
        assertEquals(java.util.Arrays.asList(1, 2, 3), await("showTodayRecord")[0]);
    }

    @Test
    public void aStudiedDayWithReviewLeftIsResumed() throws Exception {
        PlanInfo plan = savedTopicPlan();
        PlanStudyPresenter recite = new PlanStudyPresenter(activity);
        recite.attachView(recorder(WordSchedulerView.class));
        recite.prepareTodayRecord("u1", plan.getID());
        await("showTodayRecord");
        // Every new word studied, so the day is marked finished, but its review word 5 is still unanswered.
        com.gardavio.eng100.word.bean.PlanRecord day = StudyFileStore.getLastPlanRecord("u1", plan.getID());
        day.setStudyCount(3);
        day.setIsFinish(1);
        day.setReviewWords("#5#");
        StudyFileStore.savePlanRecord("u1", plan.getID(), day);

        recite.prepareTodayRecord("u1", plan.getID());
        Object[] shown = await("showTodayRecord");
        // Argument 1 of showTodayRecord is the review list and argument 3 is the day's record. The
        // unanswered review word 5 keeps the presenter on day 1 instead of moving on.
        assertEquals(java.util.Arrays.asList(5), shown[1]);
        assertEquals(1, ((com.gardavio.eng100.word.bean.PlanRecord) shown[3]).getDayNum());
    }

    @Test
    public void theNextDaysRecordIsKeptWhenItIsBuilt() throws Exception {
        PlanInfo plan = savedTopicPlan();
        PlanStudyPresenter recite = new PlanStudyPresenter(activity);
        recite.attachView(recorder(WordSchedulerView.class));
        recite.prepareTodayRecord("u1", plan.getID());
        await("showTodayRecord");
        // Day 1 done, with word 2 not known.
        com.gardavio.eng100.word.bean.PlanRecord day = StudyFileStore.getLastPlanRecord("u1", plan.getID());
        day.setStudyCount(3);
        day.setIsFinish(1);
        day.setNotKnowWords("#2#");
        StudyFileStore.savePlanRecord("u1", plan.getID(), day);

        recite.prepareTodayRecord("u1", plan.getID());
        // Day 1 is finished with nothing left to review, so the next prepare builds day 2. The
        // not-known word 2 becomes day 2's review list.
        assertEquals(2, ((com.gardavio.eng100.word.bean.PlanRecord) await("showTodayRecord")[3]).getDayNum());
        // The record is read from the study files right after the prepare, which shows day 2 was
        // saved when it was built.
        com.gardavio.eng100.word.bean.PlanRecord kept = StudyFileStore.getLastPlanRecord("u1", plan.getID());
        assertEquals(2, kept.getDayNum());
        assertEquals("#2#", kept.getReviewWords());
    }

    @Test
    public void aWordTestComesFromTheDictionary() throws Exception {
        WordTestPresenter tests = new WordTestPresenter(activity);
        tests.attachView(recorder(WordTestListView.class));
        // The test loaded here has the word "red" and a question value between 1 and 7.
        tests.loadTest(7);
        WordTest test = (WordTest) await("showWordTest")[0];
        assertNotNull(test.getSubject());
        assertTrue(test.getQuestions() >= 1 && test.getQuestions() <= 7);
        assertEquals("red", test.getWord());
    }

    @Test
    public void aFirstWrongAnswerOfACollectTestStartsTheWrongRecord() throws Exception {
        // Deleting the user's wrong-record file means the single wrong answer below has to create
        // it, so the count afterwards is exactly 1.
        new File(WordPaths.getFilePath(TEACHER, "wh_wrong_record.json")).delete();
        WordTestPresenter tests = new WordTestPresenter(activity);
        tests.attachView(recorder(WordTestListView.class));
        tests.loadTest(7);
        WordTest test = (WordTest) await("showWordTest")[0];
        test.setUserAnswer("?");
        test.setCorrect(false);
        tests.updateWrongRecord(TEACHER, test, 2);
        await("onAnswerSaved");
        // The wrong record is read straight from the study file rather than from the view.
        assertEquals(1, StudyFileStore.getWrongRecord(TEACHER).getQuestions().size());
    }

    @Test
    public void aBooksWordListShowsItsWords() throws Exception {
        app.download.service.WordListPresenter list = new app.download.service.WordListPresenter(activity);
        list.attachView(recorder(app.word.ui.view.WordListView.class));
        list.loadWords(TEACHER, DelimitedIds.typeTwo, 11);
        // Resource 11 lists six words, the same count as the plan built on it.
        assertEquals(6, ((List<?>) await("showWords")[0]).size());
    }

    @Test
    public void theWordDetailIsReadFromTheDictionary() throws Exception {
        WordQueryPresenter detail = new WordQueryPresenter(activity);
        detail.attachView(recorder(GenericListView.class));
        // Word id 1 is "apple" in the bundled dictionary, the same word the detail-screen tests
        // open.
        detail.loadWordDetail(1);
        WordDetailJson json = (WordDetailJson) await("showWordDetail")[0];
        assertEquals("apple", json.getWord());
        assertEquals("苹果", json.getChinese());
    }

    @Test
    public void aDaysNotKnownWordTestEndsOnlyAfterItsLastWord() throws Exception {
        PlanListPresenter plans = new PlanListPresenter(activity);
        plans.attachView(recorder(PlanListView.class));
        plans.loadPlanDetail("u1", DelimitedIds.typeFive, 2, 3);
        PlanInfo plan = (PlanInfo) await("showPlanDetail")[0];
        // Unlike savedTopicPlan, the plan's type is set to levelOne before saving.
        plan.setType(DelimitedIds.levelOne);
        plans.savePlan("u1", DelimitedIds.levelOne, plan);
        assertEquals(Boolean.TRUE, await("onPlanSaved")[0]);
        PlanStudyPresenter recite = new PlanStudyPresenter(activity);
        recite.attachView(recorder(WordSchedulerView.class));
        recite.prepareTodayRecord("u1", plan.getID());
        await("showTodayRecord");
        // All three words studied: 3 known, 1 and 2 not known, so the day's test holds words 1 and 2.
        com.gardavio.eng100.word.bean.PlanRecord day = StudyFileStore.getLastPlanRecord("u1", plan.getID());
        day.setStudyCount(3);
        // Word 3 is mastered and words 1 and 2 are not known. This makes the not-known test hold
        // two words.
        day.setMasterWords("#3#");
        day.setNotKnowWords("#1#2#");
        StudyFileStore.savePlanRecord("u1", plan.getID(), day);

        WordTestPresenter tests = new WordTestPresenter(activity);
        tests.attachView(recorder(WordTestListView.class));
        // Answers word 1 and then word 2 correctly. After word 1 the day stays unfinished (0), and
        // only after word 2, the last not-known word, does it become finished (1).
        for (int wordId = 1; wordId <= 2; wordId++) {
            WordTest test = new WordTest();
            test.setID(wordId);
            test.setWordID(wordId);
            test.setAnswer("a");
            test.setUserAnswer("a");
            tests.submitAnswer("u1", plan.getID(), test);
            await("onAnswerSaved");
            // The message names the word, so a failure shows which submission left the wrong
            // finish state.
            assertEquals("after word " + wordId, wordId == 2 ? 1 : 0,
                    StudyFileStore.getLastPlanRecord("u1", plan.getID()).getIsFinish());
        }
    }

    @Test
    public void aSavedNoteIsListedInTheNotes() throws Exception {
        ReviewPresenter notes = new ReviewPresenter(activity);
        notes.attachView(recorder(WordSettingsView.class));
        // Saves a note on word id 4 for user u2. The read-back below shows that id 4 is "book".
        notes.addNote(4, "a book to read", "u2");
        assertEquals(Boolean.TRUE, await("onNoteSaved")[0]);
        notes.loadNotes("u2");
        NoteRecord record = (NoteRecord) await("showNotes")[0];
        assertEquals("a book to read", record.getNotes().get(0).getContent());
        assertEquals("book", record.getNotes().get(0).getWord());
    }

    @Test
    public void theAutoPlaySettingIsKept() throws Exception {
        // The setting is written directly through StudyFileStore and read back through the
        // presenter, where false shows up as 0.
        StudyFileStore.setAutoPlay("u3", false);
        ReviewPresenter settings = new ReviewPresenter(activity);
        settings.attachView(recorder(WordSettingsView.class));
        settings.loadWordSettings("u3");
        assertEquals(0, ((UserWordSettingsInfo) await("showWordSettings")[0]).isAutoPlay());
    }

    @Test
    public void aNewerDictionaryIsDownloadedAndInstalled() throws Exception {
        // The database the server zips for download (its package is at version 1.1.0, see startBackend).
        File kept = new File(TestBackend.dataDir(), "files/word-database/Dictionary.db");
        // The backend may not have this folder yet, so it is created before the copy.
        kept.getParentFile().mkdirs();
        try (InputStream in = activity.getAssets().open("db/Dictionary.db")) {
            // The server's database starts as a byte copy of the app's own dictionary asset.
            Files.write(kept.toPath(), in.readAllBytes());
        }
        SQLiteDatabase newer = SQLiteDatabase.openDatabase(kept.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Only the copy's version row changes to V_1.1.0. After installing, that version is the
        // sign that the local database was replaced by the downloaded one.
        newer.execSQL("update D_Version set VersionCode=?", new Object[]{"V_1.1.0"});
        newer.close();

        SyncPresenter2 home = new SyncPresenter2(activity);
        home.attachView(recorder(SyncView.class));
        // showUpdate's first argument is the local path and its second is the download URL. Both
        // are handed to the dialog unchanged.
        home.checkUpdate(TEACHER, "d4");
        Object[] update = await("showUpdate");
        DatabaseUpdateDialog dialog = new DatabaseUpdateDialog(activity);
        dialog.setSaveDir("d4");
        dialog.setDownloadName(TEACHER);
        dialog.setLocalPath((String) update[0]);
        dialog.setUrl((String) update[1]);
        // Showing the dialog starts the download. The loop idles the main looper for up to 1000
        // rounds of 10 ms until the dialog has closed.
        dialog.show();
        for (int i = 0; i < 1000 && dialog.isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse("the dialog closes once the database is replaced", dialog.isShowing());
        assertEquals("V_1.1.0", SqliteManager.getInstance(activity).getVersionCode());
        // the download task is kept after the dialog; the closed dialog's listener is not
        assertTrue(com.lzy.okserver.OkDownload.getInstance().getTask("downloadSQLite-" + update[0]).listeners.isEmpty());
    }

    @Test
    public void aWrongActivationCodeGetsTheServersMessage() throws Exception {
        PayPresenter pay = new PayPresenter(activity);
        pay.attachView(recorder(DictionaryView.class));
        // The backend rejects activation code WRONG1, and its message reaches showDictionaryError
        // unchanged.
        pay.submitBookPay("WRONG1", "WD01", TEACHER, "d5");
        assertEquals("激活码无效", await("showDictionaryError")[0]);
    }

    @Test
    public void studyFilesBackedUpOneByOneAreAllRestored() throws Exception {
        SyncPresenter2 backup = new SyncPresenter2(activity);
        backup.attachView(recorder(SyncView.class));
        // Two study files change before the first backup: the word settings and the collected
        // words (word 4).
        StudyFileStore.setAutoPlay(TEACHER, false);
        StudyFileStore.addCollectWord(TEACHER, 4);
        backup.syncRecords(TEACHER, "d6");
        // The success text is compared exactly as the presenter passes it to showSuccess.
        assertEquals("同步成功！", await("showSuccess")[0]);
        backup.loadDictionary(TEACHER);
        String firstTime = (String) await("showDictionary")[0];
        assertNotEquals("the last sync time is shown after the backup", "", firstTime);
        // a later backup sends only the file changed since, and the server keeps the other one
        StudyFileStore.setAutoPlay(TEACHER, true);
        // After the first backup, only the settings file just changed is waiting to be sent. This
        // shows the backup cleared the earlier pending records.
        assertEquals(1, StudyFileStore.listSyncRecords(TEACHER, "1").size());
        backup.syncRecords(TEACHER, "d6");
        assertEquals("同步成功！", await("showSuccess")[0]);

        // logged in again on a new device: both files come back, each under its own name
        File data = new File(WordPaths.getFilePath(TEACHER, "x")).getParentFile();
        // Emptying the user's study folder stands for a new device. The path built with "x" is
        // used only for its parent directory.
        for (File f : data.listFiles()) f.delete();
        DownloadPresenter restore = new DownloadPresenter(activity);
        restore.attachView(recorder(PlanView.class));
        restore.download(TEACHER, "d6");
        await("onDownloadFinish");
        // The restored settings have autoplay on, from the second backup, while the collected
        // words come from the first. So the server kept both files under their own names.
        assertEquals(1, StudyFileStore.getUserWordSettings(TEACHER).isAutoPlay());
        assertEquals("#4#", StudyFileStore.getCollectWord(TEACHER).getCollectWords());
    }

    @Test
    public void aBackupTheServerRefusesKeepsTheStudyFilesToSend() throws Exception {
        SyncPresenter2 backup = new SyncPresenter2(activity);
        backup.attachView(recorder(SyncView.class));
        // a user the server holds no login for: it answers with its own code and message
        StudyFileStore.setAutoPlay("u8", false);
        // The server holds no login for u8, so it refuses the backup with its own message.
        backup.syncRecords("u8", "d8");
        assertEquals("登录信息已失效，请重新登录", await("showError")[0]);
        // After the refusal, the changed settings file is still listed as waiting to be sent.
        assertEquals(1, StudyFileStore.listSyncRecords("u8", "1").size());
    }

    @Test
    public void aFirstStudyScoreStartsTheUsersStatistic() throws Exception {
        // Deleting the statistic file makes the first score start a new statistic.
        new File(WordPaths.getFilePath("u9", "wh_user_statistic.json")).delete();
        StudyPresenter result = new StudyPresenter(activity);
        result.attachView(recorder(PlanRecordView.class));
        result.addStudyScore("u9", 30);
        // No view call is awaited here. The test polls the study file until the statistic exists,
        // for up to 5000 ms.
        TestBackend.waitFor(() -> StudyFileStore.getUserStatistic("u9") != null, 5000);
        // A delta of 0 means the score must be exactly 30.
        assertEquals(30.0, StudyFileStore.getUserStatistic("u9").getStudyScore(), 0);
    }

    @Test
    public void theResourceTabsTurnToTheLetterList() throws Exception {
        // The resource page is opened for levelOne, the same type the plan tests save under.
        Intent recite = new Intent(activity, WordsResActivity.class).putExtra("type", DelimitedIds.levelOne);
        WordsResActivity resources = Robolectric.buildActivity(WordsResActivity.class, recite).setup().get();
        ViewPager pages = resources.findViewById(R.id.tabsViewPager);
        resources.findViewById(R.id.tabLetter).performClick();
        // The tab click switches the pager to page 1 at once, but that page's rows load later.
        assertEquals(1, pages.getCurrentItem());
        RecyclerView[] letters = new RecyclerView[1];
        // One-element arrays let the lambdas hand found views back to the test body.
        TestBackend.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            // The pager may not have created its second page yet, so the lookup is guarded until
            // it has more than one child.
            View page = pages.getChildCount() > 1 ? pages.getChildAt(1) : null;
            letters[0] = page == null ? null : page.findViewById(R.id.recyclerView);
            return letters[0] != null && letters[0].getChildCount() > 0;
        }, 10000);
        assertTrue("the letter rows are laid out", letters[0].getChildCount() > 0);
    }

    @Test
    public void aWordFoundBySearchIsCollectedFromItsDetailMenu() throws Exception {
        // Signs in through MineJobsTest's helper. The collect file checked at the end is
        // TEACHER's.
        MineJobsTest.login();
        QueryWordActivity search = Robolectric.buildActivity(QueryWordActivity.class).setup().get();
        ((TextView) search.findViewById(R.id.editLikeWord)).setText("ap");
        RecyclerView rows = search.findViewById(R.id.wordListView);
        TestBackend.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            // Typing "ap" must bring up more than one matching row before the first row is
            // clicked.
            return rows.getChildCount() > 1;
        }, 10000);
        rows.getChildAt(0).findViewById(R.id.consContainer).performClick();
        // The detail screen is built from the intent the search page started when its row was
        // clicked.
        WordDetailActivity detail = Robolectric.buildActivity(WordDetailActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        TextView word = detail.findViewById(R.id.tvWord);
        TestBackend.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return "apple".contentEquals(word.getText());
        }, 10000);
        // The toolbar's right button opens a menu in its own window, so the collect entry is found
        // by scanning every window root view.
        detail.findViewById(R.id.cons_toolbar_Right).performClick();
        View[] collect = new View[1];
        TestBackend.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
                if (window.findViewById(R.id.llMenuCollect) != null) collect[0] = window.findViewById(R.id.llMenuCollect);
            }
            return collect[0] != null;
        }, 10000);
        collect[0].performClick();
        // the word's video: its first frame is the cover, and a tap plays it on its own page
        assertEquals(View.VISIBLE, detail.findViewById(R.id.llAttachVideo).getVisibility());
        TestBackend.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            // The null check comes first because the collect file may not exist until the click
            // has been saved.
            return StudyFileStore.getCollectWord(TEACHER) != null && StudyFileStore.getCollectWord(TEACHER).getCollectWords().contains("#1#");
        }, 10000);
        assertTrue(StudyFileStore.getCollectWord(TEACHER).getCollectWords().contains("#1#"));
    }

    @Test
    public void theDailyReminderSwitchedOnIsKept() throws Exception {
        MineJobsTest.login();
        WordSettingsActivity settings = Robolectric.buildActivity(WordSettingsActivity.class).setup().get();
        TextView book = settings.findViewById(R.id.tvTextBook);
        TestBackend.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return book.getText().length() > 0;
        }, 10000);
        // Turning the reminder on leads to a dialog that explains the permission. Its next button
        // then triggers the request recorded below.
        settings.findViewById(R.id.switchRemind).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the app first explains the calendar permission, then asks for it; the user allows it
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tvActionNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the request but does not answer it. The test grants the permissions
        // to the application and then delivers the result by hand.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(settings).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, and PERMISSION_GRANTED is 0, so every requested permission
        // is reported as granted.
        settings.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        TestBackend.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return StudyFileStore.getUserWordSettings(TEACHER).isOpenCalenderRemind();
        }, 5000);
        assertTrue(StudyFileStore.getUserWordSettings(TEACHER).isOpenCalenderRemind());
    }

    /** The user refuses reading the calendar and allows writing it: the app sends him to its permission settings. */
    @Test
    public void aReminderWithOneCalendarPermissionRefusedLeadsToTheSettings() throws Exception {
        MineJobsTest.login();
        WordSettingsActivity settings = Robolectric.buildActivity(WordSettingsActivity.class).setup().get();
        TextView book = settings.findViewById(R.id.tvTextBook);
        TestBackend.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return book.getText().length() > 0;
        }, 10000);
        settings.findViewById(R.id.switchRemind).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tvActionNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(settings).getLastRequestedPermission();
        // Reading the calendar is asked for first. The results below deny index 0 and grant index
        // 1.
        assertEquals(android.Manifest.permission.READ_CALENDAR, asked.requestedPermissions[0]);
        // Only the write permission is granted at application level, which matches the per-index
        // results passed next.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.WRITE_CALENDAR);
        settings.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED, android.content.pm.PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        // The settings dialog is a fragment, so it is found among the activity's fragments after
        // idling.
        assertTrue(settings.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof app.ui.dialog.PermissionBehindDialog));
    }

    @Test
    @Config(shadows = com.gardavio.eng100.teacher.StartDriver.DeviceMediaRetriever.class)
    public void aWordsVideoOpensItsPlayerFromTheCover() throws Exception {
        MineJobsTest.login();
        // the device's retriever: a frame only from the video the server keeps
        String video = app.config.ApiUrls.getBaseUrl() + "/files/word-video/apple.mp4";
        Intent apple = new Intent(activity, WordDetailActivity.class).putExtra("wordid", 1).putExtra("word", "apple");
        WordDetailActivity detail = Robolectric.buildActivity(WordDetailActivity.class, apple).setup().get();
        TextView hint = detail.findViewById(R.id.tvVideoHint);
        TestBackend.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            // The wait ends when the hint is gone, and only then is the cover clicked.
            return hint.getVisibility() == View.GONE;
        }, 10000);
        detail.findViewById(R.id.llAttachVideo).performClick();
        // The cover click must start the player activity and pass the full video URL in videoUrl.
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(com.gardavio.eng100.word.pro.PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video, play.getStringExtra("videoUrl"));
    }

    @Test
    public void aWordErrorReportIsKeptUnderItsType() throws Exception {
        MineJobsTest.login();
        Intent apple = new Intent(activity, WordDetailActivity.class).putExtra("wordid", 1).putExtra("word", "apple");
        WordDetailActivity detail = Robolectric.buildActivity(WordDetailActivity.class, apple).setup().get();
        // the loaded detail (not the intent's preview) shows the word's frequency
        TextView frequency = detail.findViewById(R.id.tvWordFre);
        // The wait is on the frequency field, which the existing comment ties to the loaded
        // detail.
        TestBackend.waitFor(() -> frequency.length() > 0, 10000);
        detail.findViewById(R.id.tvErrorCorrection).performClick();
        View[] found = new View[1];
        TestBackend.waitFor(() -> {
            for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
                // The whole window root is kept, because the report's other controls are looked up
                // from it.
                if (window.findViewById(R.id.llAction8) != null) found[0] = window;
            }
            return found[0] != null;
        }, 10000);
        View report = found[0];
        // 单词拼写 chosen first, then 考题 in its place
        report.findViewById(R.id.llAction1).performClick();
        report.findViewById(R.id.llAction8).performClick();
        ((TextView) report.findViewById(R.id.editCorrectMistake)).setText("the test uses another word");
        // Submitting sends the report. The backend writes its rows to worderrors.json in its data
        // directory.
        report.findViewById(R.id.btnPrompt).performClick();
        File kept = new File(TestBackend.dataDir(), "worderrors.json");
        TestBackend.waitFor(() -> kept.exists(), 10000);
        JsonArray rows = JsonParser.parseString(new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
        // Only the last row is checked, since earlier tests or runs may have added rows. errortype
        // holds the label of the type chosen last.
        assertEquals("考题", rows.get(rows.size() - 1).getAsJsonObject().get("errortype").getAsString());
    }

    @Test
    public void thePinnedPlanLeadsThePlanList() throws Exception {
        PlanListPresenter plans = new PlanListPresenter(activity);
        plans.attachView(recorder(PlanListView.class));
        // the plan studied now, and another one edited later
        for (String[] p : new String[][]{{"edited", "0", "2026-01-02 08:00:00", "3"}, {"pinned", "1", "2026-01-01 08:00:00", "2"}}) {
            // Two plans for u5. "edited" is not pinned and has the later modify date; "pinned" has
            // isTop 1 and the earlier date. Both are levelOne plans with three words remaining.
            PlanInfo plan = new PlanInfo();
            plan.setID(p[0]);
            plan.setUCode("u5");
            plan.setType(DelimitedIds.levelOne);
            plan.setResourceID(Integer.parseInt(p[3]));
            plan.setRemainNum(3);
            plan.setIsTop(Integer.parseInt(p[1]));
            plan.setModifyDate(p[2]);
            plans.savePlan("u5", DelimitedIds.levelOne, plan);
            assertEquals(Boolean.TRUE, await("onPlanSaved")[0]);
        }
        plans.loadPlans("u5", DelimitedIds.levelOne);
        List<PlanInfo> shown = (List<PlanInfo>) await("showPlans")[0];
        // The pinned plan comes first despite its older modify date, so isTop outranks the modify
        // time in the list order.
        assertEquals("pinned", shown.get(0).getID());
    }

    @Test
    public void aTestWordsSoundPlaysAgainOnASecondTap() throws Exception {
        MineJobsTest.login();
        // the device: every sound lasts a second, and a call in a state the player can't take throws as on a device
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        // With EMULATE, each new shadow player treats calls made in a state the player can't take
        // the way a device would, instead of silently ignoring them.
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        File sound = new File(WordPaths.getAudioPath(0, "apple.mp3"));
        sound.getParentFile().mkdirs();
        // The bytes are written only so that a sound file exists at the audio path the test word
        // names.
        Files.write(sound.toPath(), new byte[417]);
        WordTest choice = new WordTest();
        choice.setID(3);
        choice.setWordID(1);
        choice.setQuestions(3);
        choice.setWord("apple");
        choice.setSubject("apple");
        choice.setAnswer("A");
        choice.setAnswerA("苹果");
        choice.setAnswerB("香蕉");
        choice.setAnswerC("橙子");
        choice.setEn_Audio_File("apple.mp3");
        choice.setUsa_Audio_File("apple.mp3");
        Intent intent = new Intent(activity, com.gardavio.eng100.word.pro.WordTestActivity.class)
                .putParcelableArrayListExtra("tests", new ArrayList<>(java.util.Collections.singletonList(choice)));
        com.gardavio.eng100.word.pro.WordTestActivity test = Robolectric.buildActivity(com.gardavio.eng100.word.pro.WordTestActivity.class, intent).setup().get();
        com.pili.pldroid.player.PLMediaPlayer[] player = new com.pili.pldroid.player.PLMediaPlayer[1];
        // Two taps in a row: the second must play again after the first sound has ended.
        for (int tap = 1; tap <= 2; tap++) {
            View en = test.findViewById(R.id.volumeEnView);
            assertNotNull(en);
            en.performClick();
            TestBackend.waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                // The activity's private player field is read by reflection on every poll, since
                // it is only known after the tap.
                player[0] = org.robolectric.util.ReflectionHelpers.getField(test, "player");
                return player[0].isPlaying();
            }, 10000);
            assertTrue("tap " + tap + " plays the word", player[0].isPlaying());
            // the sound ends before the next tap
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            assertFalse(player[0].isPlaying());
        }
    }

    /**
     * diffIds("#1#2#3#", "", "#2#") takes away ids in the second and third lists. Removing 2 from
     * 1, 2 and 3 leaves "#1#3#".
     */
    @Test
    public void aFinishedDayKeepsEveryUnmarkedWordAsMastered() {
        // the day's words 1, 2 and 3, with 2 marked as not known: 1 and 3 are the words left over
        assertEquals("#1#3#", DelimitedIds.diffIds("#1#2#3#", "", "#2#"));
    }

    @Test
    public void aReplacedPlanTakesOneMoreDayForItsLeftoverWords() {
        PlanInfo studied = new PlanInfo();
        studied.setRemainNum(20);
        studied.setFinishDay(2);
        PlanInfo replacing = new PlanInfo();
        replacing.setEveryNum(15);
        // The target plan comes first and the source second. The day count comes from studied's
        // remaining and finished days and replacing's daily number.
        StudyFileStore.copyPlanProgress(replacing, studied);
        // two days done, then 15 words and the last 5 on a day of their own
        assertEquals(4, replacing.getDayNum());
    }

    @Test
    public void aNoteOpenedForEditingCountsItsCharacters() {
        app.word.ui.NotesDialog dialog = new app.word.ui.NotesDialog(activity, (position, content) -> { });
        dialog.setInitialNote("a book to read");
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        // "a book to read" has 14 characters, so the counter reads 14 out of the 300 limit.
        assertEquals("14/300", ((TextView) dialog.findViewById(R.id.tvLimitText)).getText().toString());
    }

    @Test
    public void aWrongSpellingShorterThanTheWordIsListed() {
        WordTest test = new WordTest();
        test.setQuestions(1);
        test.setWord("apple");
        test.setAnswer("apple");
        // The user's answer "app" is shorter than "apple". The adapter must still lay out the row
        // and show the full word.
        test.setUserAnswer("app");
        test.setPart_Of_Speech("n");
        test.setChinese("苹果");
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(activity));
        list.setAdapter(new app.word.ui.adapter.WrongAnswerAdapter(new ArrayList<>(java.util.Collections.singletonList(test))));
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        TextView word = list.getChildAt(0).findViewById(R.id.tvWord);
        assertEquals("apple", word.getText().toString());
    }

    @Test
    public void aSpellingBoxTellsItsListenerOfEachEditOnce() {
        com.gardavio.eng100.word.view.WordInputEditView input = new com.gardavio.eng100.word.view.WordInputEditView(activity);
        List<String> changes = new ArrayList<>();
        input.setOnVerificationCodeChangedListener(new com.gardavio.eng100.word.view.WordInputEditView.VerificationCodeChangedListener() {
            @Override
            public void onComplete(CharSequence code) {
            }

            @Override
            public void onInputChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
                changes.add(text.toString());
            }
        });
        // Each append must reach onInputChanged exactly once, carrying the box's whole text so
        // far.
        input.append("a");
        input.append("p");
        assertEquals(java.util.Arrays.asList("a", "ap"), changes);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aSpellingBoxsEmptySlotIsUnderlinedInTheNormalColourSet() {
        com.gardavio.eng100.word.view.WordInputEditView input = new com.gardavio.eng100.word.view.WordInputEditView(activity);
        // The colour is passed as a resource id. The expected pixel is then resolved through the
        // activity.
        input.setBottomNormalColor(android.R.color.holo_red_dark);
        input.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        input.layout(0, 0, 400, 100);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(400, 100, android.graphics.Bitmap.Config.ARGB_8888);
        input.draw(new android.graphics.Canvas(bitmap));
        // the empty second slot's bottom line, just above the box's lower edge
        int lineY = 100 - input.getPaddingTop() - input.getPaddingBottom() - 2;
        // Comparing hex strings makes a failure show both colours in readable form. x = 150 falls
        // in the second slot of the 400 px wide box.
        assertEquals(Integer.toHexString(activity.getColor(android.R.color.holo_red_dark)), Integer.toHexString(bitmap.getPixel(150, lineY)));
    }
}
