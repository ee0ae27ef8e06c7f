/*
 * Mutable record for one recommended game, filled in stages: list fields from
 * RecommendOperator.getDataFromSer, detail texts and screenshot URLs from getRecommendDetail, and
 * icon bitmap, state and download progress later on. Fields stay null or 0 until set, so a fresh
 * bean's state 0 matches none of the documented codes.
 */
package com.mirorix.recommend;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * 推荐游戏
 */
public class RecommendBean {
	/**
	 * iconUrl and apkUrl hold absolute URLs once resolved against the server URL; the last path
	 * segment of apkUrl also names the saved installer file, so two beans with the same file name
	 * share one file.
	 */
	private String packageName, appName, packageSize, introduce, iconUrl, apkUrl;
	private String detailIntroduce, detailIntroduceRed;
	/**
	 * Absolute screenshot URLs, null until getRecommendDetail succeeds for this bean.
	 */
	private ArrayList<String> largeIcons;
	/**
	 * Bitmap for iconUrl, null until it has been loaded.
	 */
	private Bitmap bmpIcon;
	/** 273 已安装, 274 未下载, 275 已下载, 276 下载中 */
	private int state;
	/**
	 * Download broadcasts carry progress as a whole percentage from 0 to 100 and speed as average
	 * bytes per second since the start.
	 */
	private int downProgress, downSpeed;

	public String getPackageName() { return packageName; }
	public void setPackageName(String packageName) { this.packageName = packageName; }
	public String getAppName() { return appName; }
	public void setAppName(String appName) { this.appName = appName; }
	public String getPackageSize() { return packageSize; }
	public void setPackageSize(String packageSize) { this.packageSize = packageSize; }
	public String getIntroduce() { return introduce; }
	public void setIntroduce(String introduce) { this.introduce = introduce; }
	public String getIconUrl() { return iconUrl; }
	public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
	public String getApkUrl() { return apkUrl; }
	public void setApkUrl(String apkUrl) { this.apkUrl = apkUrl; }
	public String getDetailIntroduce() { return detailIntroduce; }
	public void setDetailIntroduce(String detailIntroduce) { this.detailIntroduce = detailIntroduce; }
	public String getDetailIntroduceRed() { return detailIntroduceRed; }
	public void setDetailIntroduceRed(String detailIntroduceRed) { this.detailIntroduceRed = detailIntroduceRed; }
	public ArrayList<String> getLargeIcons() { return largeIcons; }
	public void setLargeIcons(ArrayList<String> largeIcons) { this.largeIcons = largeIcons; }
	public Bitmap getBmpIcon() { return bmpIcon; }
	public void setBmpIcon(Bitmap bmpIcon) { this.bmpIcon = bmpIcon; }
	public int getState() { return state; }
	public void setState(int state) { this.state = state; }
	public int getDownProgress() { return downProgress; }
	public void setDownProgress(int downProgress) { this.downProgress = downProgress; }
	public int getDownSpeed() { return downSpeed; }
	public void setDownSpeed(int downSpeed) { this.downSpeed = downSpeed; }
}
