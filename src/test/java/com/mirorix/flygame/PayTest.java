/*
 * Robolectric tests of the pay flow from payactivity.pay to the Unity BillingResult message. Setup
 * starts FlyGame, pays for point 2 at price 400 and idles the main looper so the answer reaches
 * FlyGame.mPayHandler; assertions read the last log entries tagged SkyPayServer and Unity.
 */
package com.mirorix.flygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

	@Before
	public void startGameAndPay() {
		Robolectric.buildActivity(FlyGame.class).setup();
		payactivity.pay(2, 400);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String lastLog(String tag) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		// null when the tag has no entries, which the second test uses to show that nothing was
		// sent.
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
	}

	@Test
	public void unpaidAnswerReachesGame() {
		String order = lastLog("SkyPayServer");
		assertTrue(order, order.contains("&payPointNum=2&"));
		assertTrue(order, order.contains("&channelId=daiji_ao_1001&"));
		// merchantSign must be 32 lowercase hex digits, as getSignOrderString formats the MD5
		// digest.
		assertTrue(order, order.matches(".*&price=400&orderId=" + payactivity.mOrderId
				+ "&reserved1=flygamezz2z.*z1001zdaiji_ao_1001&merchantSign=[0-9a-f]{32}"));
		// SkyPayServer answers with msg_code=101 and no pay_status or pay_price, which reaches the
		// game as price 0 and status 0.
		assertEquals("FlyGame.BillingResult(2,0,0," + payactivity.mOrderId + ")", lastLog("Unity"));
	}

	@Test
	public void paidAnswerIsHandedOnAndAnswerWithoutStatusIsNot() {
		// Code 1000 is the message startActivityAndPay answers with, so this posts a paid answer
		// to the handler the same way.
		FlyGame.mPayHandler.obtainMessage(1000, "msg_code=100&pay_status=102&pay_price=400&error_code=0")
				.sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("FlyGame.BillingResult(2,400,102," + payactivity.mOrderId + ")", lastLog("Unity"));

		ShadowLog.clear();
		// Without pay_status the handler sends nothing to Unity, so after the clear lastLog gives
		// null.
		FlyGame.mPayHandler.obtainMessage(1000, "msg_code=100&error_code=0").sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, lastLog("Unity"));
	}
}
