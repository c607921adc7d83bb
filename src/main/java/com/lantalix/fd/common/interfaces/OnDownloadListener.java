package com.lantalix.fd.common.interfaces;

/**
 * Download progress in bytes; returning false cancels the download.
 */
public interface OnDownloadListener {
	boolean onDownload(long totalSize, long downloadSize);
}
