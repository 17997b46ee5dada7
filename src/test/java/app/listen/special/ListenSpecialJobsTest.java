package app.listen.special;

import android.app.Application;
import android.os.Looper;

import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.teacher.TestBackend;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.listen.special.api.ListenSpecialApi;
import app.util.JsonUtils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A listening unit's answer saved through the app's API comes back on the unit list; a second reset is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListenSpecialJobsTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.start();
    }

    @Test
    public void savedAnswerShowsOnTheUnitAndResetsOnce() throws Exception {
        ListenSpecialApi api = new ListenSpecialApi();
        String[] body = new String[1];
        api.saveAnswer("t", "LU1", "80", "[]", "T0001", "dev", callback(body));
        assertEquals("0000", JsonUtils.fromJson2(await(body), BaseInfo.class).getCode());

        api.getUnits("t", "1", "11", "T0001", "dev", callback(body));
        JSONObject unit = new JSONObject(await(body)).getJSONObject("Data").getJSONArray("Table").getJSONObject(0);
        assertEquals("1", unit.getString("IsAnswered"));
        assertEquals("80", unit.getString("RightRate"));

        api.resetQuestion("t", "LU1", "T0001", "dev", callback(body));
        assertEquals("0000", JsonUtils.fromJson2(await(body), BaseInfo.class).getCode());
        api.resetQuestion("t", "LU1", "T0001", "dev", callback(body));
        assertEquals("2009", JsonUtils.fromJson2(await(body), BaseInfo.class).getCode());
    }

    private static StringCallback callback(String[] body) {
        body[0] = null;
        return new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                body[0] = response.body();
            }
        };
    }

    private static String await(String[] body) throws Exception {
        for (int i = 0; i < 500 && body[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return body[0];
    }
}
