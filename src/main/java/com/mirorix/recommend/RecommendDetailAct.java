/*
 * Shows the detail page for the static recommendBean chosen in the list. Extra detail is loaded
 * through the shared RecommendAct.recommendOperator on a worker thread, with a retry every 3
 * seconds while a connection exists. The bottom button follows the same state rules as the list
 * rows: updateBeanState recomputes the state on each resume, and updateBtnText relabels the
 * button. A DownloadReceiver pushes progress and state changes as broadcasts arrive. MyHandler
 * brings detail results back to the main thread and drops them once the page is destroyed.
 */
package com.mirorix.recommend;

import android.app.Activity;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mirorix.flygame.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class RecommendDetailAct extends Activity implements View.OnClickListener {
	/**
	 * Screen size in pixels, refreshed in every onCreate and used to size the screenshot views.
	 */
	public static int SCREEN_W = 0;
	public static int SCREEN_H = 0;

	private DisplayMetrics displayMetrics;

	private ImageButton ibBack;
	private Button btnBottom;
	private ProgressBar progressBar;
	private DownloadReceiver downloadReceiver;
	/**
	 * Set by the list row's click just before this activity starts; it is read everywhere below
	 * without further null checks.
	 */
	public static RecommendBean recommendBean;
	private LinearLayout detailLayout, largeIconLayout;
	private PackageManager packageManager;
	private MyHandler myHandler = new MyHandler(this);
	private static final int MSG_RECOM_DETAIL_SUCCESS = 0x111;
	private static final int MSG_RECOM_DETAIL_FAILED = 0x112;
	private TextView tvIntroduce, tvIntroduceRed, tvApkSize, tvTopAppName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		SCREEN_W = displayMetrics.widthPixels;
		SCREEN_H = displayMetrics.heightPixels;
		// This check runs before setContentView, so on failure there are no views and no
		// registered receiver; onDestroy's null check covers this path.
		if (recommendBean == null
				|| RecommendAct.recommendOperator == null) {
			Toast.makeText(RecommendDetailAct.this, "数据获取异常", Toast.LENGTH_SHORT)
					.show();
			finish();
			return;
		}
		packageManager = getPackageManager();

		setContentView(R.layout.act_recom_detail);

		tvTopAppName = (TextView) findViewById(R.id.recomdetails_topappname);
		tvTopAppName.setText(recommendBean.getAppName());
		tvIntroduce = (TextView) findViewById(R.id.recomdetails_detailsintroduction);
		tvIntroduceRed = (TextView) findViewById(R.id.recomdetails_detailsintroduction_red);
		tvApkSize = (TextView) findViewById(R.id.recomdetails_appapksize);
		btnBottom = (Button) findViewById(R.id.recomdetails_btn);
		btnBottom.setOnClickListener(this);
		ibBack = (ImageButton) findViewById(R.id.recomdetails_backbtn);
		ibBack.setOnClickListener(this);

		downloadReceiver = new DownloadReceiver(
				RecommendAct.recommendOperator);
		downloadReceiver.setOnDownloadListener(new OnDownloadListener() {

			@Override
			public void onDownloadProgress(RecommendBean bean, int downloadSize,
					int speed) {
				bean.setDownProgress(downloadSize);
				bean.setDownSpeed(speed);
				// Progress events change no state; updateDownloadText writes to the button only
				// while the state is still downloading.
				updateDownloadText(downloadSize, speed);
			}

			@Override
			public void onDownloadFailed(RecommendBean app) {
				// 下载失败
				app.setState(274);
				updateBtnText();
			}

			@Override
			public void onDownloadComplete(RecommendBean app) {
				app.setDownSpeed(100);
				// 已下载
				app.setState(275);
				updateBtnText();
				// Installation starts as soon as the download completes, without the failure
				// handling of the install button.
				Tool.installApk(RecommendDetailAct.this, app);
			}

		});

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		detailLayout = (LinearLayout) findViewById(R.id.page_layout);

		registerReceiver(downloadReceiver, new IntentFilter(
				"com.mirorix.zuanqian.receiver.DownloadReceiver"));

		// The fetch starts before largeIconLayout is looked up. Its result is handled on the main
		// thread only after onCreate returns, so the field is set by then.
		getDetailInfo();
		largeIconLayout = (LinearLayout) findViewById(R.id.recomdetails_scrollview)
				.findViewById(R.id.recomdetails_picture);
	}

	@Override
	protected void onResume() {
		// State must be recomputed before relabeling, so that an app installed or removed while
		// the user was away shows the right action.
		updateBeanState();
		updateBtnText();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recomdetails_backbtn:
			btnBack();
			break;
		case R.id.recomdetails_btn:
			btnRecomDetail();
			break;
		}
	}

	private void btnBack() {
		finish();
	}

	private void btnRecomDetail() {
		// Mirrors the list row actions. For a download, the state changes later through
		// broadcasts, and the label refresh at the end only reflects what is known now.
		switch (recommendBean.getState()) {
		case 273: // 已安装
			try {
				startActivity(packageManager
						.getLaunchIntentForPackage(recommendBean
								.getPackageName()));
			} catch (Exception e) {
				Toast.makeText(RecommendDetailAct.this, "打开失败",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case 275: // 已下载
			if (!Tool.installApk(RecommendDetailAct.this, recommendBean)) {
				recommendBean.setState(274);
				Toast.makeText(RecommendDetailAct.this, "安装失败",
						Toast.LENGTH_SHORT).show();
				String apkurl = recommendBean.getApkUrl();
				// Deletes the cached apk named by the URL's last path segment, e.g.
				// ".../x/app.apk" gives "app.apk", so the next resume falls back to the download
				// state.
				String apkName = apkurl.substring(apkurl.lastIndexOf('/') + 1,
						apkurl.length());
				FileCache.deleteFile(getFileStreamPath(apkName), true);
			}
			break;
		case 276: // 下载中
			break;
		default:
			Tool.downLoadApk(RecommendDetailAct.this, recommendBean);
			break;
		}
		updateBtnText();
	}

	private void getDetailInfo() {
		// Each call starts a fresh thread. The operator's boolean result becomes a success or
		// failure message on the main thread.
		new Thread() {
			public void run() {
				if (RecommendAct.recommendOperator
						.getRecommendDetail(recommendBean)) {
					myHandler.sendEmptyMessage(MSG_RECOM_DETAIL_SUCCESS);
				} else {
					myHandler.sendEmptyMessage(MSG_RECOM_DETAIL_FAILED);
				}
			}
		}.start();
	}

	private static class MyHandler extends Handler {
		WeakReference<RecommendDetailAct> mActivity;

		public MyHandler(RecommendDetailAct act) {
			mActivity = new WeakReference<RecommendDetailAct>(act);
		}

		public void handleMessage(Message msg) {
			RecommendDetailAct recommendDetailAct = mActivity.get();
			// 页面已关闭时不再处理结果, 也不再重试
			if (recommendDetailAct == null || recommendDetailAct.isDestroyed())
				return;
			switch (msg.what) {
			case MSG_RECOM_DETAIL_SUCCESS:
				recommendDetailAct.handleRecomDetailSuccess();
				break;
			case MSG_RECOM_DETAIL_FAILED:
				recommendDetailAct.handleRecomDetailFailed();
				break;
			}
		};
	}

	private void handleRecomDetailFailed() {
		// Retries only while connected. Otherwise no retry is scheduled and the detail stays
		// unloaded until the page is reopened.
		if (Tool.checkConnect(RecommendDetailAct.this))
			// 隔3秒再重试, 不连续请求
			myHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getDetailInfo();
				}
			}, 3000);
	}

	private void handleRecomDetailSuccess() {
		ArrayList<String> largeIcons = recommendBean.getLargeIcons();
		if (largeIcons != null && largeIcons.size() > 0) {
			// Old screenshots are cleared so a repeated success does not add duplicates.
			if (largeIconLayout.getChildCount() > 0) {
				largeIconLayout.removeAllViews();
			}
			int length = largeIcons.size();
			for (int i = 0; i < length; i++) {
				String imgUrl = largeIcons.get(i);
				Bitmap bmpFromSD = FileCache.getInstance(RecommendDetailAct.this)
						.getBmp(imgUrl);
				final ImageView picture_ImageView = new ImageView(this);
				// A cached bitmap shows at once; otherwise a spinning placeholder stays until a
				// worker thread fetches the image. A null download leaves the placeholder in
				// place.
				if (bmpFromSD != null) {
					picture_ImageView.setImageBitmap(bmpFromSD);
				} else {
					picture_ImageView.startAnimation(AnimationUtils
							.loadAnimation(RecommendDetailAct.this,
									R.anim.progress_rotate));
					picture_ImageView
							.setImageResource(R.drawable.progressbarbig);
					// 图像加载
					new Thread() {
						public void run() {
							final Bitmap bmp = Tool.getImageFromUrl(imgUrl);
							if (bmp != null) {
								// The view update is posted to the main thread, while saving to
								// the cache continues on the worker thread.
								myHandler.post(new Runnable() {
									@Override
									public void run() {
										if (picture_ImageView.getAnimation() != null)
											picture_ImageView.getAnimation()
													.cancel();
										picture_ImageView.setImageBitmap(bmp);
									}
								});
								// 开始存储图像
								FileCache.getInstance(RecommendDetailAct.this)
										.savaBmpData(imgUrl, bmp);
							}
						}
					}.start();
				}

				// Each screenshot is half the screen width less 14 px, at 3:2 height; for 1080 px,
				// w is 526 and h is 789. With the 7 px side margins, two images fill exactly 2 ×
				// 540 = 1080 px.
				int w = SCREEN_W / 2 - 14;
				int h = (int) (w * 1.5f);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w,
						h);

				picture_ImageView.setLayoutParams(lp);
				// Margins are set on the same params object already attached to the view, so they
				// still apply when it is added below.
				lp.setMargins(7, 0, 7, 0);

				largeIconLayout.addView(picture_ImageView);
			}
		}
		// When the row is narrower than the screen, a negative scroll of half its width shifts the
		// content toward the right.
		if (largeIconLayout.getWidth() < SCREEN_W)
			largeIconLayout.scrollTo(-largeIconLayout.getWidth() / 2, 0);

		tvIntroduce.setText(recommendBean.getDetailIntroduce());
		tvIntroduceRed.setText(recommendBean.getDetailIntroduceRed());
		
		tvApkSize.setText(recommendBean.getPackageSize());

		progressBar.setVisibility(View.GONE);
		detailLayout.setVisibility(View.VISIBLE);
	}

	private void updateBtnText() {
		String btnText = "";
		// The label is rebuilt from the state alone. While downloading, the richer progress text
		// is posted first and then overrides this plain label once it runs, if the state is still
		// downloading.
		switch (recommendBean.getState()) {
		case 273: // 已安装
			btnText = "打开";
			break;
		case 275: // 已下载
			btnText = "安装";
			break;
		case 276: // 下载中
			updateDownloadText(recommendBean.getDownProgress(),
					recommendBean.getDownSpeed());
			btnText = "下载中:" + recommendBean.getDownProgress() + "%";
			break;
		default:
			btnText = "下载";
			break;
		}
		btnBottom.setText(btnText);
	}

	private void updateDownloadText(final int downloadSize, final int speed) {
		String desc = "已下载:" + downloadSize + "% ("
				+ Tool.parseSpeedToText(speed) + ")";
		final SpannableStringBuilder sb = SpannableStringBuilder.valueOf(desc);
		// 14 sp is converted to pixels with the stored display metrics, so the span size follows
		// the user's font scale.
		int textSize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 14, displayMetrics);
		AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(textSize);
		sb.setSpan(absoluteSizeSpan, 0, sb.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Posting keeps the text change on the button's UI thread; the state is checked again when
		// the runnable runs, not when it was queued.
		btnBottom.post(new Runnable() {
			@Override
			public void run() {
				// 下载已结束(完成或失败)时不再覆盖按钮文字
				if (recommendBean.getState() == 276)
					btnBottom.setText(sb);
			}
		});
	}

	/**
	 * Uses the same rules as the list rows: an installed package wins, a running download keeps
	 * its state, and otherwise the cached apk file decides between downloaded and download.
	 */
	private void updateBeanState() {
		if (Tool.isApkInstalled(this, recommendBean
				.getPackageName()))
			recommendBean.setState(273);
		else if (recommendBean.getState() != 276) {
			// 判断安装包是否已下载
			if (FileCache.getInstance(RecommendDetailAct.this).isFileExist(RecommendDetailAct.this,
					recommendBean.getApkUrl()))
				recommendBean.setState(275);
			else
				recommendBean.setState(274);
		}
	}

	@Override
	protected void onDestroy() {
		// 数据异常时接收器未注册
		if (downloadReceiver != null)
			unregisterReceiver(downloadReceiver);
		super.onDestroy();
	}
}
