/*
 * Helpers for the recommend screens: fetching images, checking installed packages and
 * connectivity, formatting speeds, and downloading and installing a game's apk. Downloads run on
 * their own thread, write to the app files directory under the last segment of the apk URL, and
 * report state by broadcast, which DownloadReceiver turns back into listener calls; installApk and
 * FileCache.isFileExist later look for that same file.
 */
package com.mirorix.recommend;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class Tool {

	/**
	 * Gives null on any network failure; decodeStream also gives null for data that is not an
	 * image.
	 */
	public static Bitmap getImageFromUrl(String url) {
		try {
			InputStream in = new URL(url).openStream();
			Bitmap bmp = BitmapFactory.decodeStream(in);
			in.close();
			return bmp;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static boolean isApkInstalled(Context context, String packageName) {
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed,
			// which becomes false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean checkConnect(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// With no active network getActiveNetworkInfo gives null, and so false.
		return info != null && info.isConnected();
	}

	/** 字节/秒 转为文字 */
	public static String parseSpeedToText(int speed) {
		// e.g. 500 gives 500B/s, 1536 gives 1.5KB/s and 3145728 gives 3.0MB/s; String.format uses
		// the default locale, so the decimal mark can be a comma.
		if (speed < 1024)
			return speed + "B/s";
		if (speed < 1024 * 1024)
			return String.format("%.1fKB/s", speed / 1024f);
		return String.format("%.1fMB/s", speed / (1024f * 1024f));
	}

	/** 安装包存放位置: 应用文件目录下, 以下载地址的最后一段为名 */
	static File getApkFile(Context context, String apkUrl) {
		return context.getFileStreamPath(apkUrl.substring(apkUrl.lastIndexOf('/') + 1));
	}

	/** 后台下载安装包, 以广播通知进度(276)、完成(275)、失败(274) */
	public static void downLoadApk(final Context context, final RecommendBean bean) {
		// Set before the thread starts, so the caller sees the downloading state at once, before
		// any broadcast arrives.
		bean.setState(276);
		new Thread() {
			@Override
			public void run() {
				File file = getApkFile(context, bean.getApkUrl());
				try {
					URLConnection conn = new URL(bean.getApkUrl()).openConnection();
					// getContentLength is -1 when the server sends no length, and then the
					// percentage stays 0 until completion.
					int total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					long start = System.currentTimeMillis();
					byte[] buf = new byte[4096];
					int done = 0, progress = -1;
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
						done += n;
						// e.g. total 2000 and done 500 give 25; multiplying by 100L in long keeps
						// large byte counts from overflowing before the division.
						int percent = total > 0 ? (int) (done * 100L / total) : 0;
						// A broadcast goes out only when the whole percentage changes, starting
						// with the first read since progress begins at -1, so there are at most
						// 101 progress broadcasts, or a single one when the length is unknown.
						if (percent != progress) {
							progress = percent;
							// At least 1 ms so a very fast first chunk cannot divide by zero;
							// speed is the average since the start, e.g. 300000 bytes in 1500 ms
							// gives 200000 bytes per second.
							long ms = Math.max(1, System.currentTimeMillis() - start);
							sendDownloadState(context, bean, 276, percent, (int) (done * 1000L / ms));
						}
					}
					out.close();
					in.close();
					// Completion is sent only after both streams are closed, so the file is
					// complete when listeners act on 275.
					sendDownloadState(context, bean, 275, 100, 0);
				} catch (Exception e) {
					e.printStackTrace();
					// Removes any partly written file so a later existence check does not take it
					// for a finished download.
					file.delete();
					sendDownloadState(context, bean, 274, 0, 0);
				}
			}
		}.start();
	}

	private static void sendDownloadState(Context context, RecommendBean bean,
			int state, int progress, int speed) {
		// A receiver must register for this exact action string to get download states.
		Intent intent = new Intent("com.mirorix.zuanqian.receiver.DownloadReceiver");
		intent.putExtra("packageName", bean.getPackageName());
		intent.putExtra("state", state);
		intent.putExtra("progress", progress);
		intent.putExtra("speed", speed);
		context.sendBroadcast(intent);
	}

	/** 调起系统安装程序; 文件不存在或无法调起时返回 false */
	public static boolean installApk(Context context, RecommendBean bean) {
		File file = getApkFile(context, bean.getApkUrl());
		// Nothing is started unless the apk already sits at the path getApkFile gives.
		if (!file.exists())
			return false;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK lets a non-activity context, such as the application context, start the
		// installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
