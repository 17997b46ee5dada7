/*
 * Static zip helpers for building archives from files or folders, listing entry names, renaming a
 * file to .zip, and extracting archives. unzipFile first makes the folders for directory entries
 * on the calling thread. It then starts one ZipEntryExtractor thread per entry and returns without
 * waiting, so the files may not exist yet when it returns. Archive creation recurses through
 * addToZip and copies each file with a 4096-byte buffer.
 */
package app.zip;

import app.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * <pre>
 *     desc   : 解压zip压缩包
 * </pre>
 */
public class ZipUtils {

    /**
     * Splits filePath into parent and name, so a file or folder is stored under its own name
     * without its parent path.
     */
    public static String zipFile(String filePath, String zipName) throws Exception {
        ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(zipName));
        File file = new File(filePath);
        ZipUtils.addToZip(file.getParent() + File.separator, file.getName(), zipOutputStream);
        zipOutputStream.finish();
        zipOutputStream.close();
        return zipName;
    }

    /**
     * Recursion uses the full path only to find files. For "/sdcard/a" holding "b.txt", the call
     * with "/sdcard/a/" and "b.txt" stores the entry as just "b.txt", so nested files keep their
     * bare names.
     */
    private static void addToZip(String absolutePath, String fileName, ZipOutputStream zipOutputStream) throws Exception {
        if (zipOutputStream == null) {
            return;
        }
        File file = new File(absolutePath + fileName);
        if (file.isFile()) {
            ZipEntry zipEntry = new ZipEntry(fileName);
            FileInputStream inputStream = new FileInputStream(file);
            zipOutputStream.putNextEntry(zipEntry);
            int len;
            byte[] buffer = new byte[4096];
            while ((len = inputStream.read(buffer)) != -1) {
                zipOutputStream.write(buffer, 0, len);
            }
            inputStream.close();
            zipOutputStream.closeEntry();
        } else {
            String fileList[] = file.list();
            //如果没有子文件，则添加进去即可
            if (fileList.length <= 0) {
                // An empty folder gets an entry ending in a separator, which marks it as a
                // directory inside the archive.
                ZipEntry zipEntry = new ZipEntry(fileName + File.separator);
                zipOutputStream.putNextEntry(zipEntry);
                zipOutputStream.closeEntry();
            }
            //如果有子文件，遍历子文件
            for (int i = 0; i < fileList.length; i++) {
                ZipUtils.addToZip(absolutePath + fileName + "/", fileList[i], zipOutputStream);
            }

        }
    }

    /**
     * Lists names of file entries only and skips directories. Each name is returned as the
     * stream decoded it.
     */
    public static List<String> listZipEntries(String filePath) throws Exception {
        List<String> entries = new ArrayList<>();
        BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(filePath));
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        ZipEntry entry;
        String name;
        while ((entry = zipInputStream.getNextEntry()) != null) {
            if (entry.isDirectory()) {
                continue;
            }
            name = entry.getName();
            entries.add(name);
        }
        zipInputStream.closeEntry();
        zipInputStream.close();
        return entries;
    }

    /**
     * 重命名压缩包
     *
     * @param sourceFile 源文件
     * @param zipName    压缩包名称
     * @return 压缩包
     */
    public static File resolveZipFile(File sourceFile, String zipName) {
        // For "/x/tmp1" and "book" the result is "/x/book.zip". A null source, or a rename that
        // returns null, gives back the source unchanged.
        File zipFile = sourceFile;
        if (sourceFile != null) {
            File file = FileUtils.renameFile(sourceFile.getParent(),
                    sourceFile.getName(), zipName + ".zip");
            if (file != null) {
                zipFile = file;
            }
        }
        return zipFile;
    }

    /**
     * 解压缩一个文件夹中的所有zip文件
     */
    public static void unzipDirectory(String dirPath, String objFileDir)
            throws IOException {
        // Only names ending in lowercase ".zip" are picked, and every archive is extracted into
        // the same objFileDir.
        File home = new File(dirPath);

        File[] flist = home.listFiles();

        for (int i = 0; i < flist.length; i++) {

            if (flist[i].getName().endsWith(".zip")) {
                unzipFile(dirPath + File.separator + flist[i].getName(),
                        objFileDir);
            }
        }
    }

    /**
     * 解压缩zip包
     *
     * @param zipFileString 将要解压缩的文件路径，包括文件名
     * @param objFileDir    解压缩到目标文件夹
     */
    public static void unzipFile(String zipFileString, String objFileDir)
            throws IOException {

        List<ZipEntry> entryList = new ArrayList<>();

        File objFileDirectory = new File(objFileDir);
        if (!objFileDirectory.exists()) {
            objFileDirectory.mkdirs();
        }

        ZipFile zipFile = new ZipFile(zipFileString);

        Enumeration<?> entryEnumeration = zipFile.entries();

        while (entryEnumeration.hasMoreElements()) {
            ZipEntry element = (ZipEntry) entryEnumeration.nextElement();

            if (element.isDirectory()) {
                // 目录条目：先创建对应的文件夹
                String zipDirPath = element.getName().substring(0,
                        element.getName().length() - 1);
                String toCreateFilePath = objFileDir + File.separator
                        + zipDirPath;
                ensureInsideDir(objFileDir, toCreateFilePath);
                File toCreateFileDir = new File(toCreateFilePath);
                if (!toCreateFileDir.exists()) {
                    toCreateFileDir.mkdir();
                }
            }

            // Directory entries are queued too; their extractor calls mkdirs again, which leaves
            // existing folders as they are.
            entryList.add(element);
        }

        startExtraction(zipFile, entryList, objFileDir);
    }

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

    /**
     * 开始解压缩过程
     */
    private static void startExtraction(ZipFile zipFile,
                                        List<ZipEntry> entryList, String objFileDir) throws IOException {
        Iterator<ZipEntry> iter = entryList.iterator();

        while (iter.hasNext()) {
            ZipEntry zipElement = iter.next();

            ZipEntryExtractor zipEntryExtractor = new ZipEntryExtractor(
                    zipFile, zipElement, objFileDir);
            // One thread per entry, all reading from the same ZipFile. The threads are never
            // joined, so this method returns while extraction may still be running.
            Thread extractor = new Thread(zipEntryExtractor);
            extractor.start();
        }

    }

    /**
     * Adds each given file or folder at the top level of one archive, following the same naming
     * rules as zipFile.
     */
    public static String zipFiles(File[] files, String filePath) throws Exception {
        ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(filePath));
        for (File file : files) {
            ZipUtils.addToZip(file.getParent() + File.separator, file.getName(), zipOutputStream);
        }
        zipOutputStream.finish();
        zipOutputStream.close();
        return filePath;
    }
}
