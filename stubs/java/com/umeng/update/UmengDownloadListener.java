/*
 * Stand-in for the Umeng update SDK's UmengDownloadListener (update download progress).
 */
package com.umeng.update;

public interface UmengDownloadListener {

	void OnDownloadStart();

	void OnDownloadUpdate(int percent);

	void OnDownloadEnd(int result, String file);
}
