package app.game.presenter;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.game.bean.StageInfo;
import com.gardavio.eng100.teacher.TestBackend;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.game.listener.StageView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The stage map asks for the user's stages of a grade and gets them as StageInfo rows. */
@RunWith(RobolectricTestRunner.class)
public class StagePresenterTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.start();
    }

    @Test
    public void stagesOfAGradeReachTheView() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<StageInfo> shown = new ArrayList<>();
        List<String> toasts = new ArrayList<>();
        StagePresenter presenter = new StagePresenter(activity);
        StageView view = new StageView() {
            public void showStages(List<StageInfo> newStages) { shown.addAll(newStages); }
            public void showStageStatus(int stageCode, String msg) { }
            public void showToast(String msg) { toasts.add(msg); }
            public void showLoading() { }
            public void hideLoading() { }
            public void showRetryView() { toasts.add("retry"); }
        };
        presenter.attachView(view);
        presenter.requestStages("S0001", "G1", 2, "dev");
        for (int i = 0; i < 500 && shown.isEmpty() && toasts.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(view, presenter.getView());
        assertEquals(toasts.toString(), 2, shown.size());
        assertEquals(0, shown.get(0).getStatus());
    }
}
