package com.gardavio.eng100.ixritix.pro.sample;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.ixritix.R;
import com.gardavio.eng100.ixritix.bean.BookInfo;
import com.gardavio.eng100.ixritix.pro.book.BookListActivity;
import com.gardavio.eng100.ixritix.pro.question.QuestionV1Activity;
import com.sun.net.httpserver.HttpServer;
import com.gardavio.eng100.base.app.App;
import com.gardavio.eng100.teacher.TestBackend;
import com.gardavio.eng100.teacher.pro.main.view.MainActivity;
import android.widget.TextView;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.config.ApiUrls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A book opened from the book list shows its papers, asked for by book code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class SampleTestActivityTest {

    /** The home tile 高考真题 lists the free sample papers (book type 1) the server keeps, as their own rows. */
    @Test
    public void freeSamplesOpenFromTheHomeTile() throws Exception {
        TestBackend.start();
        TestBackend.signIn("T0001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        TestBackend.waitFor(() -> main.findViewById(com.gardavio.eng100.teacher.R.id.rlZT) != null, 10_000);
        main.findViewById(com.gardavio.eng100.teacher.R.id.rlZT).performClick();
        Intent tile = shadowOf(main).getNextStartedActivity();
        assertEquals(SampleTestActivity.class.getName(), tile.getComponent().getClassName());
        SampleTestActivity samples = Robolectric.buildActivity(SampleTestActivity.class, tile).setup().visible().get();
        RecyclerView list = samples.findViewById(R.id.sample_list_view);
        TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2 && list.getChildCount() > 0, 10_000);
        assertEquals("2024 全国卷 听力第一节", ((TextView) list.getChildAt(0).findViewById(R.id.tv_sample_title)).getText().toString());
        list.scrollToPosition(1);
        TestBackend.waitFor(() -> list.findViewHolderForAdapterPosition(1) != null, 5000);
        TextView second = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_sample_title);
        assertEquals("2024 全国卷 听力第二节", second.getText().toString());
    }


    /** A version-1 paper of a book, downloaded from the book's list, opens for practice and plays its topic's audio. */
    @Test
    public void downloadedPaperPracticePlaysItsAudio() throws Exception {
        TestBackend.start();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // as on a device, a call in a state the player can't take goes to the error state
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        TestBackend.signIn("T0001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        TestBackend.waitFor(() -> main.findViewById(com.gardavio.eng100.teacher.R.id.rlST) != null, 10_000);
        main.findViewById(com.gardavio.eng100.teacher.R.id.rlST).performClick();
        BookListActivity books = Robolectric.buildActivity(BookListActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        RecyclerView bookList = books.findViewById(R.id.book_list_view);
        TestBackend.waitFor(() -> bookList.findViewHolderForAdapterPosition(0) != null, 10_000);
        bookList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.consContainer).performClick();
        SampleTestActivity samples = Robolectric.buildActivity(SampleTestActivity.class, shadowOf(books).getNextStartedActivity()).setup().visible().get();
        RecyclerView list = samples.findViewById(R.id.sample_list_view);
        TestBackend.waitFor(() -> list.findViewHolderForAdapterPosition(1) != null, 10_000);
        assertEquals("Unit 1 短对话理解", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_sample_title)).getText().toString());
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvPractice).performClick();
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnActionLeft) != null, 5000);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnActionLeft).performClick();   // download off Wi-Fi
        TestBackend.waitFor(() -> shadowOf(samples).peekNextStartedActivity() != null, 20_000);
        Intent practice = shadowOf(samples).getNextStartedActivity();
        assertEquals(QuestionV1Activity.class.getName(), practice.getComponent().getClassName());
        QuestionV1Activity question = Robolectric.buildActivity(QuestionV1Activity.class, practice).setup().visible().get();
        TestBackend.waitFor(() -> question.findViewById(R.id.topic_pager) != null && ((androidx.viewpager2.widget.ViewPager2) question.findViewById(R.id.topic_pager)).getAdapter() != null, 10_000);
        question.findViewById(R.id.imageButton).performClick();
        Field player = QuestionV1Activity.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        TestBackend.waitFor(() -> {
            try {
                return ((com.pili.pldroid.player.PLMediaPlayer) player.get(question)).isPlaying();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }, 10_000);
        assertTrue(((com.pili.pldroid.player.PLMediaPlayer) player.get(question)).isPlaying());

        // opened again, the downloaded paper (the book's and the paper's hash kept with the download) asks for no new download
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvPractice).performClick();
        TestBackend.waitFor(() -> shadowOf(samples).peekNextStartedActivity() != null, 10_000);
        assertEquals(QuestionV1Activity.class.getName(), shadowOf(samples).getNextStartedActivity().getComponent().getClassName());
    }
    @Test
    public void papersOfTheBookAreListed() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        List<String> forms = new ArrayList<>();
        server.createContext("/QuestionPaper/GetData/", exchange -> {
            forms.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = ("{\"Code\":\"0000\",\"IsPay\":\"0\",\"Data\":{\"Table\":[{\"QCode\":\"Q1\",\"TitleText\":\"模拟卷一\","
                    + "\"BookCode\":\"B1\",\"Version\":\"1\",\"IsCharge\":\"0\"},{\"QCode\":\"Q2\",\"TitleText\":\"模拟卷二\","
                    + "\"BookCode\":\"B1\",\"Version\":\"1\",\"IsCharge\":\"1\"}]}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        Field base = ApiUrls.class.getDeclaredField("BASE_URL");
        base.setAccessible(true);
        Object backend = base.get(null);
        try {
            base.set(null, "http://127.0.0.1:" + server.getAddress().getPort());
            BookInfo.TableBean book = new BookInfo.TableBean();
            book.setBookCode("B1");
            book.setBookName("听力模拟");
            book.setBookType("2");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SampleTestActivity.class);
            intent.putExtra("BookInfo", book);
            intent.putExtra("BookCode", "B1");
            intent.putExtra("BookTitle", "听力模拟");
            intent.putExtra("Page", 5);
            SampleTestActivity activity = Robolectric.buildActivity(SampleTestActivity.class, intent).setup().get();
            RecyclerView list = activity.findViewById(R.id.sample_list_view);
            for (int i = 0; i < 500 && (list.getAdapter() == null || list.getAdapter().getItemCount() < 2); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue(forms.toString(), !forms.isEmpty() && forms.get(0).contains("bookcode=B1"));
            assertTrue(String.valueOf(list.getAdapter()), list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        } finally {
            base.set(null, backend);
            server.stop(0);
        }
    }
}
