package com.gardavio.eng100.word.pro;

import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.gardavio.eng100.teacher.TestBackend;
import com.gardavio.eng100.word.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.mine.MineJobsTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The word book's purchase page: an activation code the server refuses leaves the book unactivated. */
@RunWith(RobolectricTestRunner.class)
public class PayWordsActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        TestBackend.start();
    }

    @Test
    public void refusedActivationCodeLeavesTheBookToBuy() throws Exception {
        MineJobsTest.login();
        PayWordsActivity pay = Robolectric.buildActivity(PayWordsActivity.class).setup().visible().get();
        TextView price = pay.findViewById(R.id.tvPayPrice);
        TestBackend.waitFor(() -> price.getText().toString().endsWith("购买"), 10_000);
        pay.findViewById(R.id.btnActivation).performClick();
        TestBackend.waitFor(() -> pay.getSupportFragmentManager().findFragmentByTag("activationWordDialog") != null, 5000);
        DialogFragment dialog = (DialogFragment) pay.getSupportFragmentManager().findFragmentByTag("activationWordDialog");
        ((EditText) dialog.getDialog().findViewById(R.id.editActivationCode)).setText("000000");
        dialog.getDialog().findViewById(R.id.btnPay).performClick();

        TestBackend.waitFor(() -> "激活码无效".equals(ShadowToast.getTextOfLatestToast()), 10_000);
        assertEquals("激活码无效", ShadowToast.getTextOfLatestToast());
        assertNotEquals("已激活", price.getText().toString());
        assertTrue(pay.findViewById(R.id.btnPay).isEnabled());
    }
}
