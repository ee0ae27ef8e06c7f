/*
 * Process-wide singleton that stores bitmaps as PNG files in the app cache directory, one file per
 * URL, and checks for downloaded installer files at the path recommend Tool.getApkFile gives.
 */
package com.mirorix.recommend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片缓存(缓存目录)和已下载安装包
 */
public class FileCache {
	/**
	 * Created on the first getInstance call; later calls ignore the context they pass.
	 */
	private static FileCache instance;
	private File cacheDir;

	private FileCache(Context context) {
		cacheDir = context.getCacheDir();
	}

	public static synchronized FileCache getInstance(Context context) {
		if (instance == null)
			instance = new FileCache(context);
		return instance;
	}

	private File getCacheFile(String url) {
		return new File(cacheDir, url.replaceAll("[^\\w.-]", "_"));
	}

	public Bitmap getBmp(String url) {
		// decodeFile gives null when no file was saved under this URL or it cannot be decoded.
		return BitmapFactory.decodeFile(getCacheFile(url).getPath());
	}

	public void savaBmpData(String url, Bitmap bmp) {
		if (bmp == null)
			return;
		try {
			FileOutputStream out = new FileOutputStream(getCacheFile(url));
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isFileExist(Context context, String apkUrl) {
		return Tool.getApkFile(context, apkUrl).exists();
	}

	/** 删除文件; 目录先删其中的文件, deleteSelf 为 false 时保留目录本身 */
	public static void deleteFile(File file, boolean deleteSelf) {
		// listFiles is null for a plain file, so the recursion stops there; children are always
		// deleted along with their own contents.
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				deleteFile(child, true);
		if (deleteSelf)
			file.delete();
	}
}
