/*
 * Robolectric tests that a connectivity-change broadcast reaches the Unity object FlyGame only
 * when a network is connected and an activity is registered in Tool.mActivity. Each test starts
 * FlyGame and clears the log, then counts log entries tagged Unity after sending
 * CONNECTIVITY_ACTION.
 */
package com.mirorix.flygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ConnectionChangeReceiverTest {
	private Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startGame() {
		// onCreate sets Tool.mActivity again, undoing the null that the second test leaves in the
		// static field.
		Robolectric.buildActivity(FlyGame.class).setup();
		ShadowLog.clear();
	}

	private int toldGame() {
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling the main looper delivers the broadcast before the log is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowLog.getLogsForTag("Unity").size();
	}

	@Test
	public void connectedNetworkIsHandedToRunningGame() {
		assertTrue(toldGame() > 0);
		// The Unity log entry takes the form object.method(message), here with an empty message.
		assertEquals("FlyGame.ConnectStateChangeHandle()", PayTest.lastLog("Unity"));
	}

	@Test
	public void nothingIsToldWhenDisconnectedOrNotRunning() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setActiveNetworkInfo(down);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, down);
		assertEquals(0, toldGame());

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The network is connected again here, so only the missing activity keeps the game from
		// being told.
		Tool.mActivity = null;
		assertEquals(0, toldGame());
	}
}
