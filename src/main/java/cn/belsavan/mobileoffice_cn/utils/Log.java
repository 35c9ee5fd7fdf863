/*
 * Formats each message with the calling class, method, file and line, prints it to logcat when the
 * DEBUG setting is true, and on every call appends it to a per-day file under the app's disk
 * directory. Each public method passes its level letter through log to both outputs, and the file
 * line records that letter as written.
 */
package cn.belsavan.mobileoffice_cn.utils;

import android.content.Context;

import cn.belsavan.mobileoffice_cn.datebase.DBUtils;
import cn.belsavan.mobileoffice_cn.logic.MoaApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class Log {
    /**
     * Index 0 of the trace is fmtMsg and index 1 is the public wrapper, so index 2 is the code
     * that called Log; fmtMsg must therefore be called directly from a one-level wrapper. Example:
     * Log.e("Net", "timeout") from LoginActivity.onCreate gives LoginActivity.onCreate [ timeout ]
     * (LoginActivity.java:42).
     */
    static String fmtMsg(String msg) {
        StackTraceElement[] stackTraceElements = new Exception().getStackTrace();
        StackTraceElement called = stackTraceElements[2];
        String className = called.getClassName();
        // Keeps only the simple class name; with no dot lastIndexOf gives -1, so the whole name is
        // kept.
        className = className.substring(className.lastIndexOf('.') + 1);
        StringBuilder b = new StringBuilder(256);
        b.append(className);
        b.append('.');
        b.append(called.getMethodName());
        b.append(" [ ");
        b.append(msg);
        b.append(" ] (");
        b.append(called.getFileName());
        b.append(':');
        b.append(called.getLineNumber());
        b.append(')');
        return b.toString();
    }

    /**
     * The one-argument d uses the fixed tag _debug and logs at verbose level, unlike d(tag, msg).
     */
    public static void d(String msg) {
        String tag = "_debug";
        msg = fmtMsg(msg);
        log(tag, msg, 'v');
    }

    public static void v(String tag, String msg) {
        msg = fmtMsg(msg);
        log(tag, msg, 'v');
    }

    public static void d(String tag, String msg) {
        msg = fmtMsg(msg);
        log(tag, msg, 'd');
    }

    public static void e(String tag, String msg) {
        msg = fmtMsg(msg);
        log(tag, msg, 'e');
    }

    public static void i(String tag, String msg) {
        msg = fmtMsg(msg);
        log(tag, msg, 'i');
    }

    public static void w(String tag, String msg) {
        msg = fmtMsg(msg);
        log(tag, msg, 'w');
    }

    /**
     * Only the logcat output depends on the DEBUG setting; the file write below runs for every
     * call.
     */
    private static void log(String tag, String msg, char level) {
        DBUtils db = new DBUtils();
        if ((Boolean) db.selectGradle("DEBUG")) {
            if ('e' == level) {
                android.util.Log.e(tag, msg);
            } else if ('w' == level) {
                android.util.Log.w(tag, msg);
            } else if ('d' == level) {
                // debug level is printed at info level
                android.util.Log.i(tag, msg);
            } else if ('i' == level) {
                android.util.Log.i(tag, msg);
            } else if ('v' == level) {
                android.util.Log.v(tag, msg);
            }
        }

        writeLogtoFile(MoaApplication.getInstance(), String.valueOf(level), tag, msg);
    }

    /**
     * Builds the path disk directory/log/date.log, creating the directory if needed, and appends
     * one line: timestamp, thread id, level letter, tag and message separated by four spaces. A
     * failed mkdirs or any write error is caught and printed, so that line is lost but the caller
     * is unaffected.
     */
    private static void writeLogtoFile(Context context, String level, String tag, String msg) {
        try {
            String logpw = FileUtil.getDiskFileDir(context);
            logpw = logpw + "/log/";
            File dirFile = new File(logpw);
            if (!dirFile.exists()) {
                if (!dirFile.mkdirs()) {
                    throw new IOException("create log dir");
                }
            }
            String logFn = logpw + DateTime.getFmtDate() + ".log";
            File logFile = new File(logFn);
            String newMsg = DateTime.getFmtDateTime() + "    " + Thread.currentThread().getId() + "    " + level + "    " + tag + "    " + msg;
            FileWriter mFileWriter = new FileWriter(logFile, true);
            BufferedWriter writer = new BufferedWriter(mFileWriter);
            try {
                writer.write(newMsg);
                writer.newLine();
                mFileWriter.flush();
            } finally {
                try {
                    writer.close();
                } finally {
                    mFileWriter.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
