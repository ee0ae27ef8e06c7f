/*
 * Shows the recommended apps held in the static recommendOperator as a list. The list is fetched
 * on a background thread unless it was already preloaded and is non-empty. Each row's button label
 * and action follow the bean's state: open when installed, install when the package file is
 * cached, progress while downloading, otherwise download. A DownloadReceiver updates the shared
 * beans as broadcasts arrive, and every change sends a refresh message that MyHandler turns into
 * notifyDataSetChanged on the main thread. recommendOperator must be set before launch, or the
 * activity finishes at once.
 */
package com.mirorix.recommend;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mirorix.flygame.R;

import java.lang.ref.WeakReference;

public class RecommendAct extends Activity {

	private PackageManager packageManager;
	private ListView lvRecomList;
	private ImageButton btnBack;
	/**
	 * Only read in this class, never assigned; RecommendDetailAct reads the same instance, so both
	 * screens share one set of beans.
	 */
	public static RecommendOperator recommendOperator;
	/**
	 * Holds the activity through a weak reference, so queued messages do not keep a finished
	 * activity alive.
	 */
	private MyHandler handler = new MyHandler(this);
	private ProgressBar prgLoading;

	/**
	 * These codes only choose which private handler method runs; RecommendDetailAct reuses the
	 * same values for its own handler.
	 */
	private static final int MSG_RECOM_SUCCESS = 0x111;
	private static final int MSG_RECOM_FAILED = 0x112;
	private DownloadReceiver downloadReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_recom);
		
		FileCache.getInstance(this);

		// Each callback below changes the bean's download fields or state and then sends
		// MSG_RECOM_SUCCESS, so the row's button is rebuilt on the next getView.
		downloadReceiver = new DownloadReceiver(recommendOperator);
		downloadReceiver.setOnDownloadListener(new OnDownloadListener() {

			@Override
			public void onDownloadProgress(RecommendBean bean, int downloadSize,
					int speed) {
				bean.setDownProgress(downloadSize);
				bean.setDownSpeed(speed);
				// 下载中
				bean.setState(276);
				// The success code doubles as a plain refresh request here.
				handler.sendEmptyMessage(MSG_RECOM_SUCCESS);
			}

			@Override
			public void onDownloadFailed(RecommendBean app) {
				// 下载失败
				app.setState(274);
				handler.sendEmptyMessage(MSG_RECOM_SUCCESS);
			}

			@Override
			public void onDownloadComplete(RecommendBean app) {
				app.setDownSpeed(100);
				// 已下载
				app.setState(275);
				handler.sendEmptyMessage(MSG_RECOM_SUCCESS);
				// Installation starts as soon as the row is marked downloaded; the result is
				// ignored, unlike the row's install button, which handles a failed install.
				Tool.installApk(RecommendAct.this, app);
			}

		});
		// Only broadcasts with exactly this action reach the receiver; it stays registered until
		// onDestroy.
		registerReceiver(downloadReceiver, new IntentFilter(
				"com.mirorix.zuanqian.receiver.DownloadReceiver"));

		packageManager = getPackageManager();
		lvRecomList = (ListView) findViewById(R.id.lv_recom_list);
		lvRecomList.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled rows are reused; the inflate and the clickable flag happen once per new
				// view.
				if (convertView == null) {
					convertView = LayoutInflater.from(RecommendAct.this)
							.inflate(R.layout.item_recom, null);
					convertView.setClickable(true);
				}
				final RecommendBean bean = RecommendAct.recommendOperator
						.getBeanDatas().get(position);
				// The listener is replaced on every bind, because a recycled view still carries
				// the listener for its previous position's bean.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						RecommendDetailAct.recommendBean = bean;
						startActivity(new Intent(RecommendAct.this, RecommendDetailAct.class));
					}
				});
				// 加载icon
				ImageView ivIcon = (ImageView) convertView
						.findViewById(R.id.recomitem_icon);
				// The spin runs until a bitmap is shown; it is cancelled only on the branch where
				// the bean already holds its icon.
				ivIcon.startAnimation(AnimationUtils.loadAnimation(
						RecommendAct.this, R.anim.progress_rotate));
				// Icon lookup order: the bitmap in the bean, then the FileCache copy keyed by the
				// URL, then a network fetch on a new thread. The fetched image is saved to the
				// cache, stored in the bean and followed by a refresh, so the next bind takes the
				// first branch.
				Bitmap bmp = bean.getBmpIcon();
				if (bmp != null) {
					ivIcon.setImageBitmap(bmp);
					if (ivIcon.getAnimation() != null)
						ivIcon.getAnimation().cancel();
				} else if (bean.getIconUrl() != null) {
					Bitmap bmpSD = FileCache.getInstance(RecommendAct.this)
							.getBmp(bean.getIconUrl());
					if (bmpSD == null)
						new Thread() {
							public void run() {
								Bitmap downBmp = Tool.getImageFromUrl(bean
										.getIconUrl());
								FileCache.getInstance(RecommendAct.this)
										.savaBmpData(bean.getIconUrl(), downBmp);
								bean.setBmpIcon(downBmp);
								handler.sendEmptyMessage(MSG_RECOM_SUCCESS);
							};
						}.start();
					else {
						bean.setBmpIcon(bmpSD);
						handler.sendEmptyMessage(MSG_RECOM_SUCCESS);
					}
				}
				TextView tvAppName = (TextView) convertView
						.findViewById(R.id.recomitem_appname);
				String content = bean.getAppName() + " ("
						+ bean.getPackageSize() + ")";
				SpannableStringBuilder ssb = new SpannableStringBuilder(content);
				// The span starts where the name ends, so only the size suffix is recolored; for
				// name "Foo" and size "2M", content is "Foo (2M)" and the span covers indices 3 to
				// 8.
				ssb.setSpan(new ForegroundColorSpan(0x44000000),
						bean.getAppName().length(), content.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tvAppName.setText(ssb);
				TextView tvAppIntroduce = (TextView) convertView
						.findViewById(R.id.recomitem_introduction);
				tvAppIntroduce.setText(bean.getIntroduce());

				Button btn = (Button) convertView
						.findViewById(R.id.recomitem_btn);

				// 修改bean中的下载信息
				if (Tool.isApkInstalled(RecommendAct.this, bean.getPackageName()))
					bean.setState(273);
				else if (bean.getState() != 276) {
					// 判断安装包是否已下载
					if (FileCache.getInstance(RecommendAct.this).isFileExist(RecommendAct.this, bean.getApkUrl()))
						bean.setState(275);
					else
						bean.setState(274);
				}
				// The state is fixed just above: an installed package always wins, a row that is
				// downloading keeps its state, and otherwise the cached apk file picks between
				// downloaded and download.
				String btnText;
				View.OnClickListener clickListener;
				switch (bean.getState()) {
				case 273: // 已安装
					btnText = "打开";
					clickListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								startActivity(packageManager
										.getLaunchIntentForPackage(bean
												.getPackageName()));
							} catch (Exception e) {
								Toast.makeText(RecommendAct.this, "打开失败",
										Toast.LENGTH_SHORT).show();
							}
						}
					};
					break;
				case 275: // 已下载
					btnText = "安装";
					clickListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// If installation fails, the row drops back to the download state. The
							// cached apk is deleted, named by the URL's last path segment
							// (".../x/app.apk" gives "app.apk"), and the list is refreshed.
							if (!Tool.installApk(RecommendAct.this, bean)) {
								bean.setState(274);
								handler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(RecommendAct.this, "安装失败",
												Toast.LENGTH_SHORT).show();
									}
								});
								String apkurl = bean.getApkUrl();
								String apkName = apkurl.substring(
										apkurl.lastIndexOf('/') + 1,
										apkurl.length());
								FileCache.deleteFile(
										getFileStreamPath(apkName), true);
								handler.sendEmptyMessage(MSG_RECOM_SUCCESS);
							}
						}
					};
					break;
				case 276: // 下载中
					btnText = "下载中:"
							+ bean.getDownProgress() + "%";
					// An empty listener is still set, so a recycled button cannot keep an action
					// from another state.
					clickListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					};
					break;
				default:
					btnText = "下载";
					clickListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Tool.downLoadApk(RecommendAct.this, bean);
						}
					};
					break;
				}
				btn.setText(btnText);
				btn.setOnClickListener(clickListener);
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return RecommendAct.recommendOperator.getBeanDatas().get(
						position);
			}

			@Override
			public int getCount() {
				// Returns 0 while the operator is null, so setting the adapter before the null
				// check below does not touch the missing list.
				return RecommendAct.recommendOperator == null ? 0
						: RecommendAct.recommendOperator.getBeanDatas().size();
			}
		});
		prgLoading = (ProgressBar) findViewById(R.id.progress_loading);
		// Stays visible until the first refresh message reaches handleRecomSuccess.
		prgLoading.setVisibility(View.VISIBLE);
		if (recommendOperator == null) {
			finish();
			return;
		}
		// Preloaded, non-empty data is shown immediately. Otherwise a listener is installed and
		// getDataFromSer runs off the main thread; onRecommendResult reports back as a success or
		// failure message.
		if (recommendOperator.isPreLoad()
				&& recommendOperator.getBeanDatas().size() > 0) {
			handler.sendEmptyMessage(MSG_RECOM_SUCCESS);
			((BaseAdapter) lvRecomList.getAdapter()).notifyDataSetChanged();
		} else {
			recommendOperator.setPreLoad(false);
			recommendOperator.setRecommendListener(new OnRecommendListener() {
				@Override
				public void onRecommendResult(boolean isSuccess, int size) {
					if (isSuccess) {
						handler.sendEmptyMessage(MSG_RECOM_SUCCESS);
					} else {
						handler.sendEmptyMessage(MSG_RECOM_FAILED);
					}
				}
				
				@Override
				public void onPreLoadRecommendResult(boolean isSuccess, int size) {
				}
			});
			new Thread() {
				@Override
				public void run() {
					recommendOperator.getDataFromSer(recommendOperator
							.getParams());
				}
			}.start();
		}
		btnBack = (ImageButton) findViewById(R.id.recom_backbtn);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RecommendAct.this.finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate, which runs before the early finish, so the
		// receiver is always registered here.
		unregisterReceiver(downloadReceiver);
		super.onDestroy();
	}

	/**
	 * Every refresh also hides the spinner; after the first success, later calls only redraw the
	 * rows.
	 */
	private void handleRecomSuccess() {
		((BaseAdapter) lvRecomList.getAdapter()).notifyDataSetChanged();
		prgLoading.setVisibility(View.GONE);
	}

	/**
	 * Any failed fetch ends the screen after a short toast.
	 */
	private void handleRecomFailed() {
		Toast.makeText(RecommendAct.this, "数据获取异常!", Toast.LENGTH_SHORT).show();
		RecommendAct.this.finish();
	}

	private static class MyHandler extends Handler {
		WeakReference<RecommendAct> mActivity;

		public MyHandler(RecommendAct act) {
			mActivity = new WeakReference<RecommendAct>(act);
		}

		public void handleMessage(Message msg) {
			// Dispatches on msg.what to the activity the weak reference points to.
			RecommendAct recommendAct = mActivity.get();
			switch (msg.what) {
			case MSG_RECOM_SUCCESS:
				recommendAct.handleRecomSuccess();
				break;
			case MSG_RECOM_FAILED:
				recommendAct.handleRecomFailed();
				break;
			}
		};
	}

	@Override
	protected void onResume() {
		((BaseAdapter) lvRecomList.getAdapter()).notifyDataSetChanged();
		super.onResume();
	}
}
