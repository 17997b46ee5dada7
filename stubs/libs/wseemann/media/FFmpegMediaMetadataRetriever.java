// Stand-in for FFmpegMediaMetadataRetriever (wseemann.media): hands on to android.media.MediaMetadataRetriever.
package wseemann.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

public class FFmpegMediaMetadataRetriever {

    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    /** A local path, or an http(s) URL. */
    public void setDataSource(String path) throws IllegalArgumentException {
        // Android's retriever takes network sources through the header-map overload, so http(s)
        // paths go there, while FFmpeg's accepts them through this single-argument call.
        if (path != null && (path.startsWith("http://") || path.startsWith("https://"))) {
            retriever.setDataSource(path, new HashMap<String, String>());
        } else {
            retriever.setDataSource(path);
        }
    }

    /** option as in MediaMetadataRetriever (OPTION_CLOSEST_SYNC = 2, ...). */
    public Bitmap getFrameAtTime(long timeUs, int option) {
        return retriever.getFrameAtTime(timeUs, option);
    }

    public void release() {
        try {
            retriever.release();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
