/*
 * Unity game activity that, on creation, registers itself in Tool.mActivity, creates the pay
 * handler, builds the shared RecommendOperator from the recommendurl asset and fetches the
 * recommend list on a background thread in preload mode. Its static methods forward connection and
 * billing events to the Unity object FlyGame through UnitySendMessage.
 */
package com.mirorix.flygame;

import android.os.Bundle;

import com.mirorix.recommend.RecommendAct;
import com.mirorix.recommend.RecommendOperator;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class FlyGame extends UnityPlayerActivity
{
	public static payhandle mPayHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Tool.mActivity = this;
		mPayHandler = new payhandle();
		final RecommendOperator operator = new RecommendOperator(this,
				Tool.getAssetsFolderData(this, "recommendurl"));
		RecommendAct.recommendOperator = operator;
		// 预加载推荐列表
		new Thread() {
			@Override
			public void run() {
				operator.setPreLoad(true);
				operator.getDataFromSer(operator.getParams());
			}
		}.start();
	}

	public static void ConnectStateChangeHandle()
	{
		UnityPlayer.UnitySendMessage("FlyGame", "ConnectStateChangeHandle", "");
	}

	public static void BillingResult(int propId, int price, int status, long orderId)
	{
		// Sends the four values as one comma-separated string in this order, e.g. prop 2, price
		// 400, status 102, order 7 gives "2,400,102,7", so the Unity side must split them the same
		// way.
		UnityPlayer.UnitySendMessage("FlyGame", "BillingResult",
				propId + "," + price + "," + status + "," + orderId);
	}
}
