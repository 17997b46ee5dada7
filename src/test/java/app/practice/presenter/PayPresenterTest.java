/*
 * Tests PayPresenter.submitPay on a bare AppCompatActivity, using a PayView that only records
 * order results and order errors. The presenter is driven until one of those callbacks fires. The
 * backend's orders.json must then hold the order with PayChannel "2", the view must have got one
 * WeChat failure message, and no order result may have arrived. order() from MineJobsTest reads
 * the saved order.
 */
package app.practice.presenter;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.base.bean.PayInfo;
import com.gardavio.eng100.teacher.TestBackend;
import com.google.gson.JsonObject;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.mine.MineJobsTest;
import app.mvp.view.PayView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paying a book by WeChat saves the order, then stops at the payment app, so the book stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PayPresenterTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.start();
    }

    @Test
    public void weChatOrderEndsUnpaid() throws Exception {
        // The presenter only needs a host activity, so a plain one set up by Robolectric is
        // enough.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> errors = new ArrayList<>();
        List<String> results = new ArrayList<>();
        PayPresenter presenter = new PayPresenter(activity);
        PayView view = new PayView() {
            public void showOrderResult(String orderNumber, String type) { results.add(orderNumber); }
            public void showOrderError(String msg) { errors.add(msg); }
            // Only the order result and order error matter here, so the other view methods do
            // nothing.
            public void showPayInfo(PayInfo payInfo) { }
            public void showPayFailure(String errorMsg) { }
            public void showLoading() { }
            public void hideLoading() { }
            public void showRetryView() { }
        };
        presenter.attachView(view);
        presenter.submitPay("T0001", "B002", "30", "30", "", "", "0", "2", "dev");
        // The loop stops at the first error or result, or after 500 rounds with 10 ms sleeps,
        // about five seconds.
        for (int i = 0; i < 500 && errors.isEmpty() && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Reference.reachabilityFence(view); // the presenter holds its view weakly
        // the server keeps the WeChat order; the app, with no WeChat to pay in, reports the failure and no bought book
        JsonObject order = MineJobsTest.order("T0001", "B002");
        // If no order is found, the message shows the collected errors.
        assertNotNull(errors.toString(), order);
        assertEquals("2", order.get("PayChannel").getAsString());
        assertEquals("[微信注册失败]", errors.toString());
        // An order result would mean the purchase went through, which must not happen without
        // WeChat.
        assertTrue(results.isEmpty());
    }
}
