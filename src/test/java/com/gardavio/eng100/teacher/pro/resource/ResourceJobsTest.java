/*
 * Robolectric tests of the learning-resource screens against the test backend. The first test
 * opens ResourceActivity, waits for the two forum tabs and their lists, and clicks the audio row
 * of the second forum. It builds PlayerResourceActivity from that intent, with a media entry
 * registered for the audio's URL. It then checks the duration, the title, the read count the
 * backend keeps in sources.json, and that a paused position survives a NetEvent. The second test
 * stores a kept JSON response for F9 in preferences and drives ResourcePresenter through a view
 * that records the codes it is shown.
 */
package com.gardavio.eng100.teacher.pro.resource;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.gardavio.eng100.base.bean.eventbus.NetEvent;
import com.gardavio.eng100.teacher.R;
import com.gardavio.eng100.teacher.TestBackend;
import com.gardavio.eng100.teacher.bean.ResourceInfo;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.config.ApiUrls;
import app.config.PrefKeys;
import app.ui.presenter.ResourcePresenter;
import app.util.SharedPrefsUtils;
import app.util.TextFormatUtil;
import g.s.a.e.b.resource.ResourceFragment;
import g.s.a.e.b.resource.ResourceView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Learning resources: the forum tabs and lists come from the server, and an audio resource opens in the player and plays. */
@RunWith(RobolectricTestRunner.class)
public class ResourceJobsTest {

    @BeforeClass
    public static void backend() throws Exception {
        TestBackend.start();
    }

    /**
     * A five-second poll, shared by every wait in this class.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        TestBackend.waitFor(done, 5000);
    }

    /**
     * Finds a page's list by its fragment's ForumCode argument: the code without its first
     * character must equal page plus one, so page 1 matches a code such as "x2". It returns null
     * while the fragment or its arguments are missing, which the waits allow for.
     */
    static RecyclerView list(ResourceActivity activity, int page) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ResourceFragment && f.getArguments() != null
                    && String.valueOf(page + 1).equals(f.getArguments().getString("ForumCode").substring(1))) {
                return ((ResourceFragment) f).recyclerView;
            }
        }
        return null;
    }

    @Test
    public void listsShowTheServersForumsAndAnAudioResourcePlays() throws Exception {
        ResourceActivity activity = Robolectric.buildActivity(ResourceActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // The tab titles come from the server, so the count is polled until it reaches 2.
        waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("教学资源", tabs.getTabAt(0).getText().toString());
        assertEquals("听力素材", tabs.getTabAt(1).getText().toString());
        // the rows of the first forum (R1, R2) and the list's "no more" footer
        waitFor(() -> list(activity, 0) != null && list(activity, 0).getAdapter().getItemCount() == 3);
        // The wait checks list() for null before touching the adapter, since the fragment may not
        // exist yet.
        assertEquals(3, list(activity, 0).getAdapter().getItemCount());

        // the second forum holds the audio resource R3; tapping its row starts the player with the list
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        waitFor(() -> list(activity, 1) != null && list(activity, 1).getAdapter().getItemCount() == 2);
        RecyclerView audioList = list(activity, 1);
        // Measuring and laying out by hand gives the RecyclerView a 480 by 800 size so it binds
        // rows; unlaid, it would have no holder for position 0.
        audioList.measure(0, 0);
        audioList.layout(0, 0, 480, 800);
        audioList.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerResourceActivity.class.getName(), intent.getComponent().getClassName());
        // The player receives the whole list and a Position index; the clicked item is taken from
        // both and must be R3.
        ArrayList<ResourceInfo.TableBean> resources = intent.getParcelableArrayListExtra("ResourceInfoList");
        ResourceInfo.TableBean audio = resources.get(intent.getIntExtra("Position", -1));
        assertEquals("R3", audio.getSCode());

        // Registers a 90 000 ms track with no preparation delay under the exact URL the player
        // loads, built by ApiUrls.withBaseUrl from the resource's audio path, so the shadow player
        // knows its length.
        Uri uri = Uri.parse(ApiUrls.withBaseUrl(audio.getSAudio()));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                new ShadowMediaPlayer.MediaInfo(90_000, 0));
        PlayerResourceActivity player = Robolectric.buildActivity(PlayerResourceActivity.class, intent).setup().get();
        TextView end = player.findViewById(R.id.tvEndTime);
        // The end label must show 90 000 ms formatted by TextFormatUtil.formatMinSecShort.
        waitFor(() -> TextFormatUtil.formatMinSecShort(90_000).contentEquals(end.getText()));
        assertEquals(TextFormatUtil.formatMinSecShort(90_000), end.getText().toString());
        assertEquals(audio.getSTitle(), ((TextView) player.findViewById(R.id.toolbarTitle)).getText().toString());

        // opening it counted a read on the server
        waitFor(() -> readCount().contains("\"ReadCount\": \"21\"") || readCount().contains("\"ReadCount\":\"21\""));
        // Spaces are stripped so either JSON layout of the file matches; R3's count is expected to
        // reach 21.
        assertTrue(readCount().replace(" ", "").contains("\"SCode\":\"R3\"") && readCount().replace(" ", "").contains("\"ReadCount\":\"21\""));

        // paused mid-track, it keeps its place when the network comes back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        player.findViewById(R.id.btn_audio_play).performClick();
        int position = player.progressBar.getProgress();
        assertTrue(position > 0);
        // A NetEvent(true) on EventBus stands for the network coming back; the progress must still
        // equal the paused value.
        EventBus.getDefault().post(new NetEvent(true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(position, player.progressBar.getProgress());
        player.finish();
    }

    /** A forum's list kept from an earlier visit shows when the forum is opened again, while the server is asked anew. */
    @Test
    public void aForumsKeptListShowsWhenItIsOpenedAgain() throws Exception {
        // The preferences file ENG100_CACHE_DIR gets, under key F9, a server-shaped response
        // holding only R9; R9 appears nowhere else in the test, so seeing it means the kept copy
        // was shown.
        SharedPrefsUtils.putStringPreference(PrefKeys.ENG100_CACHE_DIR, "F9",
                "{\"Code\": \"0000\", \"Msg\": \"成功\", \"Data\": {\"Table\": [{\"SCode\": \"R9\", \"STitle\": \"Kept\"}]}}");
        ResourceActivity activity = Robolectric.buildActivity(ResourceActivity.class).setup().get();
        List<String> shown = new ArrayList<>();
        ResourcePresenter presenter = new ResourcePresenter(activity);
        // The view records only the codes passed to showResources and ignores the other callbacks,
        // so the fresh request's outcome cannot fail the test.
        presenter.attachView(new ResourceView<ResourceInfo.TableBean>() {
            public void showEmpty(int type) {}
            public void showResources(int type, List<ResourceInfo.TableBean> list) { for (ResourceInfo.TableBean b : list) shown.add(b.getSCode()); }
            public void showLoadError(int type, String msg) {}
            public void showNoNetwork(int type) {}
            public void showLoading() {}
            public void hideLoading() {}
            public void showRetryView() {}
        });

        // Loads type 0 for forum F9, the same key the preference was stored under.
        presenter.loadResources(0, "F9", "", "dev");
        waitFor(() -> shown.contains("R9"));
        assertTrue(shown.toString(), shown.contains("R9"));
        activity.finish();
    }

    /**
     * Reads the backend's sources.json; any failure to read gives an empty string, so a poll on it
     * simply keeps waiting.
     */
    static String readCount() {
        try {
            return new String(Files.readAllBytes(TestBackend.dataDir().toPath().resolve("sources.json")), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
