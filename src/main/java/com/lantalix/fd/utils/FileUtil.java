package com.lantalix.fd.utils;

import android.content.Context;

import com.lantalix.fd.service.UpdateService;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * The downloaded APK, in the folder and under the name UpdateService uses.
 */
public class FileUtil {

	public static File getApkFile(Context context) {
		File downloadDir = StorageUtils.getOwnCacheDirectory(context, SharedUtil.DOWNLOAD_PATH);
		return new File(downloadDir, UpdateService.UPDATE_SAVENAME);
	}

	/**
	 * The file a download resumes into; its folder is made when missing.
	 */
	public static File getApkRandomAccessFile(Context context) {
		File file = getApkFile(context);
		file.getParentFile().mkdirs();
		return file;
	}

	public static boolean isExistApkFile(Context context) {
		File file = getApkFile(context);
		return file.exists() && file.length() > 0;
	}

	public static boolean deleteApkFile(Context context) {
		return getApkFile(context).delete();
	}

	/**
	 * True when the file holds exactly the size the server gave for the release.
	 */
	public static boolean isCompleteApk(Context context, String path) {
		long apkSize = SharedUtil.getSoftUpdate(context).getApkSize();
		return apkSize > 0 && new File(path).length() == apkSize;
	}
}
