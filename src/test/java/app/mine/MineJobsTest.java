package app.mine;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.gardavio.eng100.base.ui.login.view.impl.LoginActivity;
import com.gardavio.eng100.teacher.R;
import com.gardavio.eng100.teacher.TestBackend;
import com.gardavio.eng100.teacher.pro.main.view.MainActivity;
import com.gardavio.eng100.teacher.pro.mine.MineInfoEditActivity;
import com.gardavio.eng100.base.bean.eventbus.EventActionCoupon;

import org.greenrobot.eventbus.EventBus;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import app.answer.db.AnswerRecordDao;
import app.teacher.dialog.SelectItemDialog;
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
        TestBackend.start();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        TestBackend.waitFor(done, 5000);
    }

    public static void login() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("toPageName", MainActivity.class.getName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((TextView) login.findViewById(R.id.edit_mobile)).setText("13800000000");
        login.findViewById(R.id.tvActionInvite).performClick();
        String[] code = new String[1];
        waitFor(() -> {
            try {
                return (code[0] = TestBackend.smsCode("13800000000")) != null;
            } catch (Exception e) {
                return false;
            }
        });
        ((TextView) login.findViewById(R.id.edit_security)).setText(code[0]);
        login.agreementCheckBox.setChecked(true);
        login.findViewById(R.id.loginBtn).performClick();
        AnswerRecordDao dao = new AnswerRecordDao(RuntimeEnvironment.getApplication());
        waitFor(() -> "T0001".equals(dao.getLoginUserCode()));
        assertEquals("T0001", dao.getLoginUserCode());
    }

    @Test
    public void mineTabShowsTheTeacherAfterLogin() throws Exception {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tvTabMineCenter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View tab = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MineCenterFragment).findFirst().get().getView();
        TextView name = tab.findViewById(R.id.tv_stu_name);
        waitFor(() -> "王老师".contentEquals(name.getText()));
        assertEquals("王老师", name.getText().toString());
        TextView classes = tab.findViewById(R.id.tvClassCount);
        waitFor(() -> classes.getText().toString().matches("[1-9][0-9]*"));
        assertTrue(Integer.parseInt(classes.getText().toString()) >= 1);
    }

    @Test
    public void profileEditSavesTheGender() throws Exception {
        login();
        MineInfoEditActivity edit = Robolectric.buildActivity(MineInfoEditActivity.class).setup().get();
        waitFor(() -> edit.tvStuName.getText().length() > 0);
        edit.consGender.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SelectItemDialog picker = (SelectItemDialog) edit.getSupportFragmentManager().findFragmentByTag(SelectItemDialog.class.getName());
        waitFor(() -> picker.itemList.getAdapter() != null);
        picker.itemList.performItemClick(null, 0, 0);
        AnswerRecordDao dao = new AnswerRecordDao(RuntimeEnvironment.getApplication());
        waitFor(() -> dao.getUserInfoByCode("T0001").getGender() == 0);
        assertEquals(0, dao.getUserInfoByCode("T0001").getGender());
        assertEquals("女", edit.tvGender.getText().toString());
    }

    @Test
    public void couponNotYetShownPopsUpOnTheMainScreenAfterLogin() throws Exception {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CouponDialog coupon = (CouponDialog) main.getSupportFragmentManager().findFragmentByTag("couponDialog");
        assertTrue(coupon.getDialog().isShowing());
        assertTrue(coupon.getArguments().getString("CouponImg").endsWith("/files/coupon.png"));
    }

    @Test
    public void secondMineTabShowsTheTeacherToo() throws Exception {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tvTabMine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MineFragment mine = (MineFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MineFragment).findFirst().get();
        waitFor(() -> mine.nameText != null && "王老师".contentEquals(mine.nameText.getText()));
        assertEquals("王老师", mine.nameText.getText().toString());
    }
}
