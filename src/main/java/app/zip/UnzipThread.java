/*
 * Extracts every entry of one zip archive into a target directory on its own thread and reports
 * start, per-entry progress, finish or error to a ZipTaskListener on the UI thread. run() sends
 * the start notice. unzipAll then walks the entries in archive order: it resolves and
 * bounds-checks each path, copies the file bytes, and updates the one shared ZipTaskInfo before
 * each progress notice. Any IOException stops the walk and is reported as a ZipException instead
 * of a finish, including an entry that leads outside the target directory.
 */
package app.zip;

import android.os.Build;

import com.lzy.okgo.utils.HttpUtils;
import com.gardavio.eng100.base.utils.zip.ZipException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnzipThread extends Thread {
    private static final int BUFFER_SIZE = 4096;
    private final String zipPath;
    private final String targetDir;
    private final ZipTaskInfo progress;
    private final ZipTaskListener listener;
    /**
     * When false, entry paths are flattened to their last name segment and directory entries are
     * not created.
     */
    private boolean overwrite = true;
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public UnzipThread(String zipPath, String targetDir, boolean overwrite,
                       ZipTaskListener listener) {
        this.zipPath = zipPath;
        this.targetDir = targetDir;
        // One instance serves the whole task; every notification passes this same object.
        this.progress = new ZipTaskInfo();
        progress.targetDir = targetDir;
        this.overwrite = overwrite;
        this.listener = listener;
    }

    /**
     * With overwrite false, "docs/a.txt" keeps "/a.txt", because substring starts at the
     * separator. The result is targetDir + "//a.txt", which File treats as targetDir/a.txt.
     * Same-named files from different folders then resolve to one path.
     */
    private String resolvePath(final String path) {
        String formatPath = path;
        if (!overwrite) {
            if (formatPath.contains(File.separator)) {
                int index = formatPath.lastIndexOf(File.separator);
                formatPath = formatPath.substring(index, formatPath.length());
            }
        }
        return targetDir.concat(File.separator).concat(formatPath);
    }

    /**
     * Compares canonical paths, so ".." and symlinks are resolved first. With targetDir
     * "/data/out", the entry "../x" becomes "/data/x", which does not start with "/data/out/" and
     * throws. The second test accepts the target directory itself.
     */
    private void ensureInsideTargetDir(String path) throws IOException {
        String base = new File(targetDir.concat(File.separator)).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        String target = new File(path).getCanonicalPath();
        if (!target.startsWith(base) && !(target + File.separator).equals(base)) {
            throw new IOException("Entry is outside of the target dir: " + path);
        }
    }

    /**
     * Each notify method sets status on the worker thread and then posts the listener call. The
     * listener is null-checked only when the posted runnable runs.
     */
    private void notifyError(ZipTaskInfo taskInfo, ZipException e) {
        taskInfo.status = ZipTaskInfo.STATUS_ERROR;
        HttpUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(taskInfo, e);
                }
            }
        });
    }

    private void notifyFinish(ZipTaskInfo taskInfo) {
        taskInfo.status = ZipTaskInfo.STATUS_FINISH;
        taskInfo.progress = 1.0f;
        HttpUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFinish(taskInfo);
                }
            }
        });
    }

    private void notifyStart(ZipTaskInfo taskInfo) {
        taskInfo.progress = 0.0f;
        taskInfo.status = ZipTaskInfo.STATUS_START;
        HttpUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart(taskInfo);
                }
            }
        });
    }

    /**
     * The listener gets the shared instance, so by the time it runs on the UI thread the fields
     * can already hold a later entry's values.
     */
    private void notifyProgress(ZipTaskInfo taskInfo) {
        taskInfo.status = ZipTaskInfo.STATUS_PROGRESS;
        HttpUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onProgress(taskInfo);
                }
            }
        });
    }

    private void unzipAll() throws IOException {
        File objFileDir = new File(targetDir);
        if (!objFileDir.exists()) {
            objFileDir.mkdirs();
        }

        ZipFile zipFile;
        // ZipFile(String, Charset) is available only from API 24, so GBK entry names are decoded
        // only there; older devices use the default UTF-8 decoding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Charset charset = Charset.forName("GBK");
            zipFile = new ZipFile(zipPath, charset);
        } else {
            zipFile = new ZipFile(zipPath);
        }

        try {
        int zipEntrySize = zipFile.size();
        Enumeration<? extends ZipEntry> entryEnumeration = zipFile.entries();

        int count = 0;

        while (entryEnumeration.hasMoreElements()) {
            ZipEntry element = entryEnumeration.nextElement();
            String name = element.getName();
            String path = resolvePath(name);
            // The check runs before any directory or file is created for the entry.
            ensureInsideTargetDir(path);
            if (!element.isDirectory()) {
                // Parents are made here because a file entry can appear before its directory
                // entry, or without one.
                File parentDir = new File(path).getParentFile();
                if (parentDir != null && !parentDir.exists()) {
                    parentDir.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(path);
                BufferedOutputStream bos = new BufferedOutputStream(fos);

                InputStream inputStream = zipFile.getInputStream(element);
                BufferedInputStream inputStreamBuffer = new BufferedInputStream(inputStream);

                byte[] scratchBuffer = new byte[BUFFER_SIZE];
                int size;
                while ((size = inputStreamBuffer.read(scratchBuffer)) != -1) {
                    bos.write(scratchBuffer, 0, size);
                }
                bos.flush();
                bos.close();
                inputStreamBuffer.close();
            } else {
                if (overwrite) {
                    File dirFile = new File(path);
                    if (!dirFile.exists()) {
                        dirFile.mkdirs();
                    }
                }
            }
            // With 4 entries the progress values are 0.25, 0.5, 0.75 and 1.0. An empty archive
            // never enters the loop, so no division by zero happens and it goes straight to
            // finish.
            progress.progress = (++count) * 1.0f / zipEntrySize;
            progress.entryName = name;
            notifyProgress(progress);
        }
        } finally {
            // The archive is closed even when an entry fails; notifyFinish is reached only after
            // every entry succeeded.
            zipFile.close();
        }

        notifyFinish(progress);
    }

    @Override
    public void run() {
        try {
            lock.writeLock().lock();
            notifyStart(progress);
            unzipAll();
        } catch (IOException e) {
            e.printStackTrace();
            // Only the message is carried into the ZipException; the stack trace is only printed.
            ZipException exception = new ZipException(e.getMessage());
            notifyError(progress, exception);
        } finally {
            lock.writeLock().unlock();
        }
    }
}
