/*
 * Writes one zip entry into a directory as a Runnable, so ZipUtils can extract entries on separate
 * threads. The entry's stream is opened in the constructor on the caller's thread. run() copies it
 * and closes it whether or not the copy succeeds; failures are only printed, not reported.
 */
package app.zip;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipEntryExtractor implements Runnable {

    public static final int BUFFER_SIZE = 4096;

    private ZipEntry entry;
    private BufferedInputStream input;
    private String targetDir;
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public ZipEntryExtractor(ZipFile zipFile, ZipEntry zipEntry,
                             String targetDir) throws IOException {
        entry = zipEntry;
        this.targetDir = targetDir;
        // extractEntry reads from this stream, not from its entry argument; that argument only
        // supplies the name and the directory flag.
        input = new BufferedInputStream(zipFile.getInputStream(zipEntry));
    }

    /**
     * 提取Entry
     *
     * @param entry     ZipEntry对象
     * @param outputDir 解压路径
     * @throws IOException
     */
    public void extractEntry(ZipEntry entry, String outputDir) throws IOException {
        // Directories are made with their parents, but a file's folder is not created here. It
        // must already exist, or FileOutputStream throws and run() just prints the error.
        byte[] buffer = new byte[BUFFER_SIZE];
        String name = entry.getName();
        String filePath = outputDir + File.separator + name;
        ensureInsideDir(outputDir, filePath);
        if (entry.isDirectory()) {
            new File(filePath).mkdirs();
        } else {
            FileOutputStream fos = new FileOutputStream(filePath);
            BufferedOutputStream output = new BufferedOutputStream(fos,
                    BUFFER_SIZE);
            int readLen = 0;
            while ((readLen = input.read(buffer, 0, BUFFER_SIZE)) != -1) {
                output.write(buffer, 0, readLen);
            }
            output.flush();
            output.close();
        }
    }

    /**
     * Canonical prefix check: with baseDir "/out", the entry name "../a" resolves to "/a" and
     * throws before anything is written.
     */
    private static void ensureInsideDir(String baseDir, String path) throws IOException {
        String base = new File(baseDir + File.separator).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        String target = new File(path).getCanonicalPath();
        if (!target.startsWith(base) && !(target + File.separator).equals(base)) {
            throw new IOException("Entry is outside of the target dir: " + path);
        }
    }

    @Override
    public void run() {
        try {
            lock.writeLock().lock();
            extractEntry(entry, targetDir);
        } catch (IOException e) {
            try {
                input.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                lock.writeLock().unlock();
            }
        }
    }
}
