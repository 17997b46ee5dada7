package app.util;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import app.config.ApiUrls;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Audio file helpers: the length of a recording and copying a stream into a file.
 */
public class AudioUtils {

    /**
     * Length of the audio at path (a file, or an http(s) URL as the review pages pass) in milliseconds, or -1 when
     * there is no such file or it can't be read.
     */
    public static long getAudioDuration(String path) {
        boolean url = !TextUtils.isEmpty(path) && ApiUrls.isAbsoluteUrl(path);
        if (TextUtils.isEmpty(path) || !url && !new File(path).exists()) {
            return -1;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (url) retriever.setDataSource(path, new HashMap<>());
            else retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? -1 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return -1;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Writes everything from input into the file at path (replacing it) and closes input. */
    public static void copyStreamToFile(InputStream input, String path) throws IOException {
        try (InputStream in = input; OutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
