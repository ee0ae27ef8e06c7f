/*
 * Handler that turns payment callbacks into FlyGame.BillingResult calls. A message whose what is
 * 1000 carries a key=value& string in obj, which is split on both & and = and paired into a map.
 */
package com.mirorix.flygame;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

public class payhandle extends Handler
{
	/** 参数MSG_CODE取值 */
	public static final String STRING_MSG_CODE = "msg_code";
	/** 参数ERROR_CODE取值 */
	public static final String STRING_ERROR_CODE = "error_code";
	/** 参数CHARGE_STATUS取值 */
	public static final String STRING_CHARGE_STATUS = "3rdpay_status";
	/** 参数PAY_STATUS取值 */
	public static final String STRING_PAY_STATUS = "pay_status";
	/** 参数STRING_PAY_PRICE取值 */
	public static final String STRING_PAY_PRICE = "pay_price";

	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		switch (msg.what)
		{
		case 1000: // 支付返回码
			String message = (String) msg.obj;
			Map<String, String> map = new HashMap<String, String>();
			String[] maps = message.split("&|=");
			// Tokens are paired in order, so a key with no value leaves an odd count and throws
			// ArrayIndexOutOfBoundsException; msg_code=100&pay_status=102 yields two entries.
			for (int i = 0; i < maps.length; i += 2)
			{
				map.put(maps[i], maps[i + 1]);
			}
			
			final int MSG_CODE = Integer.parseInt(map.get(STRING_MSG_CODE));
			// Code 100 reports a pay status, and only statuses 101 and 102 are forwarded with
			// pay_price; any other status, or a missing pay_status, sends nothing.
			if (MSG_CODE == 100)
			{
				if (map.get(STRING_PAY_STATUS) != null)
				{
					int pay_status = Integer.parseInt(map.get(STRING_PAY_STATUS));
					int pay_price = Integer.parseInt(map.get(STRING_PAY_PRICE));
					int error_code = 0;
					if(map.get(STRING_ERROR_CODE) != null)
						error_code = Integer.parseInt(map.get(STRING_ERROR_CODE));
					switch (pay_status)
					{
					case 101:
						FlyGame.BillingResult(payactivity.mPropId, pay_price, pay_status, payactivity.mOrderId);
						break;
					case 102:
						FlyGame.BillingResult(payactivity.mPropId, pay_price, pay_status, payactivity.mOrderId);
						break;
					default:
						break;
					}
				}
				
			} else
			{
				// Any other msg_code reports price 0 and status 0 for the last stored item and
				// order.
				FlyGame.BillingResult(payactivity.mPropId, 0, 0, payactivity.mOrderId);
				int error_code = Integer.parseInt(map.get(STRING_ERROR_CODE));
			}
			break;

		default:
			break;

		}

	}
}
