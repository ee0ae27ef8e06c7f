/*
 * Receives getDataFromSer's outcome and list size, through the preload or normal callback
 * depending on the operator's preLoad flag.
 */
package com.mirorix.recommend;

public interface OnRecommendListener {
	void onRecommendResult(boolean isSuccess, int size);

	void onPreLoadRecommendResult(boolean isSuccess, int size);
}
