/*
 * Robolectric test of the detail screen for the first preloaded game: it waits for the page to
 * appear after the detail fetch, then checks texts from the list and detail JSON, two screenshot
 * views, the resolved screenshot URL and its cached bitmap, and that back closes the screen.
 */
package com.mirorix.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import com.mirorix.flygame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecommendDetailActTest {

	@Test
	public void detailShowsTextsSizeAndScreenshots() throws Exception {
		RecommendStub.startGame();
		// The bean must be in the static field before the activity is built, as the screen reads
		// it while being set up.
		RecommendDetailAct.recommendBean = RecommendAct.recommendOperator.getBeanDatas().get(0);
		RecommendDetailAct act = Robolectric.buildActivity(RecommendDetailAct.class).setup().get();
		View page = act.findViewById(R.id.page_layout);
		// The page becomes visible only once detail data has arrived, and by then the progress bar
		// is gone.
		RecommendStub.waitFor(() -> page.getVisibility() == View.VISIBLE);

		assertEquals(View.GONE, act.findViewById(R.id.progressBar).getVisibility());
		// The top name and the button sit outside page_layout, so they are looked up from the
		// decor view.
		assertEquals("天空竞速", RecommendActTest.text(act.getWindow().getDecorView(), R.id.recomdetails_topappname));
		assertEquals("十二条云海赛道，三种战机，随时对战。", RecommendActTest.text(page, R.id.recomdetails_detailsintroduction));
		assertEquals("首发送双倍金币！", RecommendActTest.text(page, R.id.recomdetails_detailsintroduction_red));
		assertEquals("3.2M", RecommendActTest.text(page, R.id.recomdetails_appapksize));
		assertEquals("下载", RecommendActTest.text(act.getWindow().getDecorView(), R.id.recomdetails_btn));
		LinearLayout pictures = act.findViewById(R.id.recomdetails_picture);
		assertEquals(2, pictures.getChildCount());
		String shot = RecommendDetailAct.recommendBean.getLargeIcons().get(1);
		// Screenshot paths from the detail JSON come out as absolute URLs on the server's host and
		// port.
		assertEquals("http://127.0.0.1:18181/shots/skyrace2.png", shot);
		RecommendStub.waitFor(() -> FileCache.getInstance(act).getBmp(shot) != null);

		act.findViewById(R.id.recomdetails_backbtn).performClick();
		assertTrue(act.isFinishing());
	}
}
