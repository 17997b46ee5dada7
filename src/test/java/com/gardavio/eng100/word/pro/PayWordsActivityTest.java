package com.gardavio.eng100.word.pro;

import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.gardavio.eng100.teacher.TestBackend;
import com.gardavio.eng100.word.R;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.answer.db.AnswerRecordDao;
import app.mine.MineJobsTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The word book's purchase page, from the word home: it offers the book at the server's price; an activation code the server refuses leaves the book unactivated. */
@RunWith(RobolectricTestRunner.class)
public class PayWordsActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        TestBackend.start();
    }

    @Test
    public void refusedActivationCodeLeavesTheBookToBuy() throws Exception {
        MineJobsTest.login();
        // the word home asks the server for the user's word book and keeps it; its 购买 entry opens the purchase page
        WordMainActivity home = Robolectric.buildActivity(WordMainActivity.class).setup().visible().get();
        AnswerRecordDao dao = new AnswerRecordDao(home);
        TestBackend.waitFor(() -> dao.getBookCodeByUser("T0001") != null, 10_000);
        home.findViewById(R.id.consWordPay).performClick();
        PayWordsActivity pay = Robolectric.buildActivity(PayWordsActivity.class, shadowOf(home).getNextStartedActivity()).setup().visible().get();
        TextView price = pay.findViewById(R.id.tvPayPrice);
        String offer = wordBookPrice(dao.getBookCodeByUser("T0001")) + " 购买";
        TestBackend.waitFor(() -> offer.equals(price.getText().toString()), 10_000);
        assertEquals(offer, price.getText().toString());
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

    /** The price the server's word packages (seed wordpackages.json) give that book. */
    private static String wordBookPrice(String bookCode) throws Exception {
        try (InputStream in = TestBackend.class.getResourceAsStream("/seed/wordpackages.json")) {
            for (JsonElement p : JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray()) {
                if (p.getAsJsonObject().has("BookCode") && bookCode.equals(p.getAsJsonObject().get("BookCode").getAsString())) return p.getAsJsonObject().get("Price").getAsString();
            }
        }
        return null;
    }
}
