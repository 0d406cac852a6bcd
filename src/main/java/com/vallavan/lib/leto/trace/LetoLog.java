/*
 * Wraps android.util.Log so that a message is written only while
 * LetoService.getInstance().isDebug() returns true. The trace helpers use the fixed tag LetoTrace.
 * The exception helpers turn a throwable and its cause chain into one string and log it at error
 * level. The class also finds the current process name by matching this process id against the
 * running app processes, and isMainProcess compares that name with the package name.
 */
package com.vallavan.lib.leto.trace;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.vallavan.lib.leto.main.LetoService;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LetoLog {

    public static void trace(String msg) {
        debug("LetoTrace", msg);
    }

    public static void debug(String tag, String msg) {
        // The debug flag is read on every call and is not cached here.
        if(LetoService.getInstance().isDebug()) {
            Log.d(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if(LetoService.getInstance().isDebug()) {
            Log.w(tag, msg);
        }
    }

    /**
     * This goes through error, so it logs at error level under the LetoTrace tag.
     */
    public static void traceWarn(String msg) {
        error("LetoTrace", msg);
    }

    public static void error(String tag, String msg) {
        if(LetoService.getInstance().isDebug()) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void traceException(Exception e) {
        logException("LetoTrace", e);
    }
    public static void logException(String tag, Exception e) {
        error(tag, getStackInfo(e));
    }

    /**
     * Prints er's stack trace and then each cause in turn into one buffer. If that fails, the
     * failure is logged through traceWarn and a fixed placeholder text is returned.
     */
    private static String getStackInfo(Throwable er) {
        try {
            StringWriter wr = new StringWriter();
            PrintWriter pout = new PrintWriter(wr);
            er.printStackTrace(pout);
            Throwable ca = er.getCause();
            while(null != ca) {
                ca.printStackTrace(pout);
                ca = ca.getCause();
            }
            pout.close();
            return wr.toString();
        }
        catch (Throwable e) {
            traceWarn("class LetoTrace.java - method getAllStackInformation(Throwable) catch error " + e);
        }
        return "unknown: get stack information error";
    }

    /**
     * Returns the name of the last running process whose pid equals this one's, or an empty string
     * when none matches.
     */
    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) context.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
            }
        }
        return processName;
    }

    /**
     * 检测是否在主进程中
     */
    public static boolean isMainProcess(Context context) {
        // An unmatched process gives an empty name, which never equals the package name, so the
        // result is then false.
        String processName = getProcessName(context);
        return null != processName ? processName.equals(context.getPackageName()) : true;
    }
}
