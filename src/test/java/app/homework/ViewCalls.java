package app.homework;

import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import app.homework.presenter.HomeworkPresenter;
import app.homework.view.ClassListView;
import app.util.JsonUtils;
import app.util.TextFormatUtil;
import com.wh.teacher.homework.bean.HomeworkBean;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a presenter tells its view ("method[args]", lists as "listN"), with the last arguments of each method. The
 * presenters hold their view weakly (as the activity that is the view outlives them), so the views made here are kept.
 */
class ViewCalls {
    static final String TEACHER = "T0001", DEVICE = "dev", CLASS = "520131";
    final List<String> calls = new ArrayList<>();
    final Map<String, Object[]> args = new HashMap<>();
    private final List<Object> views = new ArrayList<>();
    private int answered;

    @SuppressWarnings("unchecked")
    <V> V view(Class<V> type) {
        V view = (V) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, a) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == a[0] : method.getName().equals("hashCode") ? 0 : "view";
            }
            List<Object> list = new ArrayList<>();
            if (a != null) {
                for (Object x : a) {
                    list.add(x instanceof List ? "list" + ((List<?>) x).size() : x);
                }
            }
            calls.add(method.getName() + list);
            args.put(method.getName(), a);
            return method.getReturnType() == boolean.class ? false : null;
        });
        views.add(view);
        return view;
    }

    /**
     * Runs the main looper until the view got its next answer (a call other than show/hideLoading), at most 45 s:
     * under a full parallel run a request and its Rx hops can take many seconds.
     */
    String awaitAnswer() throws InterruptedException {
        long end = System.currentTimeMillis() + 45_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            List<String> answers = new ArrayList<>();
            for (String c : calls) {
                if (!c.startsWith("showLoading") && !c.startsWith("hideLoading")) answers.add(c);
            }
            if (answers.size() > answered) return answers.get(answered++);
            if (System.currentTimeMillis() > end) return "no answer within 45 s: " + calls;
            Thread.sleep(20);
        }
    }

    Object arg(String method, int i) {
        return args.get(method)[i];
    }

    static String time(long offsetHours) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + offsetHours * 3600_000L));
    }

    /** Assigns a paper of a book to class 520131 from an hour ago for a week, as the confirm screen does; the new WorkID. */
    static String assign(AppCompatActivity activity, String book, String paper, String workType) throws InterruptedException {
        return assign(activity, book, "\"WorkType\":\"" + workType + "\",\"BookCode\":\"" + book + "\",\"QuestionCode\":\"" + paper + "\",\"QuestionVersion\":\"1\"");
    }

    /** The same with the fields of the work's one row (as ConformHomeworkActivity writes them). */
    static String assign(AppCompatActivity activity, String book, String fields) throws InterruptedException {
        ViewCalls v = new ViewCalls();
        HomeworkPresenter presenter = new HomeworkPresenter(activity);
        presenter.attachView(v.view(ClassListView.class));
        presenter.requestHomeworkResultPublic(TEACHER, DEVICE, book, "[{" + fields + "}]", "[\"" + CLASS + "\"]", time(-1), time(24 * 7));
        String answer = v.awaitAnswer();
        assertTrue(answer, answer.startsWith("showListMessage["));
        // the answer's data is the new work's share (URL-encoded ShareInfo JSON), whose page names the work
        HomeworkBean.ShareInfo share = JsonUtils.fromJson(TextFormatUtil.urlDecode((String) v.arg("showListMessage", 1)), HomeworkBean.ShareInfo.class);
        return Uri.parse(share.getPageUrl()).getQueryParameter("workid");
    }
}
