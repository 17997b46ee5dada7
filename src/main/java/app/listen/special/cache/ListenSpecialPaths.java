/*
 * Holds the on-disk layout for listen-special data under a private app directory. The layout is
 * built once when the class loads, so AppUtils must already have an application context at first
 * use. buildDownloadPath gives each user their own category folders, and isFileCached checks an
 * unzipped unit folder inside one.
 */
package app.listen.special.cache;

import android.content.Context;

import app.util.AppUtils;

import java.io.File;

public class ListenSpecialPaths {
    // 根缓存目录
    public static String specialRootDir = AppUtils.getAppContext().getDir("listen_special", Context.MODE_PRIVATE).getPath();

    // 单元资源下载基础目录
    public static String downloadRootDir = specialRootDir.concat("/download");

    // 单元文件夹内文件名称
    public static String sectionTextFile = "Section.txt";
    public static String sectionMp3File = "Section.mp3";
    public static String topicTextFile = "Topic.txt";
    public static String topicMp3File = "Topic.mp3";

    // 分享文件基础目录
    public static String shareDirName = "listen_special_share";

    // 作答进度基础目录
    public static String answerProgressDirName = "listen_answer_progress";
    public static String answerTextDirName = "listen_answer_text";

    // 构建下载单元的存放目录
    public static String buildDownloadPath(String ucode, String cateCode) {
        // Example: ucode "u1" and cateCode "c2" give <root>/u1/download/c2; downloadRootDir, by
        // contrast, has no user segment.
        String separator = File.separator;
        return specialRootDir.concat(separator)
                .concat(ucode)
                .concat(separator)
                .concat("download")
                .concat(separator)
                .concat(cateCode);
    }

    /**
     *
     * @param unzipPath 完成后文件夹路径
     * @return 压缩包是否已下载过
     */
    public static boolean isFileCached(String ucode, String cateCode, String unzipPath) {
        String path = buildDownloadPath(ucode, cateCode)
                .concat(File.separator)
                .concat(unzipPath);

        File file = new File(path);
        // File.lastModified gives 0 for a missing path; the path and that time go to
        // AppUtils.isLastModifiedSame, whose answer is returned unchanged.
        long cacheTime = file.lastModified();
        return AppUtils.isLastModifiedSame(path, cacheTime);
    }
}
