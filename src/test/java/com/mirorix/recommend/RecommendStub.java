/*
 * Test helper shared by the game and recommend tests: serve starts RecommendServer on the port of
 * the recommendurl asset, serving files under stubs/recommend, with only the first call starting
 * it. startGame builds FlyGame and waits for its preload, and waitFor polls a condition while
 * running queued main-looper tasks.
 */
package com.mirorix.recommend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mirorix.flygame.FlyGame;
import com.mirorix.flygame.Tool;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.util.function.BooleanSupplier;

import recommendstub.RecommendServer;

/** Runs the recommend stand-in where assets/recommendurl points, and waits on background work. */
public class RecommendStub {
	private static boolean serving;

	public static void serve() throws Exception {
		if (serving)
			return;
		String url = Tool.getAssetsFolderData(RuntimeEnvironment.getApplication(), "recommendurl");
		// Only the port is taken from the URL; the host is not passed on.
		RecommendServer.start(new URL(url).getPort(), new File("stubs/recommend"));
		serving = true;
	}

	/** Starts FlyGame with the stand-in serving and waits for its pre-load of the stand-in's three games. */
	public static FlyGame startGame() throws Exception {
		serve();
		FlyGame game = Robolectric.buildActivity(FlyGame.class).setup().get();
		// Three is the number of games the served list holds; waiting keeps tests from racing the
		// background preload.
		waitFor(() -> RecommendAct.recommendOperator.getBeanDatas().size() == 3);
		return game;
	}

	/** Idles the main looper until the condition holds (10 s at most). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.nanoTime() + 10_000_000_000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			// Fails the test with "timed out" once 10 s pass without the condition holding; the
			// check comes before the sleep, so a condition that already holds returns at once.
			assertTrue("timed out", System.nanoTime() < end);
			// Sleeping 20 ms between polls gives background threads time to run.
			Thread.sleep(20);
		}
	}
}
