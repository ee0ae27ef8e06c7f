/*
 * Builds and launches an SMS payment order through SkyPayServer for one in-game item. pay takes
 * the activity from Tool.mActivity, stores the item id and a new order id in static fields, and
 * signs the order details with SkyPaySignerInfo. It joins them into a key=value& string and passes
 * that to startActivityAndPay. Results arrive at the payhandle taken from FlyGame.mPayHandler,
 * which reads mPropId and mOrderId, so a second pay before the first result overwrites the values
 * that result is reported with.
 */
package com.mirorix.flygame;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.mellario.pay.sdk.SkyPayServer;
import com.mellario.pay.sdk.SkyPaySignerInfo;

import java.util.Random;

public class payactivity 
{
	private static SkyPayServer mSkyPayServer = null;
	private static PackageInfo packInfo = null;
	private static String mOrderInfo = null;
	/**
	 * 订单ID（SystemClock.elapsedRealtime()）来标识订单，请保证不同
	 */
	public static long mOrderId = 0;
	private static PackageManager packageManager = null;
	private static final String ORDER_INFO_SYSTEM_ID = "systemId";
	private static final String ORDER_INFO_CHANNEL_ID = "channelId"; // 设置渠道号
	private static final String ORDER_INFO_PAY_POINT_NUM = "payPointNum"; // 设置计费点
	private static final String ORDER_INFO_NOTIFY_ADDRESS = "notifyAddress"; // 回调地址
	private static final String ORDER_INFO_PAY_METHOD = "payMethod"; // 支付方式

	private static final String ORDER_INFO_GAME_TYPE = "gameType"; // 设置游戏类型
	private static final String ORDER_INFO_ORDER_DESC = "orderDesc";
	private static final String ORDER_INFO_PRODUCT_NAME = "productName"; 

	private static final String ORDER_INFO_ORDER_USEAPPUI = "useAppUI"; // 是否使用自己的UI
	private static Random random = new Random();
	public static String mRandomID = "";
	public static int mPropId = 1;
	private static payhandle mPayHandler = null;
	
	public static void pay(int propid, int propprice)
	{
		Activity activity = Tool.mActivity;
		String PAYMETHOD = "sms";
		String MERCHANTPASSWD = "MERCHANT_PASSWD_PLACEHOLDER";
		String MERCHANTID = "MERCHANT_ID_PLACEHOLDER";
		String APPID = "APP_ID_PLACEHOLDER";
		// Price and pay point are sent as decimal strings of the int arguments, e.g. propid 3 and
		// propprice 200 become "3" and "200".
		String PAYPOINTNUM = propid + "";
		String VERSION = Tool.getVersionName();
		String PRICE = propprice + "";
		String SYSTEMID = "300021";
		String CHANNELID = "daiji_ao_" + Tool.getAssetsFolderData(activity, "channelid");
		String PAYTYPE = "1";
		String GAMETYPE = "0";
		String APPNAME = "雷霆3D反击风暴";
		
		mPropId = propid;

		// When FlyGame has no handler, the handler kept from an earlier call is passed to init; on
		// the very first call that is null.
		if(FlyGame.mPayHandler != null)
    	{ 	mPayHandler = FlyGame.mPayHandler;
		} 

		mSkyPayServer = SkyPayServer.getInstance();

		mSkyPayServer.init(mPayHandler);
		
		String merchantPasswd = MERCHANTPASSWD;
		String merchantId = MERCHANTID;

		if (merchantId == null || merchantPasswd == null) {

			return;

		}
		String appId = APPID;
		String payMethod = PAYMETHOD;

		// Milliseconds since boot serve as the order id, so two orders started in the same
		// millisecond would share one, and the count restarts after a reboot.
		mOrderId = SystemClock.elapsedRealtime();

		String orderId = mOrderId + "";
		String appName = APPNAME;
		String appVersion = VERSION;
		String systemId = SYSTEMID;
		String price = PRICE;
		String channelId = CHANNELID;
		String payType = PAYTYPE;
		String notifyAddress = "http://pay.example:81/BillingInterface/sikaiSingleGame.aspx";
		SkyPaySignerInfo signerInfo = new SkyPaySignerInfo();
		signerInfo.setMerchantPasswd(merchantPasswd);
		signerInfo.setMerchantId(merchantId);
		signerInfo.setAppId(appId);
		signerInfo.setNotifyAddress(notifyAddress);
		signerInfo.setAppName(appName);
		signerInfo.setAppVersion(appVersion);
		signerInfo.setPayType(payType);
		signerInfo.setPrice(price);
		signerInfo.setOrderId(orderId);
		mRandomID = random.nextInt() + "";
		// Packs the project item, pay point, IMEI, raw channel id and prefixed channel id into one
		// z-separated field, with zz after the project item; for item 5 it starts with
		// PROJECT_ITEM followed by zz5z.
		String reserved1 = Tool.PROJECT_ITEM + "zz" + PAYPOINTNUM + "z" + Tool.getImei() + "z" + Tool.getAssetsFolderData(activity, "channelid") + "z" + CHANNELID;
		signerInfo.setReserved1(reserved1, false);

		String payPointNum = PAYPOINTNUM;
		String gameType = GAMETYPE;
		String orderDesc = "流畅的操作体验，劲爆的超控性能，无与伦比的超级必杀，化身斩妖除魔的英雄，开启你不平凡的游戏人生！！需花费N.NN元。";
		// The signature is computed from signerInfo and appended last, after useAppUI, so every
		// order field comes before it.
		String sign = mSkyPayServer.getSignOrderString(signerInfo);
		String useAppUI = "true";
		mOrderInfo = ORDER_INFO_PAY_METHOD + "=" + payMethod + "&"
				+ ORDER_INFO_SYSTEM_ID + "=" + systemId + "&"
				+ ORDER_INFO_CHANNEL_ID + "=" + channelId + "&"
				+ ORDER_INFO_PAY_POINT_NUM + "=" + payPointNum + "&"
				+ ORDER_INFO_GAME_TYPE + "=" + gameType + "&"
				+ ORDER_INFO_ORDER_DESC + "=" + orderDesc + "&"
				+ ORDER_INFO_ORDER_USEAPPUI + "=" + useAppUI + "&" + sign;
		
		mSkyPayServer.startActivityAndPay(activity, mOrderInfo);
	}
}
