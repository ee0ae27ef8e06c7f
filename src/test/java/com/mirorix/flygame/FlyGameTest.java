package com.mirorix.flygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mirorix.recommend.RecommendAct;
import com.mirorix.recommend.RecommendOperator;
import com.mirorix.recommend.RecommendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlyGameTest {

	@Test
	public void startSetsUpAndPreloadsRecommendList() throws Exception {
		RecommendStub.serve();
		FlyGame game = Robolectric.buildActivity(FlyGame.class).setup().get();
		assertSame(game, Tool.mActivity);
		assertNotNull(FlyGame.mPayHandler);
		final RecommendOperator operator = RecommendAct.recommendOperator;
		RecommendStub.waitFor(() -> operator.getBeanDatas().size() == 3);
		assertTrue(operator.isPreLoad());
		assertEquals("com.mirorix.skyrace", operator.getBeanDatas().get(0).getPackageName());
		assertEquals("http://127.0.0.1:18181/apk/skyrace.apk", operator.getBeanDatas().get(0).getApkUrl());
	}
}
