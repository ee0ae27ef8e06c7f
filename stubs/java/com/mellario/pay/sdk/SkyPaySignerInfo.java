/*
 * Stand-in for the outside billing SDK's order signer info: holds the fields that SkyPayServer signs.
 * No billing service is reached; see SkyPayServer.
 */
package com.mellario.pay.sdk;

import java.net.URLEncoder;

public class SkyPaySignerInfo {
	String merchantPasswd, merchantId, appId, notifyAddress, appName, appVersion;
	String payType, price, orderId, reserved1;

	public void setMerchantPasswd(String merchantPasswd) { this.merchantPasswd = merchantPasswd; }
	public void setMerchantId(String merchantId) { this.merchantId = merchantId; }
	public void setAppId(String appId) { this.appId = appId; }
	public void setNotifyAddress(String notifyAddress) { this.notifyAddress = notifyAddress; }
	public void setAppName(String appName) { this.appName = appName; }
	public void setAppVersion(String appVersion) { this.appVersion = appVersion; }
	public void setPayType(String payType) { this.payType = payType; }
	public void setPrice(String price) { this.price = price; }
	public void setOrderId(String orderId) { this.orderId = orderId; }

	public void setReserved1(String reserved1, boolean urlEncode) {
		try {
			this.reserved1 = urlEncode ? URLEncoder.encode(reserved1, "UTF-8") : reserved1;
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
