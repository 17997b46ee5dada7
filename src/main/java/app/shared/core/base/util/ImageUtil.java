/*
 * Checks whether a path decodes as an image and re-encodes an image file as JPEG.
 */
package app.shared.core.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;

/**
 * Image checks and JPEG compression for the head photo files.
 */
public class ImageUtil {

    public static boolean isImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded, so no pixel memory is used. A missing or undecodable file
        // leaves the sizes non-positive and gives false.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    public static void compressImage(String source, String target) {
        Bitmap bitmap = BitmapFactory.decodeFile(source);
        if (bitmap == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(target)) {
            // Quality 80 of 100. Any existing target file is overwritten.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
