/*
 * Robolectric tests of the word audio pack. The first test places US and EN files for "apple" in
 * the backend's word-audio folders, fakes a Wi-Fi connection and taps download. It builds the
 * started DownloadAudioService by hand and waits for the stored pack version. It then compares the
 * unpacked files byte for byte and reopens the screen to see the downloaded state and size. The
 * second test writes a zip under the pack's zip name and calls the presenter's unzipFile with the
 * original name, expecting the entry to be unpacked.
 */
package com.gardavio.eng100.word.pro;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.gardavio.eng100.teacher.TestBackend;
import com.gardavio.eng100.word.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import app.download.service.AudioDownloadPresenter;
import app.util.CacheUtils;
import app.util.SharedPrefsUtils;
import app.word.constant.PrefKeys;
import app.word.constant.WordPaths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The word audio pack: the download screen starts the service, which fetches the server's pack and unpacks it where the word screens play it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadAudioActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        TestBackend.start();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        TestBackend.waitFor(done, 10000);
    }

    @Test
    public void audioPackIsUnpackedWhereTheWordScreensPlayIt() throws Exception {
        // the sound files the server keeps for the word "apple" (D_Word.UsAudioFile / EnAudioFile): one silent MPEG audio frame each
        byte[] us = new byte[417];
        // The two arrays differ only in their third byte, so the comparisons below show each
        // accent's file landed in its own place, not the other's.
        us[0] = (byte) 0xFF; us[1] = (byte) 0xFB; us[2] = (byte) 0x90; us[3] = (byte) 0xC4;
        byte[] en = us.clone();
        en[2] = (byte) 0x92;
        // The files go under files/word-audio in the backend's data dir, one folder per accent.
        File kept = new File(TestBackend.dataDir(), "files/word-audio");
        new File(kept, "US").mkdirs();
        new File(kept, "EN").mkdirs();
        Files.write(new File(kept, "US/apple.mp3").toPath(), us);
        Files.write(new File(kept, "EN/apple.mp3").toPath(), en);
        // A connected Wi-Fi network is set so the screen and service find the device online.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        DownloadAudioActivity activity = Robolectric.buildActivity(DownloadAudioActivity.class).setup().get();
        TextView button = activity.findViewById(R.id.btnDownloadAudio);
        // The button offering the download shows that the screen has checked the pack's state.
        waitFor(() -> "下载离线语音包".contentEquals(button.getText()));
        button.performClick();
        Intent[] started = new Intent[1];
        // Robolectric records started services without running them, so the test polls for the
        // recorded intent, then creates the service and calls startCommand itself.
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        assertNotNull(started[0]);
        Robolectric.buildService(DownloadAudioService.class, started[0]).create().startCommand(0, 1);

        // The stored pack version becoming "1.0" is the sign that fetching and unpacking finished.
        waitFor(() -> "1.0".equals(SharedPrefsUtils.getStringPreference(PrefKeys.sharedName, PrefKeys.audioFileVersionKey)));
        assertEquals("1.0", SharedPrefsUtils.getStringPreference(PrefKeys.sharedName, PrefKeys.audioFileVersionKey));
        // Path type 1 must hold the US file and type 0 the EN file.
        assertArrayEquals(us, Files.readAllBytes(new File(WordPaths.getAudioPath(1, "apple.mp3")).toPath()));
        assertArrayEquals(en, Files.readAllBytes(new File(WordPaths.getAudioPath(0, "apple.mp3")).toPath()));

        // opened again, the screen shows the pack as downloaded, with the size the server gave
        DownloadAudioActivity again = Robolectric.buildActivity(DownloadAudioActivity.class).setup().get();
        TextView size = again.findViewById(R.id.tvAudioSize);
        waitFor(() -> "已下载".contentEquals(((TextView) again.findViewById(R.id.btnDownloadAudio)).getText()));
        assertEquals("已下载", ((TextView) again.findViewById(R.id.btnDownloadAudio)).getText().toString());
        // The size label is "语音包大小" plus CacheUtils.formatSize of the length of word-audio-1.0.zip
        // in the backend's data dir.
        assertEquals("语音包大小" + CacheUtils.formatSize(new File(TestBackend.dataDir(), "files/word-audio-1.0.zip").length()), size.getText().toString());
    }

    /** Unpacking asked for again (a toggle while the stored task still reads finished) after the pack was already
     *  renamed to its zip name: the zip is unpacked. */
    @Test
    public void packAlreadyRenamedToItsZipNameIsUnpacked() throws Exception {
        // Four bytes are enough, since the test only checks that the entry comes out unchanged.
        byte[] sound = {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, (byte) 0xC4};
        // The zip name is the pack name with ".wh" replaced by ".zip"; the parent directory is
        // made first so the write works on a fresh temp path.
        File zip = new File(WordPaths.tempPath, WordPaths.audioPackName.replace(".wh", ".zip"));
        zip.getParentFile().mkdirs();
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip))) {
            out.putNextEntry(new java.util.zip.ZipEntry("US/pear.mp3"));
            out.write(sound);
        }
        DownloadAudioService service = Robolectric.buildService(DownloadAudioService.class).create().get();

        ((AudioDownloadPresenter) service.getPresenter()).unzipFile(new File(WordPaths.tempPath, WordPaths.audioPackName), null);

        File unpacked = new File(WordPaths.getAudioPath(1, "pear.mp3"));
        // The entry US/pear.mp3 must land at path type 1, the US place, and the file is polled for
        // in case unpacking finishes later.
        waitFor(unpacked::exists);
        assertArrayEquals(sound, Files.readAllBytes(unpacked.toPath()));
    }
}
