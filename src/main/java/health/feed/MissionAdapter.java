/*
 * Drives a RecyclerView on a health screen that mixes summary and guide blocks, walk, download,
 * reading and permission missions, news cards, ad cards and a loading row. setData copies three
 * source lists, has an ItemListBuilder flatten them into DisplayItem rows (a view type plus a
 * payload), and records the first news row so that row alone shows a section header.
 * onCreateViewHolder and onBindViewHolder both dispatch on each row's view type, and binding also
 * sends usage counters, most of them gated by boolean flags or a set of already-seen keys. The
 * constructor registers the adapter with StepCounter and release unregisters it. Step updates
 * reach the cached walk block through onStepChanged, which posts its UI work to the main thread.
 */
package health.feed;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.goldscore.GoldScoreItem;
import com.tencent.belnonor.apps.goldscore.GoldScoreItemStore;
import com.tencent.belnonor.apps.goldscore.GoldScoreManager;
import com.tencent.belnonor.apps.health.missions.DownloadMission;
import com.tencent.belnonor.apps.health.missions.Mission;
import com.tencent.belnonor.apps.health.missions.MissionFilter;
import com.tencent.belnonor.apps.health.missions.WalkMission;
import com.tencent.qqpim.apps.health.news.HealthNewsAdManager;
import com.tencent.qqpim.apps.health.news.ReadCountHelper;
import com.tencent.belnonor.apps.health.ui.DownloadMissionBlock;
import com.tencent.belnonor.apps.health.ui.HealthMainActivity;
import com.tencent.belnonor.apps.health.ui.HealthSummaryView;
import com.tencent.belnonor.apps.health.ui.NotificationGuideBanner;
import com.tencent.belnonor.apps.health.ui.WalkMissionBlock;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.ObterelSoftwareDetailActivity;
import com.tencent.belnonor.ui.accesslayer.RoundedCornerTransformation;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.ads.model.AdImageItem;
import app.ads.model.AdItem;
import app.ads.model.AdTextItem;
import app.AppContext;
import app.device.ConfigFacade;
import app.report2.SoftUseUploadController;
import com.bumptech.glide.request.RequestOptions;
import prefs.SharedPrefsSettings;
import health.steps.StepCounter;
import app.tasks.MonthTask;
import app.tasks.Task;
import app.tasks.WeekTask;
import app.util4.MainThread2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts both as the list adapter and as a step listener. It keeps references to the walk block and
 * the summary view built in onCreateViewHolder so that step updates and release can reach them
 * outside a bind.
 */
public class MissionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StepCounter.StepListener {

	// <editor-fold defaultstate="collapsed" desc="常量">

	// 头部item
	private static final int ITEM_TYPE_HEADER = 0;
	// 汇总金币
	private static final int ITEM_TYPE_SUMMARY = 10;
	// 通知引导
	private static final int ITEM_TYPE_NOTIFY_GUIDE = 11;
	// 步行任务item
	private static final int ITEM_TYPE_MISSION_WALK = 20;
	// 下载软件任务item
	private static final int ITEM_TYPE_MISSION_DOWNLOAD = 30;
	// 阅读文章任务item
	private static final int ITEM_TYPE_MISSION_NEWS = 35;
	// 开启权限任务item
	private static final int ITEM_TYPE_MISSION_NOTIFY = 40;
	// 三图新闻item
	private static final int ITEM_TYPE_NEWS_THREE_IMAGE = 50;
	// 封面新闻item
	private static final int ITEM_TYPE_NEWS_COVER = 51;
	// 广告横幅item
	private static final int ITEM_TYPE_AD_BANNER = 60;
	// 广告大图item
	private static final int ITEM_TYPE_AD_PICTURE = 61;
	// 加载中item
	private static final int ITEM_TYPE_LOADING = 998;
	/**
	 * 998 and 999 share one loading layout. Binding 999 starts an endless spinner and hides the
	 * text, while binding 998 stops the spinner and shows the text. showLoadingItem and
	 * hideLoadingItem switch the last such row between the two types.
	 */
	private static final int ITEM_TYPE_LOADING_LOCK = 999;
	// </editor-fold>

	private Handler handler;

	/**
	 * Rows in adapter-position order: index i here is adapter position i. setData rebuilds the
	 * list in place, and only the loading methods change a row's viewType afterwards.
	 */
	private List<DisplayItem> mDisplayData;

	/**
	 * The constructor wraps these three source lists with Collections.synchronizedList.
	 * mDisplayData, built from them, is a plain ArrayList.
	 */
	private List<Mission> missions;
	private List<AdItem> newsItems;
	private List<Task> newsCovers;

	/**
	 * Remembered between calls: setData passes it to the builder, so the next rebuild starts in
	 * the loading state last set by showLoadingItem or hideLoadingItem.
	 */
	private boolean loading = false;
	/**
	 * Position of the first news row (type 50 to 59), or -1 when there is none. The two news bind
	 * cases compare against it to decide whether to show their header.
	 */
	private int newsPosition = -1;

	/**
	 * Last count from StepCounter, 0 until the first onStepChanged call. The walk bind reads it to
	 * pick the first or the second target.
	 */
	private int currentStep;
	private HealthMainActivity.MissionActionListener missionListener;

	/**
	 * Used only for the permission mission. When matches returns true the row offers the receive
	 * button, otherwise the start button.
	 */
	private MissionFilter missionChecker;

	/**
	 * Filled only when download rows are bound, and maps a missionId to the position it was last
	 * bound at. notifyMissionChanged looks positions up here, so a mission that has never been
	 * bound has no entry and is skipped.
	 */
	private Map<Integer, Integer> positionByMissionId = new HashMap<>();

	/**
	 * Only the onStepChanged path reads and sets this, so message 1 and counter 35690 go out from
	 * there at most once per adapter.
	 */
	private boolean stepReported = false;
	/**
	 * When true, download clicks and the FINISH and INSTALL_SUCCESS states each send an extra
	 * counter alongside the usual one.
	 */
	private boolean showReportFlag = false;

	/**
	 * The handler is stored as a plain Handler. It receives message 1 when the walk reward becomes
	 * available.
	 */
	public MissionAdapter(HealthMainActivity.MainHandler handler, @NonNull MissionFilter missionChecker) {
		this.handler = handler;
		missions = Collections.synchronizedList(new ArrayList<Mission>());
		newsItems = Collections.synchronizedList(new ArrayList<AdItem>());
		newsCovers = Collections.synchronizedList(new ArrayList<Task>());
		this.missionChecker = missionChecker;
		mDisplayData = new ArrayList<>();
		// This registration is what makes onStepChanged fire. release undoes it, and the
		// StepCounter singleton holds this adapter until then.
		StepCounter.getInstance().registerStepListener(this);
		displayBuilder = new ItemListBuilder();
	}

	/**
	 * Replaces all content: the three source lists and the rows are cleared first, so repeated
	 * calls never pile up. A null argument is treated as an empty list. No notify call is made in
	 * this method.
	 */
	public void setData(List<Mission> missions, List<Task> newsCovers, List<AdItem> newsItems) {
		this.missions.clear();
		this.newsItems.clear();
		this.newsCovers.clear();
		mDisplayData.clear();
		// Reset before the rebuild so a stale position from earlier data does not survive when the
		// new data has no news row.
		newsPosition = -1;

		if (missions != null) {
			this.missions.addAll(missions);
		}
		if (newsItems != null) {
			this.newsItems.addAll(newsItems);
		}
		if (newsCovers != null) {
			this.newsCovers.addAll(newsCovers);
		}
		// 生成列表数据
		displayBuilder.buildItems(mDisplayData, this.missions, this.newsCovers, this.newsItems, loading);
		// 查找第一条新闻（类型50-59）的position，该item显示头部
		if (mDisplayData != null) {
			// Scans in order, and the first row whose type falls in 50 to 59 wins. With row types
			// [0, 10, 20, 50, 51], newsPosition becomes 3.
			for (int i = 0; i < mDisplayData.size(); i++) {
				DisplayItem item = mDisplayData.get(i);
				if (item.viewType >= ITEM_TYPE_NEWS_THREE_IMAGE && item.viewType <= 59) {
					// indexOf finds this same object, so the result equals i.
					newsPosition = mDisplayData.indexOf(item);
					break;
				}
			}
		}
		// DisplayItem.toString prints only the view type, so this logs a list of types such as [0,
		// 10, 20, 50].
		FileLog.logInfo(toString(), "mDisplayData=" + mDisplayData);
	}

	/**
	 * Sets the loading flag even when there are no rows, so the next setData build sees it. Only
	 * the last 999 row becomes 998, and only that row is redrawn. If no 999 row exists, nothing is
	 * redrawn.
	 */
	public void showLoadingItem() {
		loading = true;
		if (mDisplayData == null || mDisplayData.isEmpty()) {
			return;
		}
		// 修改最后一个loading-lock position
		int position = -1;
		for (int i = mDisplayData.size() - 1; i >= 0; i--) {
			DisplayItem item = mDisplayData.get(i);
			if (item.viewType == ITEM_TYPE_LOADING_LOCK) {
				item.viewType = ITEM_TYPE_LOADING;
				position = i;
				break;
			}
		}
		if (position != -1) {
			notifyItemChanged(position);
		}
	}

	/**
	 * The reverse of showLoadingItem: the last 998 row turns back into 999 and only that position
	 * is redrawn.
	 */
	public void hideLoadingItem() {
		loading = false;
		if (mDisplayData == null || mDisplayData.isEmpty()) {
			return;
		}

		// 修改最后一个loading position
		int position = -1;
		for (int i = mDisplayData.size() - 1; i >= 0; i--) {
			DisplayItem item = mDisplayData.get(i);
			if (item.viewType == ITEM_TYPE_LOADING) {
				item.viewType = ITEM_TYPE_LOADING_LOCK;
				position = i;
				break;
			}
		}
		if (position != -1) {
			notifyItemChanged(position);
		}
	}

	/**
	 * Returns -1 when the current rows contain no news item.
	 */
	public int getNewsPosition() {
		return newsPosition;
	}

	public void setShowReportFlag(boolean showReportFlag) {
		this.showReportFlag = showReportFlag;
	}

	/**
	 * Can be called from the step source's thread. currentStep is updated at once on that thread,
	 * and all view work is posted through MainThread2.runOnMainThread.
	 */
	@Override
	public void onStepChanged(final int step) {
		// 步数变化通知
		FileLog.logInfo(toString(), "onStepChanged " + step + " " + currentStep);
		// Keeps the count from before this update for the full-refresh check at the end of the
		// posted task.
		final int original = currentStep;
		currentStep = step;

		MainThread2.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// walkBlock stays null until a walk row has been created, so step updates that
				// arrive before then change only currentStep.
				if (walkBlock != null) {
					// refreshUI tells whether the reward can be claimed. Storing the result in
					// walkEnabled decides whether walkClickListener claims the reward or starts
					// the mission.
					boolean enable = walkBlock.refreshUI(currentStep);
					walkEnabled = enable;
					walkBlock.receiveCoinButton.setOnClickListener(walkClickListener);
					FileLog.logInfo(MissionAdapter.this.toString(), "wtfhealth done=" + walkDone + " enable=" + enable + " mStepChangeReportFlag=" + stepReported);
					// Fires only when the walk is not done, the reward is claimable, and this path
					// has not fired before. It then sends message 1, sets the flag, and sends
					// counter 35690.
					if (!walkDone && enable && !stepReported) {
						handler.sendEmptyMessage(1);
						stepReported = true;
						SoftUseUploadController.reportCount(35690, false);
					}
				}
				// Rebinds every row only when this one update moves the count from below
				// WalkMission.defaultFirstTarget to at least WalkMission.defaultSecondTarget.
				if (original < WalkMission.defaultFirstTarget
						&& currentStep >= WalkMission.defaultSecondTarget) {
					notifyDataSetChanged();
				}
			}
		});
	}


	public void setMissionListener(HealthMainActivity.MissionActionListener listner) {
		this.missionListener = listner;
	}

	/**
	 * Redraws one download row by mission id. Ids that have no recorded position are ignored.
	 */
	public void notifyMissionChanged(int missionId) {
		Integer position = positionByMissionId.get(missionId);
		if (position != null) {
			notifyItemChanged(position);
		}
	}


	// <editor-fold defaultstate="collapsed" desc="OnCreateViewHolder">
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// Each case creates the view for one row type. An unknown type falls through to return
		// null.
		switch (viewType) {
		case ITEM_TYPE_HEADER:
			View header = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.layout_health_rv_header, parent, false);
			return new MissionViewHolder(header);

		case ITEM_TYPE_SUMMARY:
			// Only the most recently created summary view is kept, and release unregisters that
			// one.
			headerBlock = new HealthSummaryView(parent.getContext());
			return new PlaceholderViewHolder(headerBlock);

		case ITEM_TYPE_NOTIFY_GUIDE:
			NotificationGuideBanner noticeView = new NotificationGuideBanner(parent.getContext());
			return new EmptyViewHolder(noticeView);

		case ITEM_TYPE_MISSION_WALK:
			// Cached so that onBindViewHolder and onStepChanged can update the walk block
			// directly. A later walk holder replaces the reference.
			walkBlock = new WalkMissionBlock(parent.getContext());
			View walk = walkBlock;
			MissionViewHolder missionViewHolder = new MissionViewHolder(walk);
			// The walk block is a custom view, so its child views are looked up by id on the block
			// itself.
			missionViewHolder.title = (TextView) walk.findViewById(R.id.mission_walk_title);
			missionViewHolder.subtitle = (TextView) walk.findViewById(R.id.mission_walk_subtitle);
			missionViewHolder.receiveCoin = (TextView) walk.findViewById(R.id.mission_walk_receive_coin);
			missionViewHolder.accomplished = (TextView) walk.findViewById(R.id.mission_walk_accomplished);
			return missionViewHolder;

		case ITEM_TYPE_MISSION_DOWNLOAD:
			DownloadMissionBlock downloadBlock = new DownloadMissionBlock(parent.getContext());
			// The block is created in code rather than inflated against the parent, so it is given
			// RecyclerView layout params that fill the width and wrap the content.
			downloadBlock.setLayoutParams(new RecyclerView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			return new SoftRecommendViewHolder(downloadBlock);

		case ITEM_TYPE_MISSION_NEWS:
			// The reading and permission missions use the same layout and holder class. Their bind
			// cases tell them apart by setting different header text.
			View news1 = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.layout_health_mission_normal, parent, false);
			return new MissionViewHolder(news1);

		case ITEM_TYPE_MISSION_NOTIFY:
			View notify = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.layout_health_mission_normal, parent, false);
			return new MissionViewHolder(notify);

		case ITEM_TYPE_NEWS_THREE_IMAGE:
			View threePics = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.layout_health_rv_news_threeimage, parent, false);
			return new NewsImagesViewHolder(threePics);

		case ITEM_TYPE_NEWS_COVER:
			View news = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.layout_health_rv_news_cover, parent, false);
			return new NewsViewHolder(news);

		case ITEM_TYPE_AD_BANNER:
			View textV = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.layout_health_gdt_ad_banner, parent, false);
			return new AppCardViewHolder(textV);

		case ITEM_TYPE_AD_PICTURE:
			View imageV = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.layout_health_gdt_ad_picture, parent, false);
			return new BannerViewHolder(imageV);

		case ITEM_TYPE_LOADING:
		// Both loading types use one holder. The bind case decides whether the spinner or the text
		// is visible.
		case ITEM_TYPE_LOADING_LOCK:
			View loading = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.layout_health_rv_loading, parent, false);
			return new LoadingViewHolder(loading);
		}
		return null;
	}


	/**
	 * Compares a row's type with the row above it. Position 0 has nothing above it, so it returns
	 * false.
	 */
	private boolean hasSameTypeAbove(int position) {
		if (position == 0) {
			return false;
		} else return getItemViewType(position) == getItemViewType(position - 1);
	}

	/**
	 * Compares a row's type with the row below it. The last position has nothing below it, so it
	 * returns false.
	 */
	private boolean hasSameTypeBelow(int position) {
		int count = getItemCount();
		if (position == count - 1) {
			return false;
		} else return getItemViewType(position) == getItemViewType(position + 1);
	}

	/**
	 * Dispatches on the row's current view type and casts its payload to the class that type
	 * expects. A row whose payload does not match its type would throw ClassCastException here.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
		switch (getItemViewType(position)) {
		case ITEM_TYPE_MISSION_WALK:
			final Mission m = (Mission) mDisplayData.get(position).payload;
			final MissionViewHolder holder = (MissionViewHolder) viewHolder;
			// 10002为步行任务
			if (m.missionId == 10002) {
				final WalkMission walk = (WalkMission) m;
				// Saved for walkClickListener, which passes this mission to the listener on click.
				walkMission = walk;
				holder.accomplished.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(AppContext.context, "今日走路赚金币任务已完成，明天再来吧！", Toast.LENGTH_SHORT).show();
					}
				});
				// Counts as accomplished only when both stage rewards have been received. walkDone
				// then blocks the ready-to-claim message in onStepChanged.
				if (walk.received && walk.secondReceived) {
					holder.receiveCoin.setVisibility(View.GONE);
					holder.accomplished.setVisibility(View.VISIBLE);
					walkDone = true;
				} else {
					holder.receiveCoin.setVisibility(View.VISIBLE);
					holder.accomplished.setVisibility(View.GONE);
					walkDone = false;
				}
				walkBlock.setWalkMission(walk);
				// Chooses the stage. With firstTarget 3000 and currentStep 3500, the block shows
				// secondTarget and secondReward. At 2000 steps it shows firstTarget and reward.
				if (currentStep >= walk.firstTarget) {
					walkBlock.setCurrentTarget(walk.secondTarget);
					walkBlock.setCurCoins(walk.secondReward);
				} else {
					walkBlock.setCurrentTarget(walk.firstTarget);
					walkBlock.setCurCoins(walk.reward);
				}
				boolean enable = walkBlock.refreshUI(currentStep);
				walkEnabled = enable;
				FileLog.logInfo(toString(), "wtfhealth done=" + walkDone + " enable=" + enable);
				holder.receiveCoin.setOnClickListener(walkClickListener);
				// This path does not check stepReported, so each bind of an unfinished, claimable
				// walk sends message 1 and counter 35690.
				if (!walkDone && enable) {
					handler.sendEmptyMessage(1);
					SoftUseUploadController.reportCount(35690, false);
				}
			}
			break;

		case ITEM_TYPE_MISSION_NOTIFY:
			final Mission m1 = (Mission) mDisplayData.get(position).payload;
			MissionViewHolder holder1 = (MissionViewHolder) viewHolder;
			// Counter 35901 is sent on the first bind of this row per adapter.
			if (!signupDone) {
				SoftUseUploadController.reportCount(35901, false);
				signupDone = true;
			}
			holder1.header.setText("开启权限赚金币");
			holder1.title.setText(m1.title);
			holder1.subtitle.setText(m1.subtitle);
			holder1.score.setText(AppContext.context
					.getString(R.string.health_n_coins, m1.reward));
			holder1.score.setVisibility(View.VISIBLE);
			// A received mission shows only the accomplished label, and the reward, receive and
			// start views are hidden.
			if (m1.received) {
				// 已完成
				holder1.accomplished.setVisibility(View.VISIBLE);
				holder1.receiveCoin.setVisibility(View.GONE);
				holder1.startMission.setVisibility(View.GONE);
				holder1.score.setVisibility(View.GONE);
			} else {
				holder1.accomplished.setVisibility(View.GONE);
				// When the filter matches, the row offers the receive button, which calls
				// onMissionClick. Otherwise it offers the start button, which calls
				// onMissionAction. The first matching bind also sends 35903 once.
				if (missionChecker.matches(m1)) {
					if (!signupEnabledReported) {
						SoftUseUploadController.reportCount(35903, false);
						signupEnabledReported = true;
					}
					holder1.receiveCoin.setVisibility(View.VISIBLE);
					holder1.receiveCoin.setEnabled(true);
					holder1.receiveCoin.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SoftUseUploadController.reportCount(35904, false);
							if (missionListener != null) {
								missionListener.onMissionClick(m1);
							}
						}
					});
					holder1.startMission.setVisibility(View.GONE);
				} else {
					holder1.startMission.setVisibility(View.VISIBLE);
					holder1.startMission.setEnabled(true);
					holder1.startMission.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SoftUseUploadController.reportCount(35902, false);
							missionListener.onMissionAction(m1);
						}
					});
					holder1.receiveCoin.setVisibility(View.GONE);
				}
			}
			break;

		case ITEM_TYPE_MISSION_NEWS:
			MissionViewHolder holder2 = (MissionViewHolder) viewHolder;
			final Mission m2 = (Mission) mDisplayData.get(position).payload;
			holder2.header.setText("每日阅读赚金币");
			// The read count from ReadCountHelper drives both the subtitle and the button. A count
			// of 0 keeps the mission's own subtitle.
			int count = ReadCountHelper.getReadCount();
			holder2.title.setText(m2.title);
			if (count == 0) {
				holder2.subtitle.setText(m2.subtitle);
			} else {
				// Progress text is formatted with the current count and a fixed goal of 2.
				holder2.subtitle.setText(AppContext.context.getString(
						R.string.health_mission_news_progress, count, 2));
			}
			holder2.score.setText(AppContext.context.getString(R.string.health_n_coins, m2.reward));
			// Once the reward is received, the row shows a tip that toasts on tap, hides the start
			// button and score, and replaces the subtitle.
			if (m2.received) {
				holder2.accTip.setVisibility(View.VISIBLE);
				holder2.accTip.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(AppContext.context, "今日阅读金币已领取，明天再来吧！", Toast.LENGTH_SHORT).show();
					}
				});
				holder2.startMission.setVisibility(View.GONE);
				holder2.score.setVisibility(View.GONE);
				holder2.subtitle.setText("任务已完成");
			} else {
				if (!normalHeaderReported) {
					SoftUseUploadController.reportCount(36168, false);
					normalHeaderReported = true;
				}
				// Counts 1 to 5 each send their own counter on every bind of an unclaimed row. Any
				// other count sends none.
				switch (count) {
				case 1:
					SoftUseUploadController.reportCount(36170, false);
					break;
				case 2:
					SoftUseUploadController.reportCount(36171, false);
					break;
				case 3:
					SoftUseUploadController.reportCount(36172, false);
					break;
				case 4:
					SoftUseUploadController.reportCount(36173, false);
					break;
				case 5:
					SoftUseUploadController.reportCount(36174, false);
					break;
				default:
					break;
				}
				holder2.accTip.setVisibility(View.GONE);
				holder2.startMission.setVisibility(View.VISIBLE);
				holder2.score.setVisibility(View.VISIBLE);
				// The goal is two reads. At a count of 2 or more the button claims coins through
				// onMissionClick. At 1, for example, it sends the user to read through
				// onMissionAction.
				if (count >= 2) {
					holder2.startMission.setText("领金币");
					holder2.startMission.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							missionListener.onMissionClick(m2);
						}
					});
				} else {
					holder2.startMission.setText("去完成");
					holder2.startMission.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							missionListener.onMissionAction(m2);
						}
					});
				}
			}
			break;

		case ITEM_TYPE_LOADING:
			LoadingViewHolder loading = (LoadingViewHolder) viewHolder;
			// Stops any spinner left from an earlier bind of this recycled holder before it shows
			// the text.
			loading.loading.clearAnimation();
			loading.loading.setVisibility(View.GONE);
			loading.text.setVisibility(View.VISIBLE);
			break;

		case ITEM_TYPE_LOADING_LOCK:
			LoadingViewHolder loadingLock = (LoadingViewHolder) viewHolder;
			// A full turn about the view's centre every 2000 ms, at constant speed and repeating
			// without end, until a 998 bind clears it.
			RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(2000);
			rotateAnimation.setRepeatMode(Animation.RESTART);
			rotateAnimation.setRepeatCount(Animation.INFINITE);
			rotateAnimation.setInterpolator(new LinearInterpolator());
			loadingLock.loading.startAnimation(rotateAnimation);
			loadingLock.text.setVisibility(View.GONE);
			break;

		case ITEM_TYPE_AD_PICTURE:
			final AdImageItem item = (AdImageItem) mDisplayData.get(position).payload;
			// reportedIds holds ad titles here and news task ids in the news cases. An ad sends
			// its show report and two counters only on the first bind of its title for the
			// adapter's life.
			if (!reportedIds.contains(item.title)) {
				HealthNewsAdManager.getInstance().reportShow(item.displayModel);
				SoftUseUploadController.reportCount(36179, false);
				SoftUseUploadController.reportCount(36187, false);
				reportedIds.add(item.title);
			}
			final BannerViewHolder adHolder = (BannerViewHolder) viewHolder;
			adHolder.title.setText(item.label);
			adHolder.desc.setText(item.iconUrl);
			adHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					missionListener.onNewsClick(item);
				}
			});
			Glide.with(AppContext.context)
					.load(StringUtil.nullToEmpty(item.badge))
					.apply(imageRequestOptions)
					.into(adHolder.banner);
			break;

		case ITEM_TYPE_AD_BANNER:
			final AdTextItem item1 = (AdTextItem) mDisplayData.get(position).payload;
			// Same rule as the picture ad: the show report and counters 36179 and 36185 go out
			// once per title.
			if (!reportedIds.contains(item1.title)) {
				HealthNewsAdManager.getInstance().reportShow(item1.displayModel);
				SoftUseUploadController.reportCount(36179, false);
				SoftUseUploadController.reportCount(36185, false);
				reportedIds.add(item1.title);
			}
			AppCardViewHolder appCardViewHolder = (AppCardViewHolder) viewHolder;
			appCardViewHolder.title.setText(item1.label);
			appCardViewHolder.content.setText(item1.iconUrl);
			appCardViewHolder.button.setText(item1.actionText);
			appCardViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					missionListener.onNewsClick(item1);
				}
			});
			Glide.with(AppContext.context)
					.load(StringUtil.nullToEmpty(item1.linkUrl))
					.apply(imageRequestOptions)
					.into(appCardViewHolder.icon);
			break;

		case ITEM_TYPE_NEWS_COVER:
			final WeekTask item2 = (WeekTask) mDisplayData.get(position).payload;
			// 36176 is sent on every bind of a cover row, while 36191 is sent once per taskId.
			SoftUseUploadController.reportCount(36176, false);
			if (!reportedIds.contains(item2.taskId)) {
				SoftUseUploadController.reportCount(36191, false);
				reportedIds.add(item2.taskId);
			}
			final NewsViewHolder newsViewHolder = (NewsViewHolder) viewHolder;
			// Only the first news row, as found in setData, shows the section header. Headers on
			// recycled holders are hidden again.
			if (getNewsPosition() == position) {
				newsViewHolder.header.setVisibility(View.VISIBLE);
			} else {
				newsViewHolder.header.setVisibility(View.GONE);
			}
			newsViewHolder.title.setText(item2.taskName);
			newsViewHolder.comments.setText(AppContext.context.getString(
					R.string.health_news_comment_num, item2.stepCount));
			newsViewHolder.source.setText(item2.taskDesc);
			// The image loads only when the task has at least one step entry, using that entry's
			// date field as the source.
			if (item2.steps != null && item2.steps.size() >= 1) {
				Glide.with(AppContext.context)
						.load(StringUtil.nullToEmpty(item2.steps.get(0).date))
						.apply(imageRequestOptions)
						.into(newsViewHolder.image);
			}
			newsViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					missionListener.onArticleClick(item2);
				}
			});
			break;

		case ITEM_TYPE_NEWS_THREE_IMAGE:
			final MonthTask monthTask = (MonthTask) mDisplayData.get(position).payload;
			if (!reportedIds.contains(monthTask.taskId)) {
				SoftUseUploadController.reportCount(36189, false);
				reportedIds.add(monthTask.taskId);
			}
			// In this row type, 36176 is sent only on the first bind, guarded by newsItemReported.
			if (!newsItemReported) {
				SoftUseUploadController.reportCount(36176, false);
				newsItemReported = true;
			}
			NewsImagesViewHolder newsImageHolder = (NewsImagesViewHolder) viewHolder;
			if (getNewsPosition() == position) {
				newsImageHolder.header.setVisibility(View.VISIBLE);
			} else {
				newsImageHolder.header.setVisibility(View.GONE);
			}
			newsImageHolder.title.setText(monthTask.taskName);
			newsImageHolder.comments.setText(AppContext.context.getString(
					R.string.health_news_comment_num, monthTask.dayCount));
			newsImageHolder.source.setText(monthTask.taskDesc);
			// The three images load only when there are at least three day entries. Otherwise none
			// of the three views is loaded here.
			if (monthTask.days != null && monthTask.days.size() >= 3) {
				Glide.with(AppContext.context)
						.load(StringUtil.nullToEmpty(monthTask.days.get(0).date))
						.apply(imageRequestOptions)
						.into(newsImageHolder.img1);
				Glide.with(AppContext.context)
						.load(StringUtil.nullToEmpty(monthTask.days.get(1).date))
						.apply(imageRequestOptions)
						.into(newsImageHolder.img2);
				Glide.with(AppContext.context)
						.load(StringUtil.nullToEmpty(monthTask.days.get(2).date))
						.apply(imageRequestOptions)
						.into(newsImageHolder.img3);
			}

			newsImageHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					missionListener.onArticleClick(monthTask);
				}
			});
			break;
		case ITEM_TYPE_MISSION_DOWNLOAD:
			Mission downloadInfo = (Mission) mDisplayData.get(position).payload;
			// Counter 35896 is sent on the first download-row bind per adapter.
			if (!downloadHeaderReported) {
				SoftUseUploadController.reportCount(35896, false);
				downloadHeaderReported = true;
			}
			bindDownloadMission(viewHolder, (DownloadMission) downloadInfo);
			// Records where this mission is shown, so notifyMissionChanged can later redraw just
			// this row.
			positionByMissionId.put(downloadInfo.missionId, position);
			final SoftRecommendViewHolder softRecommendViewHolder = (SoftRecommendViewHolder) viewHolder;

			// A run of adjacent download rows shows the section header only on its first row.
			if (hasSameTypeAbove(position)) {
				softRecommendViewHolder.headerText.setVisibility(View.GONE);
			} else {
				softRecommendViewHolder.headerText.setVisibility(View.VISIBLE);
			}

			// The background follows the row's place in its run. A lone row gets the whole card.
			// For a run at positions 5, 6 and 7, position 5 gets the head, 6 the middle line and 7
			// the bottom.
			if (!hasSameTypeAbove(position) && !hasSameTypeBelow(position)) {
				softRecommendViewHolder.downloadBlock.setBackgroundDrawable(AppContext.context.getResources().getDrawable(R.drawable.card_whole));
			} else if (!hasSameTypeAbove(position)) {
				softRecommendViewHolder.downloadBlock.setBackgroundDrawable(AppContext.context.getResources().getDrawable(R.drawable.card_head));
			} else if (!hasSameTypeBelow(position)) {
				softRecommendViewHolder.downloadBlock.setBackgroundDrawable(AppContext.context.getResources().getDrawable(R.drawable.card_buttom_whole));
			} else {
				softRecommendViewHolder.downloadBlock.setBackgroundDrawable(AppContext.context.getResources().getDrawable(R.drawable.card_line_middle));
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Sets up the static parts of a download row (whole-row click, icon, name, description,
	 * claimed-count text and button click), then hands the state-dependent parts to
	 * bindDownloadStatus.
	 */
	private void bindDownloadMission(RecyclerView.ViewHolder viewHolder, final DownloadMission mission) {
		final SoftRecommendViewHolder softRecommendViewHolder = (SoftRecommendViewHolder) viewHolder;
		final GoldScoreItem item = mission.goldScoreInfo;
		// Tapping the row opens an installed app through its launch intent, or opens the detail
		// page otherwise. getLaunchIntentForPackage returns null when there is no launchable
		// activity, and the failure that follows is caught and logged.
		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (item.softItem.downloadMode == DownloadStatus.INSTALL_SUCCESS) {
						Intent intent = AppContext.context.getPackageManager().getLaunchIntentForPackage(mission.goldScoreInfo.softItem.packageName);
						AppContext.context.startActivity(intent);
					} else {
						ObterelSoftwareDetailActivity.jumpToMe(AppContext.context, item.softItem,
								ObterelEntryScene.INIT, 0);
					}
				} catch (Exception e) {
					FileLog.logError(MissionAdapter.this.toString(), e.toString());
				}
			}
		});

		// A blank icon URL skips the load, and the rounded-corner options with a radius of 10
		// apply only to this icon.
		if (!StringUtil.isBlank(item.softItem.iconUrl)) {
			Glide.with(AppContext.context)
					.load(StringUtil.nullToEmpty(item.softItem.iconUrl))
					.apply(newsRequestOptions)
					.into(softRecommendViewHolder.icon);
		}
		// Outside the release environment, the name is prefixed with the mission detail's value
		// and name for inspection.
		if (!ConfigFacade.isReleaseEnv()) {
			softRecommendViewHolder.appName.setText(
					item.missionDetail.value + "_" + item.missionDetail.name + "_" +
							StringUtil.nullToEmpty(item.softItem.name));
		} else {
			softRecommendViewHolder.appName.setText(StringUtil.nullToEmpty(item.softItem.name));
		}

		// An empty description hides its view, so recycled rows do not show stale text.
		if (TextUtils.isEmpty(item.softItem.description)) {
			softRecommendViewHolder.desc.setVisibility(View.GONE);
		} else {
			softRecommendViewHolder.desc.setVisibility(View.VISIBLE);
			softRecommendViewHolder.desc.setText(item.softItem.description);
		}

		softRecommendViewHolder.receiveNum.setText(GoldScoreManager.getInstance().getReceivedText(item.softItem));

		softRecommendViewHolder.clickBlock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A finished gold item, or an installed app, claims the reward through
				// onMissionClick. The installed branch also writes false to the "K_HT_GI_RE_R"
				// preference first.
				if (item.status == GoldScoreItem.ItemStatus.FINISH) {
					SoftUseUploadController.reportCount(35900, false);
					if (showReportFlag) {
						SoftUseUploadController.reportCount(36029, false);
					}
					missionListener.onMissionClick(mission);

				} else if (item.softItem.downloadMode == DownloadStatus.INSTALL_SUCCESS) {
					SoftUseUploadController.reportCount(35900, false);
					if (showReportFlag) {
						SoftUseUploadController.reportCount(36029, false);
					}
					SharedPrefsSettings.getInstance().putBoolean("K_HT_GI_RE_R", false);
					missionListener.onMissionClick(mission);

				} else {
					GoldScoreItemStore.saveBinding(item.missionDetail.value, item.softItem.packageName, item.softItem.iconUrl,
							item.softItem.name, GoldScoreItemStore.BoundItem.BindStatus.NORMAL,
							item.softItem.extraText, item.missionDetail.reportedCount, item.softItem.description, item.softItem.reportInfo);
					SoftUseUploadController.reportCount(35897, false);
					missionListener.onMissionAction(mission);
				}
			}
		});
		bindDownloadStatus(softRecommendViewHolder, mission);
	}


	/**
	 * Public so a caller can refresh the download state of a holder without a full bind.
	 * mission.received takes precedence over the gold item's status.
	 */
	public void bindDownloadStatus(final SoftRecommendViewHolder softRecommendViewHolder, final DownloadMission mission) {
		final GoldScoreItem item = mission.goldScoreInfo;
		softRecommendViewHolder.appName.setText(item.softItem.name);
		// Clickability and the reward area are reset first, because a recycled holder may still
		// carry the disabled, finished look.
		softRecommendViewHolder.clickBlock.setClickable(true);
		softRecommendViewHolder.goldScoreLayout.setVisibility(View.VISIBLE);
		softRecommendViewHolder.score2.setText(AppContext.context.getString(R.string.health_n_coins, mission.reward));
		// A received mission gets the finished look whatever the gold item's status: reward and
		// progress views hidden, a finished button, a toast on the finish icon, and the click
		// block disabled.
		if (mission.received) {
			softRecommendViewHolder.goldScoreLayout.setVisibility(View.GONE);
			softRecommendViewHolder.goldFinishIcon.setVisibility(View.VISIBLE);
			softRecommendViewHolder.goldFinishIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(AppContext.context, "今日下载赚金币任务已完成，明天再来吧！", Toast.LENGTH_SHORT).show();
				}
			});
			softRecommendViewHolder.layout.setVisibility(View.GONE);
			softRecommendViewHolder.downloadButton.setBackgroundResource(R.drawable.gold_score_finish_borderbg);
			softRecommendViewHolder.downloadButton.setTextColor(AppContext.context.getResources().getColor(R.color.tips_color));
			softRecommendViewHolder.downloadButton.setText(AppContext.context.getString(R.string.golde_score_task_finish));
			softRecommendViewHolder.progressText.setVisibility(View.GONE);
			softRecommendViewHolder.progressBar.setVisibility(View.GONE);
			softRecommendViewHolder.clickBlock.setClickable(false);
		} else {
			switch (item.status) {
			case NORMAL:
				softRecommendViewHolder.layout.setVisibility(View.VISIBLE);
				softRecommendViewHolder.goldFinishIcon.setVisibility(View.GONE);

				softRecommendViewHolder.progressText.setVisibility(View.VISIBLE);
				softRecommendViewHolder.progressBar.setVisibility(View.VISIBLE);

				// With the gold status NORMAL, the download mode picks the button's text, colour
				// and background, or switches to the progress view instead of the button.
				switch (item.softItem.downloadMode) {
				case NORMAL:
				case PRE_DOWNLOADED:
				case WIFI_WAITING:
					softRecommendViewHolder.downloadButton.setVisibility(View.VISIBLE);
					softRecommendViewHolder.downloadPause.setVisibility(View.GONE);
					softRecommendViewHolder.downloadButton.setTextColor(AppContext.context.getResources().getColor(R.color.white));
					softRecommendViewHolder.downloadButton.setBackgroundResource(R.drawable.bg_orange_round_gradient);
					// Waiting for Wi-Fi overrides any server button text. A blank buttonText falls
					// back to the default download label.
					if (item.softItem.downloadMode == DownloadStatus.WIFI_WAITING) { // 等待wifi
						softRecommendViewHolder.downloadButton.setText(R.string.obterel_smart_download_wait_wifi);
					} else if (!StringUtil.isBlank(item.softItem.buttonText)) {
						softRecommendViewHolder.downloadButton.setText(item.softItem.buttonText);
					} else {
						softRecommendViewHolder.downloadButton.setText(R.string.health_mission_download_btn);
					}
					softRecommendViewHolder.downloadPause.setVisibility(View.GONE);
					break;
				case WAITING:
					softRecommendViewHolder.downloadButton.setVisibility(View.GONE);
					softRecommendViewHolder.downloadPause.setVisibility(View.VISIBLE);
					// downloadCount is a percentage, so a count of 45 gives a white-text fraction
					// of 0.45, the text "45%" and a progress of 45.
					softRecommendViewHolder.progressText.setTextWhiteLenth((float) item.softItem.downloadCount / 100f);
					softRecommendViewHolder.progressText.setText(item.softItem.downloadCount + "%");
					softRecommendViewHolder.progressBar.setProgress(item.softItem.downloadCount);
					break;
				// START logs and then falls through to RUNNING, so both states show the same
				// progress view.
				case START:
					FileLog.logInfo(MissionAdapter.this.toString(), "test_download START");
				case RUNNING:
					softRecommendViewHolder.downloadButton.setVisibility(View.GONE);
					softRecommendViewHolder.downloadPause.setVisibility(View.VISIBLE);
					softRecommendViewHolder.progressText.setTextWhiteLenth((float) item.softItem.downloadCount / 100f);
					softRecommendViewHolder.progressText.setText(item.softItem.downloadCount + "%");
					softRecommendViewHolder.progressBar.setVisibility(View.VISIBLE);
					softRecommendViewHolder.progressBar.setProgress(item.softItem.downloadCount);
					break;
				case PAUSE:
					softRecommendViewHolder.downloadButton.setVisibility(View.GONE);
					softRecommendViewHolder.downloadPause.setVisibility(View.VISIBLE);
					softRecommendViewHolder.progressText.setTextWhiteLenth((float) item.softItem.downloadCount / 100f);
					// A paused download keeps its progress bar but swaps the percentage for the
					// continue label.
					softRecommendViewHolder.progressText.setText(AppContext.context.getString(R.string.obterel_download_continue));
					softRecommendViewHolder.progressBar.setProgress(item.softItem.downloadCount);
					break;
				case FINISH:
					// Counters for the download-finished state go out once per adapter across all
					// download rows, not once per app.
					if (!finishReported) {
						SoftUseUploadController.reportCount(35898, false);
						if (showReportFlag) {
							SoftUseUploadController.reportCount(36027, false);
						}
						finishReported = true;
					}
					softRecommendViewHolder.downloadButton.setVisibility(View.VISIBLE);
					softRecommendViewHolder.downloadButton.setBackgroundResource(R.drawable.model_recommend_btn_corner_sharp);
					softRecommendViewHolder.downloadButton.setText(R.string.obterel_install);
					softRecommendViewHolder.downloadButton.setTextColor(Color.WHITE);
					softRecommendViewHolder.downloadPause.setVisibility(View.GONE);
					break;
				case FAIL:
					softRecommendViewHolder.downloadButton.setVisibility(View.VISIBLE);
					softRecommendViewHolder.downloadButton.setBackgroundResource(R.color.obterel_button_fail_bg);
					softRecommendViewHolder.downloadButton.setTextColor(Color.WHITE);
					softRecommendViewHolder.downloadButton.setText(R.string.obterel_retry);
					softRecommendViewHolder.downloadPause.setVisibility(View.GONE);
					break;
				case INSTALLING:
					softRecommendViewHolder.downloadButton.setVisibility(View.VISIBLE);
					softRecommendViewHolder.downloadButton.setBackgroundResource(R.drawable.obterel_button_disable_borderbg);
					softRecommendViewHolder.downloadButton.setTextColor(
							AppContext.context.getResources().getColor(R.color.obterel_button_disable));
					softRecommendViewHolder.downloadButton.setText(R.string.obterel_installing);
					softRecommendViewHolder.downloadPause.setVisibility(View.GONE);
					break;
				case INSTALL_FAIL:
					softRecommendViewHolder.downloadButton.setVisibility(View.VISIBLE);
					softRecommendViewHolder.downloadButton.setTextColor(AppContext.context.getResources().getColor(R.color.white));
					softRecommendViewHolder.downloadButton.setBackgroundResource(R.drawable.bg_orange_round_gradient);
					softRecommendViewHolder.downloadButton.setText(R.string.obterel_install);
					softRecommendViewHolder.downloadPause.setVisibility(View.GONE);
					break;
				case IGNORE:// 忽略的软件隐藏按钮
					softRecommendViewHolder.downloadButton.setVisibility(View.INVISIBLE);
					softRecommendViewHolder.downloadButton.setVisibility(View.INVISIBLE);
					softRecommendViewHolder.downloadPause.setVisibility(View.INVISIBLE);
					break;
				case INSTALL_SUCCESS:
					// Like FINISH, the installed state reports once per adapter. Its button then
					// offers to claim the reward.
					if (!installReported) {
						SoftUseUploadController.reportCount(35899, false);
						if (showReportFlag) {
							SoftUseUploadController.reportCount(36028, false);
						}
						installReported = true;
					}
					softRecommendViewHolder.downloadButton.setVisibility(View.VISIBLE);
					softRecommendViewHolder.downloadButton.setText(R.string.obterel_receive);
					softRecommendViewHolder.downloadButton.setTextColor(AppContext.context.getResources().getColor(R.color.white));
					softRecommendViewHolder.downloadButton.setBackgroundResource(R.drawable.bg_orange_round_gradient);
					softRecommendViewHolder.downloadPause.setVisibility(View.GONE);
					break;
				default:
					break;
				}
				break;
			// A FINISH gold status gets the same finished look as a received mission, including
			// the disabled click block.
			case FINISH:
				softRecommendViewHolder.goldScoreLayout.setVisibility(View.GONE);
				softRecommendViewHolder.goldFinishIcon.setVisibility(View.VISIBLE);
				softRecommendViewHolder.layout.setVisibility(View.GONE);
				softRecommendViewHolder.downloadButton.setBackgroundResource(R.drawable.gold_score_finish_borderbg);
				softRecommendViewHolder.downloadButton.setTextColor(AppContext.context.getResources().getColor(R.color.tips_color));
				softRecommendViewHolder.downloadButton.setText(AppContext.context.getString(R.string.golde_score_task_finish));
				softRecommendViewHolder.progressText.setVisibility(View.GONE);
				softRecommendViewHolder.progressBar.setVisibility(View.GONE);
				softRecommendViewHolder.clickBlock.setClickable(false);
				break;
			default:
				break;
			}
		}
	}
	// </editor-fold>


	@Override
	public int getItemCount() {
		// Zero rows when the list is absent, though the constructor always creates it.
		return mDisplayData == null ? 0 : mDisplayData.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Falls back to the header type when there is no list.
		if (mDisplayData == null) {
			return 0;
		}
		return mDisplayData.get(position).viewType;
	}

	/**
	 * Call this when the screen goes away. It unregisters the step listener taken in the
	 * constructor and the score listener of the cached summary view, if one was created.
	 */
	public void release() {
		StepCounter.getInstance().unregisterStepListener(this);
		if (headerBlock != null) {
			headerBlock.unregisterScoreListener();
		}
	}

	/**
	 * Set by refreshUI in both the walk bind and onStepChanged. It decides what walkClickListener
	 * does.
	 */
	private boolean walkEnabled = false;

	private WalkMission walkMission = null;

	/**
	 * Shared by the walk holder's receive button and the block's button. A claimable walk calls
	 * onMissionClick and any other state calls onMissionAction. Nothing happens when no listener
	 * has been set.
	 */
	private View.OnClickListener walkClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (missionListener != null) {
				if (walkEnabled) {
					missionListener.onMissionClick(walkMission);
				} else {
					missionListener.onMissionAction(walkMission);
				}
			}
		}
	};

	/**
	 * Created in onCreateViewHolder and reused by onStepChanged. Both stay null until their row
	 * type is first created.
	 */
	private WalkMissionBlock walkBlock = null;
	private HealthSummaryView headerBlock = null;

	/**
	 * Per-adapter state: walkDone reflects the last walk bind, and the rest are once-only guards
	 * for counters. They are never reset, so each counter fires at most once per adapter instance.
	 */
	private boolean walkDone = false;
	private boolean signupDone = false;
	private boolean downloadHeaderReported = false;
	private boolean signupEnabledReported = false;
	private boolean normalHeaderReported = false;
	private boolean newsHeaderReported = false;
	private boolean newsItemReported = false;

	/**
	 * Keys of ads and news items whose show has already been reported, so each is reported once
	 * per adapter.
	 */
	private Set<String> reportedIds = new HashSet<>();
	private boolean finishReported = false;
	private boolean installReported = false;

	/**
	 * Rounded corners with radius 10 for download-app icons, and plain options for news and ad
	 * images.
	 */
	private RequestOptions newsRequestOptions = new RequestOptions()
			.transform(new RoundedCornerTransformation(AppContext.context, 10));
	private RequestOptions imageRequestOptions = new RequestOptions();

	/**
	 * One list row: a view type that the loading methods may change later, and an optional payload
	 * whose class must match that type.
	 */
	static class DisplayItem implements Comparable {

		int viewType;
		Object payload;

		@Override
		public int compareTo(@NonNull Object o) {
			return compareByType((DisplayItem) o);
		}

		public DisplayItem(int viewType) {
			this.viewType = viewType;
		}

		public DisplayItem(int viewType, Object payload) {
			this.viewType = viewType;
			this.payload = payload;
		}

		/**
		 * Orders rows by view type through a plain difference, so a type 20 row compared with a
		 * type 50 row gives -30 and sorts first.
		 */
		public int compareByType(@NonNull DisplayItem displayItem) {
			return viewType - displayItem.viewType;
		}

		@Override
		public String toString() {
			// Prints only the view type, which keeps the setData log to a compact list of types.
			return "" + viewType;
		}
	}

	/**
	 * Created in the constructor and used only by setData to turn the source lists into rows.
	 */
	private ItemListBuilder displayBuilder;

}
