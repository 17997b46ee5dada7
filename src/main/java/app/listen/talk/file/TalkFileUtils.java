/*
 * Builds local paths for downloaded listening files by joining a fixed base directory, a
 * subdirectory chosen by item type and a file name.
 */
package app.listen.talk.file;

import app.config.AppDirectories;
import app.branovia.config.BranoViaConfig;
import app.util.AppUtils;

import java.io.File;

/**听说文件路径。
 */
public class TalkFileUtils {

    //获取下载根目录。
    public static String getRootDir(String type) {
        // The base and type directory are joined with no separator between them.
        return AppDirectories.LISTEN_DIR_PATH.concat(getTypeDir(type));
    }
    //获取指定文件路径。
    public static String getFilePath(String type, String fileName) {
        return getRootDir(type).concat(File.separator).concat(fileName);
    }
    //获取科目下对应的路径。
    public static String getTypeDir(String itemType) {
        String subDir = BranoViaConfig.bookDir;
        // The type codes "1" to "4" map to the part A, B, C and test directories; any other code
        // uses the book directory, and a null code throws NullPointerException in the String
        // switch.
        switch (itemType) {
            case "1":
                subDir = BranoViaConfig.partADir;
                break;
            case "2":
                subDir = BranoViaConfig.partBDir;
                break;
            case "3":
                subDir = BranoViaConfig.partCDir;
                break;
            case "4":
                subDir = BranoViaConfig.testDir;
                break;
            default:
        }
        return subDir;
    }
    //判断文件是否是最新的。
    public static boolean isFileFresh(String type, String fileName) {
        String filePath = getFilePath(type, fileName);
        File file = new File(filePath);
        // For a file that does not exist, File.lastModified returns 0, and that 0 is what gets
        // compared.
        return AppUtils.isLastModifiedSame(filePath, file.lastModified());
    }
}
