/*
 * Robolectric tests of the recommend list screen RecommendAct, plus helpers that DownloadTest
 * reuses. Setup starts the game and waits for the preload; tests then open the list and check
 * rows, button texts by state, the icon cache, the tap into the detail screen, and how the screen
 * closes on a failed fetch or a missing operator.
 */
package com.mirorix.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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

@RunWith(RobolectricTestRunner.class)
public class RecommendActTest {
	private FlyGame game;

	@Before
	public void startGame() throws Exception {
		game = RecommendStub.startGame();
	}

	static RecommendAct openList(FlyGame game) {
		return Robolectric.buildActivity(RecommendAct.class, new Intent(game, RecommendAct.class)).setup().get();
	}

	static View item(RecommendAct act, int position) {
		ListView list = act.findViewById(R.id.lv_recom_list);
		// Passing null as convertView makes the adapter build a new row, so its texts reflect the
		// bean's current state.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		// Once registered with the shadow package manager, getPackageInfo finds the package, so
		// recommend Tool.isApkInstalled returns true.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	@Test
	public void listShowsGamesWithButtonByState() throws Exception {
		install("com.mirorix.tankwar");
		// getFileStreamPath resolves inside getFilesDir, so this is the file getApkFile looks for
		// as deepsea's apk.
		assertTrue(new File(game.getFilesDir(), "deepsea.apk").createNewFile());
		RecommendAct act = openList(game);
		// Icons load in the background, so the test waits until every bean has one before reading
		// rows.
		RecommendStub.waitFor(() -> {
			for (RecommendBean bean : RecommendAct.recommendOperator.getBeanDatas())
				if (bean.getBmpIcon() == null)
					return false;
			return true;
		});
		assertEquals(View.GONE, act.findViewById(R.id.progress_loading).getVisibility());
		View first = item(act, 0);
		// The name line joins appName and packageSize as name (size).
		assertEquals("天空竞速 (3.2M)", text(first, R.id.recomitem_appname));
		assertEquals("驾驶战机穿越云海，争夺第一。", text(first, R.id.recomitem_introduction));
		// Button text follows state: 下载 with nothing on disk, 打开 for an installed package, 安装 when
		// the apk file exists.
		assertEquals("下载", text(first, R.id.recomitem_btn));
		assertEquals("打开", text(item(act, 1), R.id.recomitem_btn));
		assertEquals("安装", text(item(act, 2), R.id.recomitem_btn));
		RecommendBean bean = RecommendAct.recommendOperator.getBeanDatas().get(0);
		// The icon is also cached on disk under its iconUrl.
		assertNotNull(FileCache.getInstance(act).getBmp(bean.getIconUrl()));

		act.findViewById(R.id.recom_backbtn).performClick();
		assertTrue(act.isFinishing());
	}

	@Test
	public void unreachableServerToastsAndCloses() throws Exception {
		// Port 1 refuses the connection, and a fresh operator has preLoad false and an empty list,
		// so getDataFromSer reports isSuccess false with size 0 through the normal callback.
		RecommendAct.recommendOperator = new RecommendOperator(game, "http://127.0.0.1:1/");
		RecommendAct act = openList(game);
		RecommendStub.waitFor(act::isFinishing);
		assertEquals("数据获取异常!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void listWithoutOperatorCloses() {
		RecommendAct.recommendOperator = null;
		// With no operator the screen finishes during setup, before any fetch.
		assertTrue(openList(game).isFinishing());
	}

	@Test
	public void tapOpensDetailOfTappedGame() {
		RecommendAct act = openList(game);
		item(act, 1).performClick();
		Intent started = shadowOf(act).getNextStartedActivity();
		assertEquals(RecommendDetailAct.class.getName(), started.getComponent().getClassName());
		// The tapped bean is handed on through the static field RecommendDetailAct.recommendBean.
		assertSame(RecommendAct.recommendOperator.getBeanDatas().get(1), RecommendDetailAct.recommendBean);
	}
}
