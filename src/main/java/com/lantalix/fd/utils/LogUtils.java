/*
 * Thin wrappers over android.util.Log, plus putLog, which appends a time-stamped line to the app's
 * log file.
 */
package com.lantalix.fd.utils;

import android.content.Context;
import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Android log helpers, and the app's own log file (files/app.log).
 */
public class LogUtils {

	public static void LOGE(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void LOGI(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void LOGW(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void LOGV(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void putLog(Context context, String msg) {
		FileWriter writer = null;
		try {
			// The true flag opens the file for appending, so each call adds one line: the time, a
			// space, the message and a newline.
			writer = new FileWriter(context.getFilesDir().getPath() + "/app.log", true);
			writer.write(SharedUtil.getDataAndTime() + " " + msg + "\n");
		} catch (IOException e) {
			Log.e("LogUtils", "==putLog==" + e.getMessage());
		} finally {
			// The writer is closed whether or not the write failed. If the file could not be
			// opened, writer is null and there is nothing to close.
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
