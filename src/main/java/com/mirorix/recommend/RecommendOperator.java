/*
 * Fetches the recommend list and per-game details as JSON from serverUrl and holds the list read
 * by the list screen, the download receiver and file checks. getDataFromSer builds a new list and
 * swaps it in whole, then reports through whichever listener is set at that moment, with preLoad
 * choosing the callback. Fields are volatile because FlyGame runs the fetch on a background thread
 * while other threads read them.
 */
package com.mirorix.recommend;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URL;
import java.util.ArrayList;

/**
 * 推荐游戏数据: 从推荐服务器取列表和详情
 */
public class RecommendOperator {
	private Context context;
	private String serverUrl;
	private volatile ArrayList<RecommendBean> beanDatas = new ArrayList<RecommendBean>();
	private volatile boolean preLoad;
	private volatile OnRecommendListener recommendListener;

	public RecommendOperator(Context context, String serverUrl) {
		// Keeps the application context so the operator, held in a static field, does not keep an
		// activity alive.
		this.context = context.getApplicationContext();
		this.serverUrl = serverUrl;
	}

	public ArrayList<RecommendBean> getBeanDatas() {
		return beanDatas;
	}

	public boolean isPreLoad() {
		return preLoad;
	}

	public void setPreLoad(boolean preLoad) {
		this.preLoad = preLoad;
	}

	public void setRecommendListener(OnRecommendListener recommendListener) {
		this.recommendListener = recommendListener;
	}

	/**
	 * e.g. package p and a channelid asset holding 7 give packageName=p&channelId=7; the values
	 * are joined without URL encoding.
	 */
	public String getParams() {
		return "packageName=" + context.getPackageName() + "&channelId="
				+ com.mirorix.flygame.Tool.getAssetsFolderData(context, "channelid");
	}

	public void getDataFromSer(String params) {
		boolean isSuccess = false;
		try {
			JSONArray array = new JSONArray(readUrl(serverUrl + "list.json?" + params));
			ArrayList<RecommendBean> beans = new ArrayList<RecommendBean>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				RecommendBean bean = new RecommendBean();
				bean.setPackageName(json.getString("packageName"));
				bean.setAppName(json.getString("appName"));
				bean.setPackageSize(json.getString("packageSize"));
				bean.setIntroduce(json.getString("introduce"));
				bean.setIconUrl(resolve(json.getString("iconUrl")));
				bean.setApkUrl(resolve(json.getString("apkUrl")));
				beans.add(bean);
			}
			// The list is replaced only after every item parsed, so a failure part-way keeps the
			// previous list and reports its size with isSuccess false.
			beanDatas = beans;
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Read once into a local so the null check and the call use the same listener even if
		// another thread changes it; with none set the result is dropped.
		OnRecommendListener listener = recommendListener;
		if (listener == null)
			return;
		if (preLoad)
			listener.onPreLoadRecommendResult(isSuccess, beanDatas.size());
		else
			listener.onRecommendResult(isSuccess, beanDatas.size());
	}

	/**
	 * Fills the bean's detail fields from detail/<packageName>.json and returns false on any
	 * failure, including a missing key; fields set before the failure keep their new values.
	 */
	public boolean getRecommendDetail(RecommendBean bean) {
		try {
			JSONObject json = new JSONObject(readUrl(serverUrl + "detail/"
					+ bean.getPackageName() + ".json"));
			JSONArray icons = json.getJSONArray("largeIcons");
			ArrayList<String> largeIcons = new ArrayList<String>();
			for (int i = 0; i < icons.length(); i++)
				largeIcons.add(resolve(icons.getString(i)));
			bean.setDetailIntroduce(json.getString("detailIntroduce"));
			bean.setDetailIntroduceRed(json.getString("detailIntroduceRed"));
			bean.setLargeIcons(largeIcons);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private String resolve(String url) throws Exception {
		return new URL(new URL(serverUrl), url).toString();
	}

	private static String readUrl(String url) throws Exception {
		return com.mirorix.flygame.Tool.readText(new URL(url).openStream());
	}
}
