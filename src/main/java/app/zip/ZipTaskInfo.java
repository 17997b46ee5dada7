/*
 * Mutable progress record for an unzip task: status code, fraction from 0 to 1, current entry name
 * and target directory.
 */
package app.zip;

import java.io.File;

public class ZipTaskInfo {
    public static final int STATUS_START = 0xA100;
    public static final int STATUS_PROGRESS = 0xA101;
    public static final int STATUS_ERROR = 0xA102;
    public static final int STATUS_FINISH = 0xA103;
    public static final int STATUS_IDLE = 0X00A0;
    public String entryName;
    public String targetDir;
    public float progress = 0.0f;
    public int status = ZipTaskInfo.STATUS_IDLE;
    public File file;
    public int index;
}
