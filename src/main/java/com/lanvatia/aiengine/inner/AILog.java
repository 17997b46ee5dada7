/*
 * Writes levelled log lines to an optional file and appends the caller's source file and line to
 * each message. The static fields _level and _logFile are shared by every caller. Nothing is
 * written until setLogFile has accepted a file. Each public method first drops messages below
 * _level and turns a null tag or message into an empty string. It then adds the caller info, and
 * _logToFile checks the level and the file again before appending one line.
 */
package com.lanvatia.aiengine.inner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class AILog {
    public static final int LEVEL_DEBUG = 0;
    public static final int LEVEL_ERROR = 4;
    public static final int LEVEL_INFO = 1;
    public static final int LEVEL_NOTIC = 2;
    public static final int LEVEL_WARN = 3;
    /**
     * The default is INFO, so d() messages are dropped until setLevel(LEVEL_DEBUG) is called.
     */
    private static int _level = LEVEL_INFO;
    /**
     * While this is null, every log call returns without writing anything.
     */
    private static File _logFile = null;
    private static final String SELF_TAG = "AILog";

    private static String _appendCallerInfo(@NonNull String log) {
        StackTraceElement[] els = new Throwable().getStackTrace();
        return 2 < els.length ? log + " (" + els[2].getFileName() + ":" + els[2].getLineNumber() + ")" : log;
    }

    private static void _logToFile(int level, @NonNull String tag, @NonNull String log) {
        // The file is checked on every call. If it is deleted after setLogFile, lines are silently
        // skipped and the file is not recreated.
        if (level < _level || _logFile == null || !_logFile.exists() || !_logFile.isFile() || !_logFile.canWrite()) {
            return;
        }
        String line = _levelName(level) + " <" + tag + "> " + log;
        FileWriter writer = null;
        try {
            // The writer opens in append mode and is closed after each line, so every line is on
            // disk before the call returns.
            writer = new FileWriter(_logFile, true);
            writer.write(line);
            writer.write("\n");
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    @NonNull
    private static String _levelName(int level) {
        // Any level above ERROR prints as ERROR, and any level that matches none of the named
        // ones, including negatives, prints as DEBUG. Every label is seven characters wide.
        return level >= LEVEL_ERROR ? "[ERROR]" : LEVEL_WARN == level ? "[WARN ]" : LEVEL_NOTIC == level ? "[NOTIC]" : LEVEL_INFO == level ? "[INFO ]" : "[DEBUG]";
    }

    public static void d(@Nullable String tag, @Nullable String log) {
        // Returning here skips the stack-trace capture in _appendCallerInfo for messages that
        // would be dropped anyway.
        if (_level > LEVEL_DEBUG) {
            return;
        }
        if (tag == null) {
            tag = "";
        }
        if (log == null) {
            log = "";
        }
        _logToFile(LEVEL_DEBUG, tag, _appendCallerInfo(log));
    }

    public static void i(@Nullable String tag, @Nullable String log) {
        if (_level > LEVEL_INFO) {
            return;
        }
        if (tag == null) {
            tag = "";
        }
        if (log == null) {
            log = "";
        }
        _logToFile(LEVEL_INFO, tag, _appendCallerInfo(log));
    }

    public static void n(@Nullable String tag, @Nullable String log) {
        if (_level > LEVEL_NOTIC) {
            return;
        }
        if (tag == null) {
            tag = "";
        }
        if (log == null) {
            log = "";
        }
        _logToFile(LEVEL_NOTIC, tag, _appendCallerInfo(log));
    }

    public static void w(@Nullable String tag, @Nullable String log) {
        if (_level > LEVEL_WARN) {
            return;
        }
        if (tag == null) {
            tag = "";
        }
        if (log == null) {
            log = "";
        }
        _logToFile(LEVEL_WARN, tag, _appendCallerInfo(log));
    }

    public static void e(@Nullable String tag, @Nullable String log) {
        // setLevel clamps _level to at most LEVEL_ERROR, so this check never drops an error
        // message.
        if (_level > LEVEL_ERROR) {
            return;
        }
        if (tag == null) {
            tag = "";
        }
        if (log == null) {
            log = "";
        }
        _logToFile(LEVEL_ERROR, tag, _appendCallerInfo(log));
    }

    public static void setLevel(int level) {
        // Out-of-range levels are clamped: setLevel(9) stores 4 and setLevel(-1) stores 0.
        int clampedLevel = level < LEVEL_DEBUG ? LEVEL_DEBUG : level;
        if (clampedLevel > LEVEL_ERROR) {
            clampedLevel = LEVEL_ERROR;
        }
        _level = clampedLevel;
    }

    @Nullable
    public static File getLogFile() {
        return _logFile;
    }

    /**
     * Passing null turns file logging off and returns true. Passing the file already in use
     * returns true without truncating it. Any other file is created if missing, rejected if it is
     * not a regular file, and then truncated. On every false return the previous _logFile stays in
     * effect.
     */
    public static boolean setLogFile(@Nullable File logFile) {
        FileWriter writer = null;
        if (logFile == null) {
            _logFile = null;
            return true;
        }
        if (_logFile != null) {
            if (_logFile.getAbsolutePath().equals(logFile.getAbsolutePath())) {
                return true;
            }
            try {
                // Comparing canonical paths also treats different spellings of the same file, such
                // as relative and absolute paths, as the current file.
                if (_logFile.getCanonicalPath().equals(logFile.getCanonicalPath())) {
                    return true;
                }
            } catch (IOException e) {
                return false;
            }
        }
        if (!logFile.exists()) {
            try {
                // createNewFile returns false when the file cannot be made, and that case fails
                // the whole call.
                if (!logFile.createNewFile()) {
                    return false;
                }
            } catch (IOException e) {
                return false;
            }
        }
        if (!logFile.isFile()) {
            // a directory with the same name already exists
            return false;
        }
        // clear the file content before using it as the log file
        try {
            // A FileWriter opened without append truncates the file to zero length.
            writer = new FileWriter(logFile);
            writer.write("");
            writer.flush();
        } catch (IOException e) {
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e2) {
                    e2.getMessage();
                }
            }
        }
        // The new file becomes active only after truncation has succeeded.
        _logFile = logFile;
        return true;
    }
}
