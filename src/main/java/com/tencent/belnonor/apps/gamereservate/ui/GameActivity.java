/*
 * Hosts a two-page ViewPager of game fragments with a title indicator kept in step with scrolling,
 * plus a floating promotion entry filled from GameRecommendLoader. When a recommendation arrives,
 * showGameDialog maps its sortOrder to a link type, copies its apps into rcmApps and gameRecord,
 * and shows the floater. If the record's first item name differs from the one stored in shared
 * preferences, the big picture is preloaded, shown once in a dialog, recorded, and dismissed about
 * three seconds later from a background thread. Tapping the floater reopens that dialog, and
 * tapping the picture starts auto-installing downloads for every recommended app, with listeners
 * that report removal and install.
 */
package com.tencent.belnonor.apps.gamereservate.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import ui.adapter.TabPagerAdapter;

import app.AppContext;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;
import com.tencent.belnonor.apps.obterel.download.DownloadCallback;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSoftItem;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.ObterelYyEntry;
import com.tencent.belnonor.permission.utils.ToastController;
import com.tencent.belnonor.ui.base.activity.PimBaseFragmentActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.components.TitleIndicatorLinearLayout;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.object.TabInfo;
import com.tencent.wscl.wslib.platform.FileLog;

import app.download.helper.DownloadItemConverter;

import executor.BackgroundExecutor;

import app.gamelist.GameRecommendLoader;

import prefs.SharedPrefsSettings;

import app.obterel.recommend.ObterelRecoverLogic;

import app.report2.ObteRelUsageReporter;
import app.report2.SoftUseUploadController;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏预约页
 */
@Deprecated
public class GameActivity extends PimBaseFragmentActivity {
	/**
	 * Tag passed to every FileLog call in this activity.
	 */
	private static final String logTag = "GameActivity";
	
	/**
	 * 进入此Activity时选中的tab，参见
	 * jumpTo*
	 */
	public static final String EXTRA_TAB = "tab";
	
	// #################################### 逻辑字段 ################################################ //
	
	private GameReservateType selectedTab = GameReservateType.NEW_GAME; 		// 当前选中的tab
	/**
	 * Copied from selectedTab at startup and whenever paging comes to rest.
	 */
	private GameReservateType settledTab; 		// 滑动停止时选中的tab
	/**
	 * Filled from the topic's apps in showGameDialog, then read by the dialog's usage records and
	 * by startGameDownloads.
	 */
	private List<RcmAppInfo> rcmApps = null;
	/**
	 * Link type derived from the topic's sortOrder, where 0 to 3 map to the four YyLinkType values
	 * and any other value gives null.
	 */
	ObterelYyEntry.YyLinkType gameType = null;
	/**
	 * Built from the topic in showGameDialog; its downloadUrl is the big picture image and its
	 * first item name is the key compared with preferences.
	 */
	private ObterelYyEntry gameRecord = null;

	// #################################### 缓存字段 ################################################ //
	
	protected ArrayList<TabInfo> tabs = new ArrayList<>(); 		// tab信息缓存，用于创建tabAdapter
	protected TitleIndicatorLinearLayout titleIndicator;
	/**
	 * Built once in initViews from tabs; the pager and the indicator both use it.
	 */
	protected TabPagerAdapter tabAdapter = null; 	// tab适配器，直接保存相关缓存为了方便重用以及避免需要传递大量参数
	protected ViewPager viewPager;
	
	// #################################### onClickListener ##########################################//

	private GameReservateMarker callback = new GameReservateMarker() {
	};

	/**
	 * Keeps the title indicator aligned with the pager and tracks which tab is selected and where
	 * paging settled.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageScrolled(int position, float positionOffset, final int positionOffsetPixels) {
			// Pixel offset is page index times (page width plus margin) plus the drag into the
			// next page; with width 1080, margin 0, position 1 and 200 px it is 1280.
			titleIndicator.setScrollPosition(position * (viewPager.getWidth() + viewPager.getPageMargin()) + positionOffsetPixels);
		}

		@Override
		public void onPageSelected(int position) {
			titleIndicator.selectTab(position);
			// 选中某一页后记录下这一页
			selectedTab = GameReservateType.fromInt(position);
		}
		
		/**
		 * 滑动状态修改时
		 */
		@Override
		public void onPageScrollStateChanged(int state) {
			// State 0 is ViewPager's idle state, so settledTab only changes once a swipe has fully
			// stopped, not on each intermediate selection.
			if (state == 0) {
				settledTab = selectedTab;
			}
		}
	};

	/**
	 * 打开新游戏tab
	 * 
	 * @param from
	 */
	public static void jumpToNewGame(Activity from) {
        // The tab index travels in EXTRA_TAB; initViews reads it and it overrides the default from
        // initTabs.
        Intent it = new Intent(from, GameActivity.class);
     	it.putExtra(EXTRA_TAB, GameReservateType.NEW_GAME.toInt());
     	from.startActivity(it);
	}

    /**
     * 打开游戏预约tab
     * 
     * @param from
     */
	public static void jumpToGameReverate(Activity from) {
		Intent it = new Intent(from, GameActivity.class);
		it.putExtra(EXTRA_TAB, GameReservateType.GAME_REVERVATE.toInt());
		from.startActivity(it);
	}
	
	// #################################### override ##########################################//
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A window feature has to be requested before setContentView installs the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.titled_fragment_tab_activity);

		// Must run before loadFloaterData so the floater views exist when the loader's callback
		// uses them.
		initViews();
		SoftUseUploadController.reportCount(32740, false);

		loadFloaterData();
	}

	/**
	 * showGameDialog posts its work with runOnUiThread, so the loader may call back on any thread.
	 */
	private void loadFloaterData() {
		FileLog.logInfo(logTag, "loadFloaterData");

		GameRecommendLoader l = new GameRecommendLoader(new GameRecommendLoader.ItemCallback() {

			@Override
			public void onItemLoaded(BaseItemInfo baseInfo) {
				FileLog.logInfo(logTag, "onResult");
				showGameDialog(baseInfo);
			}
		});
		l.loadRecommend();
	}

	/**
	 * Floater container and image, looked up in initFloatWindow; a null recommendation hides the
	 * container.
	 */
	View gameFloatLayout;
	ImageView gameImageView;

	/**
	 * 根据推荐数据展示游戏入口
	 */
	private void showGameDialog(final BaseItemInfo baseInfo) {
		// A null item hides the floater; a non-null one is cast to TopicInfo, and any exception in
		// the block, including a failed cast, is only logged.
		FileLog.logInfo(logTag, "initGameDialog " + baseInfo);

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					if (baseInfo != null) {
						gameFloatLayout.setVisibility(View.VISIBLE);

						TopicInfo tp = (TopicInfo) baseInfo;
						FileLog.logInfo(logTag, "mGameType=" + tp.sortOrder);
						switch (tp.sortOrder) {
						case 0:
							gameType = ObterelYyEntry.YyLinkType.YY_H5;
							break;
						case 1:
							gameType = ObterelYyEntry.YyLinkType.YY_DOWNLOAD;
							break;
						case 2:
							gameType = ObterelYyEntry.YyLinkType.YY_WINDOW_H5;
							break;
						case 3:
							gameType = ObterelYyEntry.YyLinkType.YY_WINDOW_DOWNLOAD;
							break;
						default:
							gameType = null;
							FileLog.logError(logTag,"default? " + tp.sortOrder);
							break;
						}

						// A fresh list each time, so a later recommendation replaces the earlier
						// apps instead of adding to them.
						rcmApps = new ArrayList<>();
						rcmApps.addAll(tp.apps);

						// Topic fields are carried over under other names: imageUrl becomes h5Url,
						// subtitle becomes packageName, and bgUrl becomes downloadUrl, which is
						// the big picture.
						gameRecord = new ObterelYyEntry();
						gameRecord.h5Url = tp.imageUrl;
						gameRecord.windowUrl = tp.windowUrl;
						gameRecord.packageName = tp.subtitle;
						gameRecord.downloadUrl = tp.bgUrl;
						gameRecord.items = new ArrayList<>();
						// Each recommended app becomes one recover item, in the same order as
						// tp.apps.
						for (RcmAppInfo app : tp.apps) {
							RecoverSoftItem item = ObterelRecoverLogic.toRecoverItem(app);

							gameRecord.items.add(item);
						}

						// 展现游戏入口
						Glide.with(GameActivity.this).load(tp.imageUrl).into(gameImageView);

						//如果不一样的话,直接下载
						if (!isCachedGame(gameRecord)) {
							// preload fetches the image into Glide's cache without a view; on
							// success the dialog is shown and loads the same URL into its
							// ImageView.
							Glide.with(GameActivity.this).load(gameRecord.downloadUrl).listener(new RequestListener<Drawable>() {
								@Override
								public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
									showBigPictureDialog();
									// The key is saved only after the picture is ready, so a
									// failed load leaves the old key and the popup is tried again
									// next time.
									saveGameCache(gameRecord);

									// The three-second wait runs on BackgroundExecutor so the UI
									// thread is not blocked; if the user closed the dialog first,
									// isShowing is false and nothing happens.
									BackgroundExecutor.getInstance().execute(new Runnable() {
										@Override
										public void run() {

											try {
												Thread.sleep(3000);
											} catch (Exception e) {
												FileLog.logError(logTag, e.toString());
											}

											dismissBigPictureDialog();
										}
									});

									// Returning false lets Glide carry on with its normal handling
									// of the resource.
									return false;
								}

								@Override
								public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
									// On failure there is no dialog and no saved key.
									return false;
								}
							}).preload();
						}

					} else {
						gameFloatLayout.setVisibility(View.GONE);
					}
				} catch (final Exception e) {
					FileLog.logError(logTag,e.toString());
				}
			}
		});
	}

    /**
     * 检查要显示的大图跟前一次显示的大图是否一样
     */
	private boolean isCachedGame(ObterelYyEntry gameRecord) {
		// A null record counts as cached, so no popup is attempted.
		if (gameRecord == null) {
			return true;
		}
		// The stored value is the first item name written by saveGameCache for the last popup
		// shown.
		String sp = SharedPrefsSettings.getInstance().getString("K_L_A_P_G_D_P", "");
		String cur = gameRecord.firstItemName();
		FileLog.logInfo(logTag, "sp=" + sp + " cur=" + cur);
		if (sp.equals(cur)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 保存游戏的相关信息用于之后的比较
	 */
	private void saveGameCache(ObterelYyEntry gameRecord) {
		// Writes the key that isCachedGame compares against; a null record leaves the stored value
		// untouched.
		if (gameRecord == null) {
			return;
		}
		String cur = gameRecord.firstItemName();
		FileLog.logInfo(logTag, "cur=" + cur);
		SharedPrefsSettings.getInstance().putString("K_L_A_P_G_D_P", cur);
	}

	/**
	 * Called from a background thread, so the dismiss is posted to the UI thread.
	 */
	private void dismissBigPictureDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FileLog.logInfo(logTag, "dismissBigPictureDialog");
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Holds the most recently created picture dialog; each showBigPictureDialog call replaces it,
	 * and the click handlers and the delayed dismiss act on whatever it holds at that moment.
	 */
	Dialog dialog = null;

	private void showBigPictureDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Inflated without a parent because the view becomes the dialog's custom content.
				View v = LayoutInflater.from(AppContext.context).inflate(R.layout.obterel_game_layout, null, false);

				v.findViewById(R.id.game_close).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 关闭弹窗打点
						SoftUseUploadController.reportCount(33812, false);
						dialog.dismiss();
					}
				});

				// View.setAlpha exists only from Honeycomb (API 11), hence the version check.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					v.findViewById(R.id.game_close).setAlpha(0.5f);
				}
				ImageView imageView = (ImageView) v.findViewById(R.id.game_bg);

				try {
					// The picture URL is gameRecord.downloadUrl, the same URL that was preloaded.
					Glide.with(GameActivity.this).load(gameRecord.downloadUrl).into(imageView);
				} catch (Exception e) {
					FileLog.logError(logTag,e.toString());
				}

				v.findViewById(R.id.game_layout).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SoftUseUploadController.reportCount(33809, false);

						// Downloads are queued before the dialog closes.
						startGameDownloads();
						dialog.dismiss();
					}
				});

				// 显示
				DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(GameActivity.this, getClass());
				builder.setCancelable(true)
						.setCustomView(v)
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// 关闭弹窗打点
								SoftUseUploadController.reportCount(33812, false);
							}
						});
				// A new dialog is built on every call, including each floater tap.
				dialog = builder.create(11);
				dialog.show();
				SoftUseUploadController.reportCount(33808, false);
				// 上报曝光数据
				for (RcmAppInfo info : rcmApps) {
					int ver = 0;
					try {
						ver = Integer.parseInt(info.md5);
					} catch (Exception e) {
						e.printStackTrace();
					}
					ObteRelUsageReporter.addObteRelItemLegacy(1, 9, info.appId, info.packageName, info.versionName, ver, info.apkUrl, true, false, info.fileSize,
							info.certSignature, info.appName, info.detailUrl, info.description, "");
				}
			}
		});

		// This loop runs on the calling thread right after the post, before the dialog exists,
		// adding type-2 records; the posted block later adds type-1 records with the same fields.
		for (RcmAppInfo info : rcmApps) {
			int ver = 0;
			try {
				ver = Integer.parseInt(info.md5);
			} catch (Exception e) {
				e.printStackTrace();
			}
			ObteRelUsageReporter.addObteRelItemLegacy(2, 9, info.appId, info.packageName, info.versionName, ver, info.apkUrl, true, false, info.fileSize,
					info.certSignature, info.appName, info.detailUrl, info.description, "");
		}
	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		// initTabs fills tabs and supplies the default tab, which the intent extra then replaces;
		// a missing extra gives index 0.
		selectedTab = initTabs(tabs); 

		// 2.读取数据
		Intent it = getIntent();
		if(it != null){
			selectedTab = GameReservateType.fromInt(it.getIntExtra(EXTRA_TAB, 0));
		}
		
		// 3.创建和适配并加载ViewPager
		tabAdapter = new TabPagerAdapter(this, getSupportFragmentManager(), tabs);
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(tabAdapter);
		viewPager.setOnPageChangeListener(pageChangeListener);
		// A limit equal to the tab count keeps every fragment alive, so switching pages does not
		// recreate them.
		viewPager.setOffscreenPageLimit(tabs.size());

		// 4.创建和加载indicator
		titleIndicator = (TitleIndicatorLinearLayout) findViewById(R.id.pagerindicator);
		topbar = (AndroidLTopbar) findViewById(R.id.timemachine_and_recycle_new_topbar);
		topbar.setLeftImageView(true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, R.drawable.pimui_back_def_white);
		topbar.setTitleText(getString(R.string.game_activity_title));
		// The indicator is given the start index before setCurrentItem, so both show the same tab.
		titleIndicator.setTabs(selectedTab.toInt(), tabs, viewPager);
		
		// 选中
		viewPager.setCurrentItem(selectedTab.toInt());
		// Gives settledTab a value before any swipe occurs.
		settledTab = selectedTab;

		initFloatWindow();
	}

	private AndroidLTopbar topbar;

	/**
	 * 为每个推荐的app发起下载，下载完成后自动安装
	 */
	private void startGameDownloads() {
		// Each app gets its own listener that captures its item and reacts only when a link equals
		// that item's apkMd5; a new listener is added on each call.
		for (RcmAppInfo info : rcmApps) {
			final DownloadItem item = DownloadItemConverter.baseInfoToSilentDownloadItem(info);
			DownloadCenter.getInstance().addListener(new DownloadCallback() {

				@Override
				public void onRemoved(String link) {
					if (item.apkMd5.equals(link)) {
						// 取消安装弹窗打点
						SoftUseUploadController.reportCount(33811, false);
					}
				}

				@Override
				public void onDownloadsChanged() {

				}

				@Override
				public void onDownloadStarted(String link) {

				}

				@Override
				public void onProgress(String link, int percent, long speedBPS) {

				}

				@Override
				public void onError(String link, int code, String msg) {
				}

				@Override
				public void onInstalled(String link, String msg) {
					// 安装完成打点
					if (item.apkMd5.equals(link)) {
						SoftUseUploadController.reportCount(33810, false);
					}
				}

				@Override
				public void onRecordUpdated(String link, String appName, String packageName) {

				}

				@Override
				public void onCancelled(String link) {

				}

				@Override
				public void onPausedChanged(String link, boolean paused) {

				}

				@Override
				public void onItemsLoaded(List<DownloadItem> list) {

				}

				@Override
				public void onRefresh() {
				}

				@Override
				public void onPackagesChecked(List<String> packageNames) {

				}
			});
			// The flags are set after the listener is registered and before the item is handed to
			// GameDownloadHelper.
			item.paused = true;
			item.autoInstall = true;
			GameDownloadHelper.startGameDownload(this, item);
		}
	}

	/**
	 * 点击悬浮窗
	 */
	private void onFloaterClick() {
		// 弹框横幅点击打点
        SoftUseUploadController.reportCount(33813, false);

		// Rebuilds the dialog from the current gameRecord without checking the saved key.
		showBigPictureDialog();
	}

	/**
	 * 初始化悬浮窗
	 */
	private void initFloatWindow() {
		FileLog.logInfo(logTag, "initGameFloatWindow");

		// Only looks up views and sets the click; visibility is set later by showGameDialog.
		gameFloatLayout = findViewById(R.id.game_float_layout);
		gameFloatLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFloaterClick();
			}
		});
		gameImageView = (ImageView) findViewById(R.id.game_imageview);
	}

	/**
	 * 初始化默认的tabs
	 * 
	 * @return 默认选中的tab
	 */
	protected GameReservateType initTabs(List<TabInfo> tabs) {
		// Insertion order decides the page index, so it must agree with the GameReservateType
		// values used by jumpTo* and fromInt.
		tabs.add(new TabInfo(GameReservateType.NEW_GAME.toInt(), this.getString(R.string.game_reverate_new), NewGameFragment.class));
		tabs.add(new TabInfo(GameReservateType.GAME_REVERVATE.toInt(), this.getString(R.string.game_reverate_reverate), GameReverateFragment.class));
		return GameReservateType.NEW_GAME;
	}


	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Each return to this activity releases ToastController.
		ToastController.release();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// A fixed key and value are added to the bundle before the superclass writes its own
		// state.
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}

}
