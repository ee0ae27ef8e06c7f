/*
 * Callbacks from DownloadReceiver; downloadSize receives a 0 to 100 percentage and speed bytes per
 * second.
 */
package com.mirorix.recommend;

public interface OnDownloadListener {
	void onDownloadProgress(RecommendBean bean, int downloadSize, int speed);

	void onDownloadFailed(RecommendBean app);

	void onDownloadComplete(RecommendBean app);
}
