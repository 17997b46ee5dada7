package app.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes whole text files.
 */
public class FileUtils2 {

    private static byte[] readBytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    public static String readBytesAsStringWithCharset(String path, String charset) throws IOException {
        return new String(readBytes(new FileInputStream(path)), Charset.forName(charset));
    }

    public static String readBytesAsString(String path) throws IOException {
        return readBytesAsStringWithCharset(path, "UTF-8");
    }

    public static String readGbkFile(String path) throws IOException {
        return readBytesAsStringWithCharset(path, "GBK");
    }

    public static String readAssetFile(Context context, String name) {
        try {
            return new String(readBytes(context.getAssets().open(name)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static void write(String path, String content, Charset charset) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists())
            parent.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(String.valueOf(content).getBytes(charset));
        }
    }

    public static void writeFile(String path, String content) throws IOException {
        write(path, content, StandardCharsets.UTF_8);
    }

    public static void writeGbkFile(String path, String content) {
        try {
            write(path, content, Charset.forName("GBK"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void copyFile(String source, String target) throws IOException {
        FileUtils.copyFile(new File(source), new File(target));
    }

    /** Size in bytes that the server reports for a URL (HEAD request). */
    public static long getRemoteFileLength(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("HEAD");
            return connection.getContentLengthLong();
        } finally {
            connection.disconnect();
        }
    }
}
