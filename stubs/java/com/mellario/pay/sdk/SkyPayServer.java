/*
 * Stand-in for the outside billing SDK (com.mellario.pay.sdk): no billing service is reached here.
 * It signs orders locally (MD5 of the fields and the merchant password) and answers every order
 * unpaid: message 1000 with "msg_code=101&error_code=1" to the handler given to init().
 */
package com.mellario.pay.sdk;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class SkyPayServer {
	private static final String TAG = "SkyPayServer";
	/** msg_code other than 100: the order was not paid */
	private static final int MSG_CODE_UNPAID = 101;
	/** error_code: no billing service to pay through */
	private static final int ERROR_NO_SERVICE = 1;
	private static SkyPayServer instance;
	private Handler handler;

	public static synchronized SkyPayServer getInstance() {
		if (instance == null)
			instance = new SkyPayServer();
		return instance;
	}

	public void init(Handler handler) {
		this.handler = handler;
	}

	public String getSignOrderString(SkyPaySignerInfo info) {
		String fields = "merchantId=" + info.merchantId + "&appId=" + info.appId
				+ "&notifyAddress=" + info.notifyAddress + "&appName=" + info.appName
				+ "&appVersion=" + info.appVersion + "&payType=" + info.payType
				+ "&price=" + info.price + "&orderId=" + info.orderId
				+ "&reserved1=" + info.reserved1;
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					(fields + "&key=" + info.merchantPasswd).getBytes(StandardCharsets.UTF_8));
			return fields + "&merchantSign=" + String.format("%032x", new BigInteger(1, digest));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public void startActivityAndPay(Activity activity, String orderInfo) {
		Log.i(TAG, "order: " + orderInfo);
		handler.obtainMessage(1000, "msg_code=" + MSG_CODE_UNPAID + "&error_code=" + ERROR_NO_SERVICE)
				.sendToTarget();
	}
}
