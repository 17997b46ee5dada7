/*
 * Robolectric tests that drive the Mine screens of the teacher app against a local backend that
 * TestBackend starts once for the class. Each test first runs login(), which asks for an SMS code
 * on the login screen, reads the code back from the backend, submits it and waits for the screen
 * to finish. Robolectric does not launch the activities a screen starts, so tests read the started
 * intent and build the next activity from it. Backend data such as orders.json and the saved
 * profile outlives each test. The static helpers payDialog, payResult, mineTab and order are
 * shared by several tests, and PayPresenterTest also calls order.
 */
package app.mine;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gardavio.eng100.base.ui.login.view.impl.LoginActivity;
import com.gardavio.eng100.teacher.R;
import com.gardavio.eng100.teacher.TestBackend;
import com.gardavio.eng100.teacher.pro.main.view.MainActivity;
import com.gardavio.eng100.teacher.pro.mine.ClassCodeEditActivity;
import com.gardavio.eng100.teacher.pro.mine.IntroductionActivity;
import com.gardavio.eng100.teacher.pro.mine.MineInfoEditActivity;
import com.gardavio.eng100.teacher.pro.mine.MyBookActivity;
import com.gardavio.eng100.teacher.pro.mine.MyCouponActivity;
import com.gardavio.eng100.teacher.pro.mine.NewsActivity;
import com.gardavio.eng100.teacher.pro.mine.OrderActivity;
import com.gardavio.eng100.teacher.pro.mine.StudyAnalyseCenterActivity;
import com.gardavio.eng100.teacher.pro.mine.StudentCardActivity;
import com.gardavio.eng100.teacher.pro.mine.StudyAnalyseOtherActivity;
import com.gardavio.eng100.ixritix.pro.sample.PayDialogFragment;
import com.gardavio.eng100.ixritix.bean.BookInfo;
import com.gardavio.eng100.ixritix.bean.SampleQuestionInfo;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.answer.db.AnswerRecordDao;
import app.ixritix.player.StatisticalQuestionCardFragment;
import app.teacher.dialog.SelectItemDialog;
import app.ui.dialog.ConfirmOrderDialog;
import app.update.dialog.CouponDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Mine part after logging in through the login screen: the Mine tab, the profile edit and the coupon popup. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

    @BeforeClass
    public static void backend() throws Exception {
        // The backend is not reset between tests, so anything a test changes there stays for later
        // tests; the name test puts its original value back for this reason.
        TestBackend.start();
    }

    /** Each test gets a fresh event bus, as a new app process would: screens that earlier tests left open in this
     *  sandbox stay subscribed to the old one and would take the sticky coupon event. */
    @Before
    public void freshEventBus() throws Exception {
        // The field is static, so set(null, null) clears it with a null receiver, and the next
        // EventBus.getDefault() builds a new bus. If the library ever renames the field,
        // getDeclaredField throws NoSuchFieldException and every test fails in setup.
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Every wait in the class goes through here, so all of them share the one limit of 5000
        // given to TestBackend.waitFor. Each wait is followed by an assertion on the same
        // condition, so a wait that runs out without throwing still fails the test.
        TestBackend.waitFor(done, 5000);
    }

    public static void login() throws Exception {
        // The permission is granted on the shadow application before the activity is built, so any
        // check the screen makes during setup already sees it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // toPageName asks for MainActivity after login; the last assertion checks that request
        // through the data string of the intent the screen started.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("toPageName", MainActivity.class.getName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((TextView) login.findViewById(R.id.edit_mobile)).setText("13800000000");
        login.findViewById(R.id.tvActionInvite).performClick();
        // The code sits in a one-element array because a lambda can only capture effectively final
        // locals. Until the backend has received the request, smsCode may throw, and the lambda
        // turns that into false so polling goes on.
        String[] code = new String[1];
        waitFor(() -> {
            try {
                return (code[0] = TestBackend.smsCode("13800000000")) != null;
            } catch (Exception e) {
                return false;
            }
        });
        ((TextView) login.findViewById(R.id.edit_security)).setText(code[0]);
        // The agreement checkbox is set through its field, with no click on the view.
        login.agreementCheckBox.setChecked(true);
        login.findViewById(R.id.loginBtn).performClick();
        // the screen closes (a second after the success message, on its clock) once all its steps have run
        waitFor(() -> {
            // Each poll moves the main looper's clock on by 50 ms, so the one-second delay before
            // closing takes about 1000 / 50 = 20 polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return login.isFinishing();
        });
        assertTrue(login.isFinishing());
        // T0001 is the backend's teacher account; the other tests pass this same code to the DAO,
        // the pay dialog and order().
        assertEquals("T0001", new AnswerRecordDao(RuntimeEnvironment.getApplication()).getLoginUserCode());
        // the main screen it asked for is the test's to open
        assertEquals("exampleapp://app.example:8888/main", shadowOf(login).getNextStartedActivity().getDataString());
    }

    @Test
    public void mineTabShowsTheTeacherAfterLogin() throws Exception {
        login();
        // The activity is built directly, not from the login screen's intent, whose target is a
        // URI, not a class.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tvTabMineCenter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment has no tag, so it is found by its type among all the fragments the manager
        // holds.
        android.view.View tab = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MineCenterFragment).findFirst().get().getView();
        TextView name = tab.findViewById(R.id.tv_stu_name);
        waitFor(() -> "王老师".contentEquals(name.getText()));
        assertEquals("王老师", name.getText().toString());
        TextView classes = tab.findViewById(R.id.tvClassCount);
        // The pattern accepts only a whole number with no leading zero, so empty text or a
        // placeholder "0" keeps the wait going until the class count arrives.
        waitFor(() -> classes.getText().toString().matches("[1-9][0-9]*"));
        assertTrue(Integer.parseInt(classes.getText().toString()) >= 1);
    }

    @Test
    public void messagePageShowsItsEmptyTextUnderTheIcon() throws Exception {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tvTabMine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MineFragment).findFirst().get()
                .getView().findViewById(R.id.cons_toolbar_Right).performClick();
        // The toolbar click starts NewsActivity; TestBackend.nextStarted finds that intent,
        // polling through this class's waitFor.
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, TestBackend.nextStarted(NewsActivity.class, MineJobsTest::waitFor)).setup().get();
        // Child 0 of netWorkLayout is not looked at; the empty-state button is at index 1, so the
        // child count must pass 1 before the cast.
        waitFor(() -> news.netWorkLayout.getChildCount() > 1 && "暂无内容".contentEquals(((Button) news.netWorkLayout.getChildAt(1)).getText()));
        Button empty = (Button) news.netWorkLayout.getChildAt(1);
        assertEquals("暂无内容", empty.getText().toString());
        // the button's inside holds its four characters in one line
        int across = empty.getWidth() - empty.getTotalPaddingLeft() - empty.getTotalPaddingRight();
        int down = empty.getHeight() - empty.getTotalPaddingTop() - empty.getTotalPaddingBottom();
        assertTrue(across + "x" + down + " for " + empty.getTextSize(), empty.getTextSize() > 0 && across >= 4 * empty.getTextSize() && down >= empty.getTextSize());
    }

    @Test
    public void profileEditSavesTheGender() throws Exception {
        login();
        MineInfoEditActivity edit = Robolectric.buildActivity(MineInfoEditActivity.class).setup().get();
        waitFor(() -> edit.tvStuName.getText().length() > 0);
        edit.consGender.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is found by the tag it was shown under, its class name.
        SelectItemDialog picker = (SelectItemDialog) edit.getSupportFragmentManager().findFragmentByTag(SelectItemDialog.class.getName());
        waitFor(() -> picker.itemList.getAdapter() != null);
        // Position 0 is the first entry. The test expects it to save gender 0 and show 女.
        picker.itemList.performItemClick(null, 0, 0);
        AnswerRecordDao dao = new AnswerRecordDao(RuntimeEnvironment.getApplication());
        // The local user record changes only after the save finishes, so the test polls it before
        // asserting.
        waitFor(() -> dao.getUserInfoByCode("T0001").getGender() == 0);
        assertEquals(0, dao.getUserInfoByCode("T0001").getGender());
        assertEquals("女", edit.tvGender.getText().toString());
    }

    /** The name row opens the name page over the whole profile screen: its 保存 is on screen and saves a new name (put
     *  back after). */
    @Test
    public void profileEditSavesTheNameFromItsPage() throws Exception {
        login();
        // visible() attaches the window and lays views out; without it getLocationOnScreen and
        // getHeight give no useful numbers for the on-screen check.
        MineInfoEditActivity edit = Robolectric.buildActivity(MineInfoEditActivity.class).setup().visible().get();
        waitFor(() -> edit.tvStuName.getText().length() > 0);
        // The second name is the one the profile starts with, so the backend ends with the name
        // that mineTabShowsTheTeacherAfterLogin expects.
        for (String name : new String[]{"李老师", "王老师"}) {
            edit.consStuName.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            android.view.View save = edit.rlContainer.findViewById(R.id.btnModify);
            int[] at = new int[2];
            save.getLocationOnScreen(at);
            // The button has a height, and its bottom edge (top plus height) lies inside the
            // window's decor view.
            assertTrue(at[1] + " " + save.getHeight(), save.getHeight() > 0 && at[1] + save.getHeight() <= edit.getWindow().getDecorView().getHeight());
            ((TextView) edit.rlContainer.findViewById(R.id.editModify)).setText(name);
            save.performClick();
            waitFor(() -> name.contentEquals(edit.tvStuName.getText()));
            assertEquals(name, edit.tvStuName.getText().toString());
        }
    }

    @Test
    public void couponNotYetShownPopsUpOnTheMainScreenAfterLogin() throws Exception {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The popup appears once the main screen has loaded its data, so the test waits until a
        // fragment carries the tag.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("couponDialog") != null);
        CouponDialog coupon = (CouponDialog) main.getSupportFragmentManager().findFragmentByTag("couponDialog");
        assertTrue(coupon.getDialog().isShowing());
        // the popup's window is the size of its picture, inside the screen
        int width = coupon.getDialog().getWindow().getAttributes().width;
        // Only a width between zero and the display width passes; a window that matched the parent
        // or wrapped to nothing fails.
        assertTrue(String.valueOf(width), width > 0 && width < main.getResources().getDisplayMetrics().widthPixels);
        assertTrue(coupon.getArguments().getString("CouponImg").endsWith("/files/coupon.png"));

        // the popup opens My coupons, which lists the teacher's coupons the server keeps
        coupon.getDialog().findViewById(R.id.conCouponContainer).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MyCouponActivity.class.getName(), next.getComponent().getClassName());
        MyCouponActivity coupons = Robolectric.buildActivity(MyCouponActivity.class, next).setup().get();
        // The wait stops at two or more coupons, and the assertion then needs exactly two, so any
        // extra coupon fails the test.
        waitFor(() -> coupons.recyclerView.getAdapter() != null && coupons.recyclerView.getAdapter().getItemCount() >= 2);
        assertEquals(2, coupons.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void alipayOrderStaysUnpaidAndAFreeBookJoinsMyBooks() throws Exception {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // At a price of 30 the dialog goes through the chosen payment channel. The Alipay radio
        // button is checked before the pay button is clicked.
        PayDialogFragment alipay = payDialog(main, "B002", "30");
        ((RadioButton) alipay.getDialog().findViewById(R.id.rbPayZfb)).setChecked(true);
        alipay.getDialog().findViewById(R.id.btnPayOrder).performClick();
        // Passing null accepts any pay result dialog, since none has been shown yet in this test.
        ConfirmOrderDialog unpaid = payResult(null);
        JsonObject order = order("T0001", "B002");
        // The server records the Alipay order with PayChannel "1"; PayPresenterTest checks "2" for
        // WeChat. If the order is missing, the message shows it as null.
        assertEquals(String.valueOf(order), "1", order.get("PayChannel").getAsString());
        assertEquals("支付失败", unpaid.titleView.getText().toString());

        payDialog(main, "B001", "0").getDialog().findViewById(R.id.btnPayOrder).performClick();
        // The earlier result dialog stays in ShadowDialog's list, so it is passed in and skipped,
        // which leaves the new one for the free book.
        assertEquals("购买成功", payResult(unpaid).titleView.getText().toString());

        // My books: the row MineFragment shows to users who are not teachers
        MineFragment mine = mineTab(main);
        mine.orderLayout.performClick();
        MyBookActivity books = Robolectric.buildActivity(MyBookActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> MyBookActivity.getBookList(books).size() > 0);
        // The unpaid B002 order must not add a book, so exactly one book is expected, and it is
        // B001.
        assertEquals(1, MyBookActivity.getBookList(books).size());
        assertEquals("B001", ((BookInfo.TableBean) MyBookActivity.getBookList(books).get(0)).getBookCode());
    }

    /** 我的订单 (opened by nothing in the app) lists a book taken for free as a paid order. */
    @Test
    public void orderScreenListsAPaidOrder() throws Exception {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Buying the free book creates the order that the list should show. The result dialog is
        // awaited so the order is saved before the screen opens.
        payDialog(main, "B001", "0").getDialog().findViewById(R.id.btnPayOrder).performClick();
        payResult(null);
        // The activity is built with no intent and made visible so the list view lays out rows
        // that the test can read.
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().visible().get();
        assertEquals("我的订单", orders.toolbarTitle.getText().toString());
        waitFor(() -> orders.orderListView.getChildCount() > 0);
        android.view.View row = orders.orderListView.getChildAt(0);
        assertEquals("已支付", ((TextView) row.findViewById(R.id.tvOrderStatus)).getText().toString());
        // The price view's id comes from another module's R class, not the app's.
        assertEquals("￥0", ((TextView) row.findViewById(com.wh.tlbfb.qv.R.id.tvPrice)).getText().toString());
    }

    /** The pay result the app showed after that one (the main screen's loading dialog may show again over it). */
    private static ConfirmOrderDialog payResult(android.app.Dialog after) throws InterruptedException {
        ConfirmOrderDialog[] shown = {null};
        waitFor(() -> {
            // Every poll walks all dialogs shown so far and keeps the last ConfirmOrderDialog in
            // the list other than the one to skip.
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ConfirmOrderDialog && d != after) shown[0] = (ConfirmOrderDialog) d;
            return shown[0] != null;
        });
        assertNotNull(shown[0]);
        return shown[0];
    }

    /** The 我的 tab, opened as a user does. */
    static MineFragment mineTab(MainActivity main) {
        // The tab is opened by clicking it, and the looper is idled so the fragment exists before
        // it is looked up.
        main.findViewById(R.id.tvTabMine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (MineFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MineFragment).findFirst().get();
    }

    /** The last order of that user for that book the server keeps, or null. */
    public static JsonObject order(String user, String book) throws Exception {
        JsonObject last = null;
        // The file is read and parsed again on each call, so the result shows the backend's state
        // at that moment.
        for (JsonElement o : JsonParser.parseString(Files.readString(new File(TestBackend.dataDir(), "orders.json").toPath())).getAsJsonArray()) {
            // A later match replaces an earlier one, so when one book was ordered twice the entry
            // nearer the end of the array is returned.
            if (user.equals(o.getAsJsonObject().get("UserCode").getAsString()) && book.equals(o.getAsJsonObject().get("BookCode").getAsString())) last = o.getAsJsonObject();
        }
        return last;
    }

    static PayDialogFragment payDialog(MainActivity host, String bookCode, String price) {
        // The arguments are those the dialog reads. BookTitle repeats the code, UCode and
        // DeviceToken both hold the test user, and Price equals PayPrice.
        PayDialogFragment pay = new PayDialogFragment();
        Bundle args = new Bundle();
        args.putString("BookCode", bookCode);
        args.putString("BookTitle", bookCode);
        args.putString("UCode", "T0001");
        args.putString("DeviceToken", "T0001");
        args.putString("Price", price);
        args.putString("PayPrice", price);
        pay.setArguments(args);
        // The tag holds the book code, so dialogs for two books shown one after the other do not
        // share a tag.
        pay.show(host.getSupportFragmentManager(), "pay" + bookCode);
        // Idling lets the fragment create its dialog, so callers can use getDialog() straight
        // away.
        shadowOf(Looper.getMainLooper()).idle();
        return pay;
    }

    @Test
    public void studyAnalysisShowsAStudentsAnswerCard() throws Exception {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MineFragment mine = mineTab(main);
        mine.studyAnalyseLayout.performClick();
        StudyAnalyseOtherActivity classes = Robolectric.buildActivity(StudyAnalyseOtherActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The practice tab is waited for before it is clicked.
        waitFor(() -> classes.findViewById(R.id.tvPractice) != null);
        classes.findViewById(R.id.tvPractice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The practice list is found by the tag the class screen gives it.
        SampleListFragment samples = (SampleListFragment) classes.getSupportFragmentManager().findFragmentByTag("sampleListFragment");
        // The wait needs more than one row, though only the first row is clicked.
        waitFor(() -> samples.sampleListView.getChildCount() > 1);
        samples.sampleListView.getChildAt(0).findViewById(R.id.consContainer).performClick();

        StudyAnalyseCenterActivity center = Robolectric.buildActivity(StudyAnalyseCenterActivity.class, shadowOf(classes).getNextStartedActivity()).setup().get();
        StudyAnalyseFragment byStudent = (StudyAnalyseFragment) center.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof StudyAnalyseFragment).findFirst().get();
        // Exactly two student rows are expected, and the second one is opened.
        waitFor(() -> byStudent.recyclerView.getChildCount() == 2);
        android.view.View second = byStudent.recyclerView.getChildAt(1);
        assertEquals("张华", ((TextView) second.findViewById(R.id.tvStuName)).getText().toString());
        second.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View card = center.getSupportFragmentManager().findFragmentByTag("questionCardDetailFragment").getView();
        // For this backend data the second student's card counts 3 right and 4 wrong answers.
        assertEquals("正确3题", ((TextView) card.findViewById(R.id.tvRightCount)).getText().toString());
        assertEquals("错误4题", ((TextView) card.findViewById(R.id.tvWrongCount)).getText().toString());
    }

    /** A student's answer card over his records keeps its counts when the screen is made anew (the device turned). */
    @Test
    public void studentAnswerCardStaysWhenTheScreenIsRecreated() throws Exception {
        login();
        java.util.ArrayList<SampleQuestionInfo.TableBean.QuestionListBean> answers = new java.util.ArrayList<>();
        // One answer matches the right answer and one does not, which is what makes the expected
        // counts one right and one wrong.
        for (String given : new String[]{"A", "B"}) {
            SampleQuestionInfo.TableBean.QuestionListBean answer = new SampleQuestionInfo.TableBean.QuestionListBean();
            answer.setRightAnswer("A");
            answer.setSelectorAnswer(given);
            answer.setCorrect("A".equals(given));
            answers.add(answer);
        }
        Bundle card = new Bundle();
        card.putParcelableArrayList("Questions", answers);
        // The questions travel in the fragment's arguments. Arguments are saved with the fragment,
        // so they are what lets the card rebuild after recreate().
        card.putInt("ModelType", 4);
        org.robolectric.android.controller.ActivityController<StudentCardActivity> records =
                Robolectric.buildActivity(StudentCardActivity.class, new Intent().putExtra("UserCode", "S0001")).setup();
        // over the whole screen (its layout lacks the rlContainer its record rows put the card in)
        records.get().addFragment(card, new StatisticalQuestionCardFragment(), android.R.id.content, true);
        shadowOf(Looper.getMainLooper()).idle();

        // recreate() destroys the activity and builds a new one from saved state, so records.get()
        // afterwards returns the new instance.
        records.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        // The card is found again by the container id it was added to, since the old fragment
        // object belongs to the destroyed activity.
        android.view.View shown = records.get().getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        android.widget.GridView grid = shown.findViewById(R.id.questionCardView);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("正确1题", ((TextView) shown.findViewById(R.id.tvRightCount)).getText().toString());
        assertEquals("错误1题", ((TextView) shown.findViewById(R.id.tvWrongCount)).getText().toString());
    }

    @Test
    public void unknownActivationOrClassCodeIsRefused() throws Exception {
        login();
        // from=1 makes the screen take an activation code; the second screen reuses this intent
        // with from set to 0 for a class code.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassCodeEditActivity.class).putExtra("from", 1).putExtra("BookCode", "B002");
        ClassCodeEditActivity edit = Robolectric.buildActivity(ClassCodeEditActivity.class, intent).setup().get();
        edit.codeEdit.setText("000000");
        edit.saveButton.performClick();
        // The button is enabled again once the request has been answered, so the toast is read
        // only after that.
        waitFor(() -> edit.saveButton.isEnabled());
        assertEquals("激活码不存在，请核对后重新输入", ShadowToast.getTextOfLatestToast());
        // An unknown code leaves the screen open.
        assertTrue(!edit.isFinishing());

        ClassCodeEditActivity classCode = Robolectric.buildActivity(ClassCodeEditActivity.class, intent.putExtra("from", 0)).setup().get();
        classCode.codeEdit.setText("000000");
        classCode.saveButton.performClick();
        waitFor(() -> classCode.saveButton.isEnabled());
        assertEquals("班级码不存在，请核对后重新输入", ShadowToast.getTextOfLatestToast());
    }

    /** A known activation code joins the book and closes the screen (the presenter reports that success as showJoinSucceeded). */
    @Test
    public void knownActivationCodeClosesTheScreen() throws Exception {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassCodeEditActivity.class).putExtra("from", 1).putExtra("BookCode", "B002");
        ClassCodeEditActivity edit = Robolectric.buildActivity(ClassCodeEditActivity.class, intent).setup().get();
        // This code is known to the backend for book B002, so the screen finishes.
        edit.codeEdit.setText("520131");
        edit.saveButton.performClick();
        waitFor(() -> edit.isFinishing());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void companyIntroductionLoadsFromTheLocalServer() {
        // No login is needed here. The test only checks that the page loads from the base address
        // given in the eng100.api.base system property.
        IntroductionActivity intro = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
        assertTrue(shadowOf(findWebView(intro.getWindow().getDecorView())).getLastLoadedUrl().startsWith(System.getProperty("eng100.api.base")));
    }

    static android.webkit.WebView findWebView(android.view.View v) {
        // The search is depth first in child order and returns the first WebView it finds, or
        // null; a null here would make shadowOf fail in the introduction test.
        if (v instanceof android.webkit.WebView) return (android.webkit.WebView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.webkit.WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }
}
