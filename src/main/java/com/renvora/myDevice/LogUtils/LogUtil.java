package com.renvora.myDevice.LogUtils;

import android.content.Context;

import com.elrinex.mpos.tools.AppLogger;
import com.renvora.base.BaseApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logger of the device screens. Lines go to the Android log and, once init() has run, are also
 * appended to one log file per day under the app's files directory ("log/yyyyMMdd.log").
 */
public class LogUtil {

    private static final String TAG = "LogUtil";
    private static File logFile;

    /**
     * Sets up today's log file and deletes the files of earlier days, so at most one day of log is
     * kept. Needs BaseApp.mContext; without it nothing is written to a file.
     */
    public static void init() {
        Context context = BaseApp.mContext;
        if (context == null) {
            return;
        }
        File dir = new File(context.getFilesDir(), "log");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        String name = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".log";
        File[] old = dir.listFiles();
        if (old != null) {
            for (File f : old) {
                if (!f.getName().equals(name)) {
                    f.delete();
                }
            }
        }
        logFile = new File(dir, name);
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        AppLogger.d(tag, msg);
        write("D", tag, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        AppLogger.e(tag, msg);
        write("E", tag, msg);
    }

    /**
     * Logs the JSON indented by four spaces, one key per line.
     */
    public static void debugJson(String tag, JSONObject json) {
        String text;
        try {
            text = json == null ? "null" : json.toString(4);
        } catch (JSONException e) {
            text = json.toString();
        }
        d(tag, text);
    }

    private static synchronized void write(String level, String tag, String msg) {
        if (logFile == null) {
            return;
        }
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
        FileWriter writer = null;
        try {
            writer = new FileWriter(logFile, true);
            writer.write(time + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            AppLogger.e(TAG, e.toString());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
