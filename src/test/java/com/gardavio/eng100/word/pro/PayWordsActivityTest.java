/*
 * Robolectric tests of the word book's purchase page, reached from the word home. The first test
 * logs in and waits until the home has stored T0001's book code. It opens the purchase page from
 * the home's started intent and checks the price against the seed package list. It then submits
 * code 000000 through the activation dialog and expects the refusal toast, with the book still for
 * sale. The second draws the header ArcView with native graphics after setting a one-colour
 * gradient and reads a pixel from the middle of the arc.
 */
package com.gardavio.eng100.word.pro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.gardavio.eng100.teacher.TestBackend;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.view.ArcView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.answer.db.AnswerRecordDao;
import app.mine.MineJobsTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The word book's purchase page, from the word home: it offers the book at the server's price; an activation code the server refuses leaves the book unactivated; its header arc takes the colours set on it. */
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
        // The purchase page's price depends on the book code, so the test waits until the home has
        // stored it.
        TestBackend.waitFor(() -> dao.getBookCodeByUser("T0001") != null, 10_000);
        home.findViewById(R.id.consWordPay).performClick();
        PayWordsActivity pay = Robolectric.buildActivity(PayWordsActivity.class, shadowOf(home).getNextStartedActivity()).setup().visible().get();
        TextView price = pay.findViewById(R.id.tvPayPrice);
        // The expected label is the seed price followed by " 购买"; with no matching book
        // wordBookPrice returns null, the label would read "null 购买", and the wait would fail.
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
        // After the refusal the label is not 已激活 and the page's pay button stays enabled.
        assertNotEquals("已激活", price.getText().toString());
        assertTrue(pay.findViewById(R.id.btnPay).isEnabled());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theHeaderArcIsFilledWithTheGradientSetOnIt() throws Exception {
        MineJobsTest.login();
        WordMainActivity home = Robolectric.buildActivity(WordMainActivity.class).setup().visible().get();
        home.findViewById(R.id.consWordPay).performClick();
        PayWordsActivity pay = Robolectric.buildActivity(PayWordsActivity.class, shadowOf(home).getNextStartedActivity()).setup().visible().get();
        ArcView arc = pay.findViewById(R.id.arcHeaderView);
        // Both gradient ends are the same blue, so any point inside the arc must be exactly that
        // colour.
        arc.setGradientColors(Color.BLUE, Color.BLUE);
        // The bitmap takes the view's current size, so the arc is drawn at its laid-out geometry.
        Bitmap bitmap = Bitmap.createBitmap(arc.getWidth(), arc.getHeight(), Bitmap.Config.ARGB_8888);
        arc.draw(new Canvas(bitmap));
        // the middle of the arc, below its top and above its ends
        assertEquals(Integer.toHexString(Color.BLUE), Integer.toHexString(bitmap.getPixel(arc.getWidth() / 2, arc.getmArcHeight() * 3 / 4)));
    }

    /** The price the server's word packages (seed wordpackages.json) give that book. */
    private static String wordBookPrice(String bookCode) throws Exception {
        // Reads /seed/wordpackages.json from the test classpath as a JSON array and returns the
        // Price of the first entry whose BookCode equals the argument; entries without a BookCode
        // are skipped, and no match gives null.
        try (InputStream in = TestBackend.class.getResourceAsStream("/seed/wordpackages.json")) {
            for (JsonElement p : JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray()) {
                if (p.getAsJsonObject().has("BookCode") && bookCode.equals(p.getAsJsonObject().get("BookCode").getAsString())) return p.getAsJsonObject().get("Price").getAsString();
            }
        }
        return null;
    }
}
