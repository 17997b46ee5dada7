package app.util;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Audio file helpers: the length of a recording and copying a stream into a file.
 */
public class AudioUtils {

    /**
     * Length of the audio at path in milliseconds, or -1 when there is no such file or it can't
     * be read.
     */
    public static long getAudioDuration(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return -1;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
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
