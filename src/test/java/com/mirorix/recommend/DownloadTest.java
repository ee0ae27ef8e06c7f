/*
 * Robolectric tests of the download, install and open buttons in the recommend list and detail
 * screens, against the server RecommendStub runs. Each test starts the game, waits for the
 * three-game preload and opens the list; positions 0, 1 and 2 are the skyrace, tankwar and deepsea
 * games. Downloads run on a background thread and report by broadcast, so tests wait on bean state
 * with RecommendStub.waitFor, which idles the main looper to deliver them.
 */
package com.mirorix.recommend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;

import com.mirorix.flygame.FlyGame;
import com.mirorix.flygame.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	private FlyGame game;
	private RecommendAct list;

	@Before
	public void openList() throws Exception {
		game = RecommendStub.startGame();
		list = RecommendActTest.openList(game);
	}

	private RecommendBean bean(int position) {
		return RecommendAct.recommendOperator.getBeanDatas().get(position);
	}

	private void tapButton(int position) {
		// The row is rebuilt on every call, so the click goes to a button bound to the bean's
		// current state.
		RecommendActTest.item(list, position).findViewById(R.id.recomitem_btn).performClick();
	}

	private String buttonText(int position) {
		return RecommendActTest.text(RecommendActTest.item(list, position), R.id.recomitem_btn);
	}

	@Test
	public void downloadSavesApkAndStartsInstaller() throws Exception {
		tapButton(0);
		// downLoadApk sets state 276 before its thread starts, so the row shows 0% straight after
		// the tap.
		assertEquals("下载中:0%", buttonText(0));
		RecommendStub.waitFor(() -> bean(0).getState() == 275);
		// The completion broadcast carries progress 100.
		assertEquals(100, bean(0).getDownProgress());
		File apk = game.getFileStreamPath("skyrace.apk");
		// The saved apk must match, byte for byte, the file served from stubs/recommend/apk.
		assertArrayEquals(Files.readAllBytes(new File("stubs/recommend/apk/skyrace.apk").toPath()),
				Files.readAllBytes(apk.toPath()));
		assertEquals("安装", buttonText(0));
		// The list starts the installer by itself once the download completes, with no further
		// tap.
		Intent installer = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(apk), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
	}

	@Test
	public void downloadFromDetailEndsInInstall() throws Exception {
		// The detail screen reads its bean from this static field, so it is set before the
		// activity is built.
		RecommendDetailAct.recommendBean = bean(2);
		RecommendDetailAct detail = Robolectric.buildActivity(RecommendDetailAct.class).setup().get();
		Button button = detail.findViewById(R.id.recomdetails_btn);
		button.performClick();
		RecommendStub.waitFor(() -> bean(2).getState() == 275);
		assertEquals("安装", button.getText().toString());
		assertEquals(Intent.ACTION_VIEW, shadowOf(detail).getNextStartedActivity().getAction());
	}

	@Test
	public void failedDownloadEndsInDownload() throws Exception {
		// A path the server cannot serve makes the download fail before any data is written.
		bean(0).setApkUrl("http://127.0.0.1:18181/apk/missing.apk");
		tapButton(0);
		RecommendStub.waitFor(() -> bean(0).getState() == 274);
		// downLoadApk deletes the file on failure, so no missing.apk is left behind.
		assertFalse(game.getFileStreamPath("missing.apk").exists());
		assertEquals("下载", buttonText(0));
	}

	@Test
	public void installThatCannotStartDeletesApk() throws Exception {
		File apk = game.getFileStreamPath("skyrace.apk");
		// An empty file at the apk path is enough for the row to offer install.
		assertTrue(apk.createNewFile());
		assertEquals("安装", buttonText(0));
		// With checkActivities on, Robolectric throws when no activity handles an intent, so
		// installApk returns false.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tapButton(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("安装失败", ShadowToast.getTextOfLatestToast());
		// A failed install is expected to delete the apk, so the row falls back to download.
		assertFalse(apk.exists());
		assertEquals("下载", buttonText(0));
	}

	@Test
	public void openStartsInstalledGameOrToastsWhenItCannot() {
		ComponentName main = new ComponentName("com.mirorix.tankwar", "com.mirorix.tankwar.Main");
		RecommendActTest.install("com.mirorix.tankwar");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// tankwar gets a launcher activity so the open button has something to start; deepsea is
		// installed without one, so opening it fails.
		shadowOf(game.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(game.getPackageManager()).addIntentFilterForActivity(main, launcher);
		tapButton(1);
		assertEquals(main, shadowOf(list).getNextStartedActivity().getComponent());

		RecommendActTest.install("com.mirorix.deepsea");
		tapButton(2);
		assertEquals("打开失败", ShadowToast.getTextOfLatestToast());
	}
}
