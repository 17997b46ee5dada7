/*
 * Tests LoginApi's request for a login code against the local backend, under a plain Application
 * instead of the app's own. The anonymous callback logs each call it gets and parses the body, and
 * requestCode drives the main looper until onFinish arrives. A mobile number the server refuses
 * must still reach onSuccess with HTTP 200, carrying a different Code in its JSON body.
 */
package app.net.auth;

import android.app.Application;
import android.os.Looper;

import com.gardavio.eng100.teacher.TestBackend;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** An OkGo form post made by the app's LoginApi reaches the backend, and the callback gets its answer on the main thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginApiTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.start();
    }

    @Test
    public void loginCodeRequestGetsTheServersAnswer() throws Exception {
        assertEquals("[start, success 200, finish]", requestCode("13800000000", "0000"));
        // The backend now holds a code for the first number.
        assertNotNull(TestBackend.smsCode("13800000000"));
        // not a teacher: the server refuses, and the callback still gets its answer
        assertEquals("[start, success 200, finish]", requestCode("13900000009", "2001"));
    }

    private String requestCode(String mobile, String expectedCode) throws Exception {
        List<String> calls = new ArrayList<>();
        JSONObject[] answer = new JSONObject[1];
        new LoginApi().requestLoginCode("LoginApiTest", mobile, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                calls.add("start");
            }

            @Override
            public void onSuccess(Response<String> response) {
                calls.add("success " + response.code());
                try {
                    // An unparsable body fails the test at once from inside the callback.
                    answer[0] = new JSONObject(response.body());
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }

            @Override
            public void onFinish() {
                calls.add("finish");
            }
        });
        // Up to 500 rounds of idling and 10 ms sleeps, about five seconds; OkGo answers off the
        // main thread and posts the callbacks back to it.
        for (int i = 0; i < 500 && !calls.contains("finish"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // If onSuccess never ran, answer[0] is still null and this line throws, which fails the
        // test.
        assertEquals(expectedCode, answer[0].getString("Code"));
        return calls.toString();
    }
}
