/*
 * Turns download broadcasts into listener calls: it matches the packageName extra against the
 * operator's current bean list and, for each matching bean, dispatches on the state extra.
 */
package com.mirorix.recommend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收下载广播, 交给所在界面
 */
public class DownloadReceiver extends BroadcastReceiver {
	private RecommendOperator recommendOperator;
	private OnDownloadListener onDownloadListener;

	public DownloadReceiver(RecommendOperator recommendOperator) {
		this.recommendOperator = recommendOperator;
	}

	public void setOnDownloadListener(OnDownloadListener onDownloadListener) {
		this.onDownloadListener = onDownloadListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String packageName = intent.getStringExtra("packageName");
		// The list is the one the operator holds when the broadcast arrives; a package not in it
		// is ignored.
		for (RecommendBean bean : recommendOperator.getBeanDatas()) {
			if (!bean.getPackageName().equals(packageName))
				continue;
			// A missing state extra reads as 274, so it and every code other than 276 and 275 are
			// reported as a failure.
			switch (intent.getIntExtra("state", 274)) {
			case 276: // 下载中
				// setOnDownloadListener must have been called before a matching broadcast arrives,
				// because the listener is called here without a null check.
				onDownloadListener.onDownloadProgress(bean,
						intent.getIntExtra("progress", 0), intent.getIntExtra("speed", 0));
				break;
			case 275: // 已下载
				onDownloadListener.onDownloadComplete(bean);
				break;
			default: // 下载失败
				onDownloadListener.onDownloadFailed(bean);
				break;
			}
		}
	}
}
