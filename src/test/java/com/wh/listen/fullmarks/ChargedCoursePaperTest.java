package com.wh.listen.fullmarks;

import com.gardavio.eng100.teacher.TestBackend;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import java.util.ArrayList;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import app.answer.remote.CourseApi;
import static org.junit.Assert.assertTrue;

/**
 * Course K002 is not bought: its free paper downloads, a charged one is refused with the purchase message.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargedCoursePaperTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.start();
    }

    private static String paper(String code) throws InterruptedException {
        List<String> answer = new ArrayList<>();
        new CourseApi().fetchQuestionData("paper", code, "K002", "T0001", "dev", new StringCallback() {
            public void onSuccess(Response<String> response) { answer.add(response.body()); }
            public void onError(Response<String> response) { super.onError(response); answer.add("error"); }
        });
        TestBackend.waitFor(() -> !answer.isEmpty(), 10_000);
        return answer.isEmpty() ? "" : answer.get(0);
    }

    @Test
    public void aChargedPaperOfAnUnboughtCourseIsRefused() throws Exception {
        String free = paper("KP01");
        assertTrue(free, free.contains("\"Code\":\"0000\"") && free.contains("DownLoadFileUrl"));
        String charged = paper("KP02");
        assertTrue(charged, charged.contains("\"Code\":\"3002\"") && charged.contains("请先购买"));
    }
}
