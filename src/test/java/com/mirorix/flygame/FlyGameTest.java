/*
 * Checks that starting FlyGame registers it in Tool.mActivity, creates the pay handler and
 * preloads the recommend list in preload mode. The first game's apkUrl shows that relative URLs in
 * the list JSON come out resolved against the recommend server URL.
 */
package com.mirorix.flygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mirorix.recommend.RecommendAct;
import com.mirorix.recommend.RecommendBean;
import com.mirorix.recommend.RecommendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlyGameTest {

	@Test
	public void startSetsUpAndPreloadsRecommendList() throws Exception {
		FlyGame game = RecommendStub.startGame();
		assertSame(game, Tool.mActivity);
		assertNotNull(FlyGame.mPayHandler);
		assertTrue(RecommendAct.recommendOperator.isPreLoad());
		RecommendBean first = RecommendAct.recommendOperator.getBeanDatas().get(0);
		assertEquals("com.mirorix.skyrace", first.getPackageName());
		assertEquals("http://127.0.0.1:18181/apk/skyrace.apk", first.getApkUrl());
	}
}
