/*
 * Builds the drawer-style "more" panel as a Fragment. onCreateView inflates the layout, reads the
 * account and wires every entry to one shared click listener. onResume refreshes the account
 * header, the promo slot, the protection badge, the red dots, the tags and the cloud-configured
 * entries, in that order. Each refresh stores the recommend config and the two cloud-command
 * objects in fields, and the click handlers later read them, so a click acts on whatever the last
 * refresh drew. Portraits come from a local cache or are downloaded on a pool thread and handed
 * back to the main thread through a Handler.
 */
package com.tencent.qqpim.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpim.R;
import com.tencent.belnonor.apps.dataprotectionguide.DataProtectionResultActivity;
import com.tencent.qqpim.apps.dataprotectionguide.logic.DataProtectionState;
import login.LoginHelper;
import com.tencent.qqpim.apps.login.logic.listener.impl.DataProtectionLoginListener;
import com.tencent.qqpim.apps.login.logic.listener.impl.DefaultLoginListener;
import com.tencent.qqpim.apps.login.logic.listener.impl.FeedbackLoginListener;
import com.tencent.qqpim.apps.recommend.object.RecommendInfo;
import com.tencent.qqpim.apps.obterel.download.object.DownloadSource;
import com.tencent.qqpim.apps.obterel.download.object.PageSource;
import com.tencent.qqpim.apps.obterel.object.ReportDataBuilder;
import com.tencent.belnonor.apps.timemachine.TimemachineAndRecycleFragmentActivity;
import com.tencent.qqpim.common.cloudcmd.business.jump.JumpUrlParser;
import com.tencent.qqpim.common.cloudcmd.business.mainrecommend.MainRecommendCmdChecker;
import com.tencent.qqpim.common.cloudcmd.business.mainrecommend.MainRecommendCmdSwitch;
import com.tencent.qqpim.common.cloudcmd.business.transferscan.TransferScanCmd;
import com.tencent.qqpim.common.cloudcmd.business.wxactivity.JoyfulTag;
import com.tencent.qqpim.common.cloudcmd.business.wxactivity.ShareActivityGalroDor;
import com.tencent.qqpim.common.cloudcmd.business.wxactivity.ShareActivityCmdManager;
import com.tencent.qqpim.common.cloudcmd.business.wxwebview.WxWebViewCmd;
import com.tencent.qqpim.common.cloudcmd.business.wxwebview.WxWebViewCmdManager;
import com.tencent.qqpim.common.data.entity.recommend.MainRecommendConfig;
import app.config.strategy.ConfigStrategyFactory;
import com.tencent.qqpim.common.label.ContactLabelChecker;
import com.tencent.qqpim.common.label.EntryLabelManager;
import com.tencent.qqpim.common.label.RedDotConfig;
import com.tencent.qqpim.common.reddot.RedDotItem;
import com.tencent.qqpim.common.reddot.RedDotManager;
import com.tencent.qqpim.common.reddot.RedDotManagerImpl;
import com.tencent.qqpim.common.thread.ThreadPool;
import com.tencent.qqpim.jumpcontroller.JumpController;
import com.tencent.qqpim.jumpcontroller.QueryHelper;
import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.qqpim.sdk.accesslayer.interfaces.IAccountInfo;
import account.AccountApiProvider;
import com.tencent.qqpim.sdk.config.global.GlobalContext;
import com.tencent.qqpim.sdk.config.settings.ConfigDao;
import com.tencent.qqpim.sdk.config.settings.EnvConfig;
import com.tencent.qqpim.sdk.softuseinfoupload.logic.SoftDownloadReporter;
import com.tencent.qqpim.sdk.softuseinfoupload.logic.UserActionReporter;
import com.tencent.qqpim.sdk.utils.network.NetState;
import com.tencent.qqpim.ui.components.CircleImageView;
import com.tencent.belnonor.ui.components.TagView;
import com.tencent.qqpim.ui.debug.DebugActivity;
import com.tencent.belnonor.ui.synccontact.AppInstallActivity;
import com.tencent.qqpim.ui.utils.EncodeUtil;
import com.tencent.qqpim.ui.utils.IconLoader;
import com.tencent.qqpim.ui.utils.JumpUtil;
import com.tencent.qqpim.ui.utils.NetSettingUtil;
import com.tencent.qqpim.ui.utils.dialog.DialogHelper;
import com.tencent.qqpim.ui.webview.BelnoNorWebViewActivity;
import com.tencent.transfer.entry.TransferEntry;
import com.tencent.transfer.entry.TransferEntryImpl;
import com.tencent.wscl.wslib.platform.ByteCryptor;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.PortraitCache;
import com.tencent.wscl.wslib.platform.PortraitUtil;
import com.tencent.wscl.wslib.platform.TextUtil;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * A Fragment, not an Activity: the host must call setTurnToDrawerListener before the user can
 * reach entries whose click case calls drawerListener.
 */
public class MoreDataSyncActivity extends Fragment
{
	private static final String TAG = MoreDataSyncActivity.class.getSimpleName();

	/**
	 * Inflated once in onCreateView. Every lookup goes through it, so initViews and all update
	 * methods require onCreateView to have run first.
	 */
	private View rootView;
	/**
	 * Exactly one of the two is shown by updateAccountView: qqInfoLayout when the cached account
	 * is logged in, clickLoginLayout otherwise.
	 */
	private ViewGroup qqInfoLayout, clickLoginLayout;
	private TextView accountProtectionText;
	private View accountProtectionLayout;

	// 获取账号信息
	private IAccountInfo accountInfo = null;

	// 更多界面推广位的配置信息
	private MainRecommendConfig mainRecommendConfig = null;

	/**
	 * Promo slot. When it is displayed, updateMainRecommend may remove it from its parent and
	 * insert it again at another index.
	 */
	private ViewGroup mainRecommendLayout;

	private ImageView mainRecommendIcon, mainRecommendRedDot;

	private TextView mainRecommendWording;

	/**
	 * 商务活动部分
	 */
	private View businessActivityLayout;

	private TextView businessActivityText;

	private ImageView businessActivityIcon;

	private TagView businessActivityTag;

	/**
	 * Replaced on every handleRefreshRedDots. While null, updateBusinessActivity changes nothing,
	 * and a click only reports and marks label 1010.
	 */
	private ShareActivityGalroDor businessActivityGalroDor = null;

	private View wxWebviewLayout, wxWebviewLine;
	private TextView wxWebviewTitle;
	private ImageView wxWebviewIcon;
	private TagView wxWebviewTag;
	/**
	 * Same role as businessActivityGalroDor for the web view entry. A click marks label 1011 even
	 * while this field is null.
	 */
	private WxWebViewCmd wxWebviewGalroDor = null;

	/**
	 * 小红点部分
	 */
	private RedDotManager redDotManager = new RedDotManagerImpl();
	/**
	 * Registered with redDotManager in initViews. Each item decides its own visibility in
	 * shouldShow when handleRefreshRedDots calls redDotManager.refresh.
	 */
	private RedDotItem contactRedDot;
	private RedDotItem settingRedDot;
	private RedDotItem uninstallRedDot;

	private ImageView contactNewFlagIv, settingNewFlagIv, uninstallRedDotView;

	/**
	 * 乐趣功能和标签
	 */
	private TagView joyfulTagIv;
	/**
	 * Label id to tag view. initTagView rebuilds it on every refresh before it is passed to
	 * EntryLabelManager.showTags, and the same ids are marked clicked in the click handlers (1008
	 * for feedback).
	 */
	private Map<Integer, TagView> tagViews;
	private ImageView joyfulNewFlagIv;

	/**
	 * Set only through setTurnToDrawerListener. Most click cases call onTurnTo on it before
	 * navigating.
	 */
	private DrawerListener drawerListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the Fragment framework attaches the returned view to the
		// container itself.
		rootView = inflater
				.inflate(R.layout.more_data_sync, container, false);

		// accountInfo is captured once here. updateAccountView and the qq_info click reuse it,
		// while onResume's badge check and the portrait code ask AccountInfoFactory again.
		initAccountInfo();
		initViews();
		return rootView;
	}

	protected void initAccountInfo() {
		accountInfo = AccountInfoFactory.getAccountInfo();
	}

	/**
	 * Only finds views, binds listeners and registers the red-dot items. The final visibility of
	 * the cloud entries, promo slot and tags is left to onResume.
	 */
	public void initViews() {
		rootView.findViewById(R.id.btn_all_in_one_layout)
		.setOnClickListener(clickListener);

		// 寻找丢失通讯录
		RelativeLayout findBackContactRl = (RelativeLayout) rootView
				.findViewById(R.id.find_back_contact_rl);
		ImageView findBackContactUnderline = (ImageView) rootView
				.findViewById(R.id.find_back_contact_underline);
		findBackContactRl.setVisibility(View.VISIBLE);
		findBackContactUnderline.setVisibility(View.VISIBLE);
		findBackContactRl.setOnClickListener(clickListener);

		// 商务活动
		businessActivityLayout = rootView
				.findViewById(R.id.btn_business_activity);
		businessActivityLayout.setOnClickListener(clickListener);
		businessActivityText = (TextView) rootView
				.findViewById(R.id.business_activity_text);
		businessActivityIcon = (ImageView) rootView
				.findViewById(R.id.business_activity_icon);
		businessActivityTag = (TagView) rootView
				.findViewById(R.id.business_activity_tag);

		wxWebviewLine = rootView.findViewById(R.id.wx_webview_line);
		wxWebviewLayout = rootView.findViewById(R.id.wx_webview_rlayout);
		wxWebviewLayout.setOnClickListener(clickListener);
		wxWebviewTitle = (TextView) rootView.findViewById(R.id.wx_webview_title);
		wxWebviewIcon = (ImageView) rootView.findViewById(R.id.wx_webview_icon);
		wxWebviewTag = (TagView) rootView.findViewById(R.id.wx_webview_tag);

		// 联系人
		RelativeLayout btn_contact = (RelativeLayout) rootView
				.findViewById(R.id.btn_contacts);
		btn_contact.setOnClickListener(clickListener);
		contactNewFlagIv = (ImageView) rootView
				.findViewById(R.id.contact_new_flag_iv);

		// Anonymous subclass, so the show decision is recomputed on each refresh from the contact
		// label checker, keyed by JumpUtil's red-dot key.
		contactRedDot = new RedDotItem(getActivity(), contactNewFlagIv, 98) {

			@Override
			public boolean shouldShow() {
				ContactLabelChecker spAction = new ContactLabelChecker();
				return spAction.needShowRedDot(JumpUtil.getRedDotKey());
			}
		};
		redDotManager.register(contactRedDot);

		// 乐趣功能
		RelativeLayout btn_joyful_function = (RelativeLayout) rootView
				.findViewById(R.id.btn_joyful_function);
		btn_joyful_function.setOnClickListener(clickListener);
		joyfulNewFlagIv = (ImageView) rootView
				.findViewById(R.id.joyful_new_flag_iv);
		joyfulNewFlagIv.setVisibility(View.GONE);

		joyfulTagIv = (TagView) rootView.findViewById(R.id.joyful_tag_iv);
		joyfulTagIv.setVisibility(View.GONE);

		// 设置
		RelativeLayout btn_setting = (RelativeLayout) rootView
				.findViewById(R.id.btn_setting);
		btn_setting.setOnClickListener(clickListener);
		settingNewFlagIv = (ImageView) rootView
				.findViewById(R.id.setting_new_flag_iv);

		// Visibility follows a persisted flag in RedDotConfig, which the btn_setting click sets to
		// false.
		settingRedDot = new RedDotItem(getActivity(), settingNewFlagIv, 100) {

			@Override
			public boolean shouldShow() {
				boolean rt = RedDotConfig.getInstance().getSettingRedDot();
				Logger.i(tag, "mira getSettingRedDot=" + rt);
				return rt;
			}
		};
		redDotManager.register(settingRedDot);

		// 推广位
		mainRecommendLayout = (ViewGroup) rootView
				.findViewById(R.id.main_recommend_relative_layout);
		mainRecommendIcon = (ImageView) rootView
				.findViewById(R.id.main_recommend_icon);
		mainRecommendRedDot = (ImageView) rootView
				.findViewById(R.id.main_recommend_red_dot);
		mainRecommendWording = (TextView) rootView
				.findViewById(R.id.main_recommend_wording);

		// The transfer-scan row is shown only strictly inside a window of epoch seconds stored in
		// ConfigDao. For example, with start 1000 and end 2000, a time of 1500 shows the row,
		// while exactly 1000 or 2000 does not. With nothing stored both values default to 0, and
		// no time satisfies now > 0 && now < 0.
		boolean isShowTansferScan = false;
		{
			int startTime = 0, endTime = 0;
			// Both values are read under the TransferScanCmd class lock, so any writer holding
			// that lock cannot change one of them between the two reads.
			synchronized (TransferScanCmd.class) {
				startTime = ConfigDao.getInstance().getInt(
						"C_C_T_C_S_T", 0);
				endTime = ConfigDao.getInstance().getInt(
						"C_C_T_C_E_T", 0);
			}

			// 判断当前时间是否在开始和结束时间之间
			if (System.currentTimeMillis() / 1000 > startTime
					&& System.currentTimeMillis() / 1000 < endTime) {
				isShowTansferScan = true;
			}

			// Only the show case is handled. Outside the window the row keeps its layout
			// visibility and gets no click listener.
			if (isShowTansferScan) {
				RelativeLayout transferScanRl = (RelativeLayout) rootView
						.findViewById(R.id.transfer_scan_rl);
				transferScanRl.setOnClickListener(clickListener);
				transferScanRl.setVisibility(View.VISIBLE);
			}
		}

		rootView.findViewById(R.id.btn_feedback).setOnClickListener(
				clickListener);

		// 离线数据保护（卸载保护）
		rootView.findViewById(R.id.uninstall_protection_rlayout)
				.setOnClickListener(clickListener);
		uninstallRedDotView = (ImageView) rootView
				.findViewById(R.id.uninstall_protection_red_dot);
		// Cleared through RedDotConfig.setDataProtectionRedDot(false) when the
		// uninstall-protection row is clicked.
		uninstallRedDot = new RedDotItem(getActivity(), uninstallRedDotView, 99) {

			@Override
			public boolean shouldShow() {
				boolean rt = RedDotConfig.getInstance().needShowDataProtectionRedDot();
				Logger.i(tag, "mira dataprotection needShowRedDot=" + rt);
				return rt;
			}
		};
		redDotManager.register(uninstallRedDot);
		// 离线数据保护入口展现
		UserActionReporter.report(31658);

		// 数据搬家
		rootView.findViewById(R.id.transfer_rlayout).setOnClickListener(
				clickListener);

		rootView.findViewById(R.id.close).setOnClickListener(
				clickListener);

		qqInfoLayout = (ViewGroup) rootView.findViewById(R.id.qq_info);
		clickLoginLayout = (ViewGroup) rootView.findViewById(R.id.click_2_login);

		qqInfoLayout.setOnClickListener(clickListener);
		clickLoginLayout.setOnClickListener(clickListener);

		accountProtectionText = (TextView) rootView
				.findViewById(R.id.account_protection);
		accountProtectionLayout = rootView
				.findViewById(R.id.account_protection_layout);
		accountProtectionLayout.setOnClickListener(clickListener);

		rootView.findViewById(R.id.btn_miui_version_help)
				.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		Logger.i(TAG, "mira onResume");
		super.onResume();
		onUIInitFinished();
		accountProtectionLayout.setVisibility(View.VISIBLE);

		// The gray "unprotected" badge appears only for a logged-in account without protection. A
		// logged-out user sees the green "protected" text.
		if (AccountInfoFactory.getAccountInfo().isLogined()
				&& !DataProtectionState
						.isProtected()) {
			accountProtectionText
					.setBackgroundResource(R.drawable.oval_gray);
			accountProtectionText
					.setText(R.string.setting_account_unprotect);

			// 木有数据保护
			UserActionReporter.report(31153);
		} else { // 使用数据保护功能
			accountProtectionText
					.setBackgroundResource(R.drawable.oval_green);
			accountProtectionText
					.setText(R.string.setting_account_protected);
		}

		handleRefreshRedDots();// 刷新小红点
	}

	/**
	 * Posts the refresh to the UI thread, so any thread may call this. getActivity is
	 * dereferenced, so the fragment must be attached.
	 */
	void onJumpToMe() {
		Logger.i(TAG, "onJumpToMe");
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				handleRefreshRedDots();
			}
		});
	}

	/**
	 * Runs on every resume and on onJumpToMe. It refreshes the registered dots, the joyful tag,
	 * the promo dot and the label tags, then fetches the cloud commands again and redraws both
	 * cloud entries.
	 */
	private void handleRefreshRedDots() {
		Logger.i(TAG, "handleRefreshRedDots");

		// 各个需要刷新红点的功能去刷新小红点
		redDotManager.refresh();

		// 乐趣功能标签
		handleJoyfulTag2();

		// 设置展现的mainRecommendRedDot
		boolean shouldShowMainRecommendRedDot = RedDotConfig.getInstance()
				.needShowMainRecommendRedDot();
		// Unlike updateMainRecommend, which only ever shows this dot, this line sets it both ways,
		// so a cleared config flag hides it.
		mainRecommendRedDot
				.setVisibility(shouldShowMainRecommendRedDot ? View.VISIBLE
						: View.GONE);

		// 刷新标签
		initTagView();
		handleTagVisible2();

		// 刷新商务活动

		// 获取云控命令实例
		businessActivityGalroDor = ShareActivityCmdManager.getInstance()
				.getShareActivityCmd();
		updateBusinessActivity();

		// 刷新微信webview
		wxWebviewGalroDor = WxWebViewCmdManager
				.getCmd();
		updateWxWebView();
	}

	protected void onUIInitFinished() {
		Logger.i(TAG, "onUIInitFinished");
		updateAccountView();

		// Fetched again on each resume. A null result makes updateMainRecommend hide the slot.
		mainRecommendConfig = ConfigStrategyFactory
				.getMainRecommendStrategy().getMainRecommendParam();
		updateMainRecommend();
	}

	/**
	 * The tag is shown only when joyfulTag.showTag is true. An exception while styling stops the
	 * remaining styling but leaves the tag visible.
	 */
	private void handleJoyfulTag2() {
		Logger.i(TAG, "handleJoyfulTag()");
		JoyfulTag joyfulTag = RedDotConfig.getInstance().getJoyfulTag();

		if (joyfulTagIv != null) {
			joyfulTagIv.setVisibility(joyfulTag.showTag ? View.VISIBLE : View.GONE);
			if (joyfulTag.showTag) {
				try {
					joyfulTagIv.setTagBg(getActivity(), joyfulTag.tagBg);
					joyfulTagIv.setTagWording(joyfulTag.tagWording, joyfulTag.tagColor);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A fresh map is built on each refresh, so the keys always point at the current views under
	 * rootView.
	 */
	private void initTagView() {
		Logger.i(TAG, "initTagView()");
		tagViews = new HashMap<Integer, TagView>();

		// 备份短信
		TagView backupMsgTagIv = (TagView) rootView.findViewById(R.id.backup_msg_tag_iv);
		tagViews.put(1001,
				backupMsgTagIv);

		// 备份通话记录
		TagView backupCallLogsTagIv = (TagView) rootView.findViewById(R.id.backup_calllogs_tag_iv);
		tagViews.put(1002,
				backupCallLogsTagIv);

		// 实验室
		TagView labTagIv = (TagView) rootView.findViewById(R.id.lab_tag_iv);
		tagViews.put(1003, labTagIv);

		// 用户反馈
		TagView feedbackTagIv = (TagView) rootView.findViewById(R.id.feedback_tag_iv);
		tagViews.put(1008,
				feedbackTagIv);
	}

	/**
	 * Posted to the UI thread. The runnable reads the tagViews field when it runs, which by then
	 * holds the map initTagView just built.
	 */
	private void handleTagVisible2() {
		Logger.i(TAG, "handleTagVisible()");
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				EntryLabelManager.getInstance().showTags(tagViews);
			}
		});
	}

	/**
	 * The nickname and default avatar are set first, so the portrait view always has an image. A
	 * cached portrait replaces the default, and any failure reading it is swallowed so the code
	 * falls back to a download.
	 */
	private void updateNickAndPortrait() { // 用户头像
		((TextView) rootView.findViewById(R.id.nickname))
				.setText(AccountInfoFactory.getAccountInfo().getNickName());
		((CircleImageView) rootView.findViewById(R.id.portrait))
				.setImageResource(R.drawable.more_avatar_default);

		// To show portrait
		Bitmap bmp = null;
		try {
			bmp = PortraitUtil.getLocalPortrait(getActivity(),
					AccountInfoFactory.getAccountInfo().getAccount());
		} catch (Exception ex) {
		}

		// A downloaded portrait reaches the view later through handler message 0, which reads it
		// back from the local cache.
		if (bmp != null)
			setPortraitBitmap(bmp);
		else
			loadPortraitFromUrl(AccountInfoFactory.getAccountInfo()
					.getPortraitUrl());
	}

	/**
	 * Chooses the header by account type. Types 1 and 6 show the account and a portrait. Type 2
	 * shows the account without its +86 prefix, a fixed nickname and the default avatar, with no
	 * download. Type 7 blanks the number. Any other type shows qqInfoLayout with its views left as
	 * they were.
	 */
	private void updateAccountView() { // 设置账号信息
		if (accountInfo.isLogined() == false) {
			qqInfoLayout.setVisibility(View.GONE);
			clickLoginLayout.setVisibility(View.VISIBLE);
		} else {
			qqInfoLayout.setVisibility(View.VISIBLE);
			clickLoginLayout.setVisibility(View.GONE);

			TextView qq_numTv = (TextView) rootView.findViewById(R.id.qq_num);

			ImageView typelogo = (ImageView) rootView
					.findViewById(R.id.typelogo);

			switch (accountInfo.getAccountType()) {
			case 1:
				typelogo.setVisibility(View.VISIBLE);
				typelogo.setImageResource(R.drawable.friend_rcmd_avatar);
				updateNickAndPortrait();
				qq_numTv.setText(accountInfo.getAccount());
				break;

			case 2:
				typelogo.setVisibility(View.VISIBLE);
				typelogo.setImageResource(R.drawable.login_mobile);
				((CircleImageView) rootView.findViewById(R.id.portrait))
						.setImageResource(R.drawable.more_avatar_default);
				((TextView) rootView.findViewById(R.id.nickname))
						.setText(R.string.my_account);
				qq_numTv.setText(stripCountryCode(accountInfo.getAccount()));
				// 手机账号没法显示更多了
				break;
			case 7:
				typelogo.setVisibility(View.VISIBLE);
				typelogo.setImageResource(R.drawable.wechat);
				qq_numTv.setText("");
				updateNickAndPortrait();
				break;
			case 6:
				typelogo.setVisibility(View.GONE);
				updateNickAndPortrait();
				qq_numTv.setText(accountInfo.getAccount());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * When a cloud command exists but its switch is off, this returns before any visibility
	 * change, so the slot keeps the state it had from layout or an earlier pass.
	 */
	private void updateMainRecommend() {
		if (MainRecommendCmdChecker.hasGalroDor()
				&& !MainRecommendCmdSwitch.isEnabled()) {
			Logger.i(TAG, "cloud cmd not enable");
			return;
		}
		if (mainRecommendConfig == null) {
			// 显示成原来的样子
			mainRecommendLayout.setVisibility(View.GONE);
		} else {

			if (!mainRecommendConfig.isValid) {
				Logger.i("TAG", "!mainRecommendConfigParam.isValid");
				mainRecommendLayout.setVisibility(View.GONE);
				return;
			}

			// The slot is hidden outside the config's start and end, and also when the window is
			// empty or inverted, for example when start equals end.
			long timeSeconds = System.currentTimeMillis();

			if ((timeSeconds < mainRecommendConfig.startTime)
					|| (timeSeconds > mainRecommendConfig.endTime)
					|| (mainRecommendConfig.startTime >= mainRecommendConfig.endTime)) {
				Logger.i(TAG, "invalid time:" + mainRecommendConfig.startTime + " "
						+ mainRecommendConfig.endTime + " " + timeSeconds);
				mainRecommendLayout.setVisibility(View.GONE);
				return;
			}

			// 如果云控的广告语为空，则不显示
			if (TextUtil.isEmpty(mainRecommendConfig.wording)) {
				mainRecommendLayout.setVisibility(View.GONE);
				return;
			}

			// 设置广告语
			mainRecommendWording.setText(mainRecommendConfig.wording);

			// 设置icon
			int logoWidthPx = getResources().getDimensionPixelSize(
					R.dimen.list_icon_width);

			int logoHeightPx = getResources().getDimensionPixelSize(
					R.dimen.list_icon_height);

			// 拉icon，先去config里面的url
			if (mainRecommendConfig.iconUrl != null) {
				IconLoader
						.with(GlobalContext.context).load(
								(View) mainRecommendIcon, mainRecommendConfig.iconUrl,
								logoWidthPx, logoHeightPx);
			} else {
				// 没有icon地址则使用本地默认icon
				mainRecommendIcon
						.setImageResource(R.drawable.main_recommend_entry_icon_default);
			}

			// The slot is moved to the child where the count of visible siblings first reaches
			// config.position. With children [A visible, B gone, C visible] and position 2, A
			// counts 1, B is skipped and C counts 2, so index is 2. The slot itself counts when it
			// is already visible from an earlier pass, and a position of 1 or less picks the first
			// visible child.
			ViewGroup parentView = (ViewGroup) mainRecommendLayout.getParent();
			int childCount = parentView.getChildCount(), index = -1, visiableCount = 0;
			// 需要处理若子元素中 有不显示的元素
			for (int i = 0; i < childCount; i++) {
				if (parentView.getChildAt(i).getVisibility() == View.VISIBLE) {
					visiableCount++;
					if (visiableCount >= mainRecommendConfig.position) {
						index = i;
						break;
					}
				}
			}

			// If fewer visible children exist than position, index stays -1 and the slot remains
			// where it is.
			if (index >= 0 && index < childCount) {
				parentView.removeView(mainRecommendLayout);
				parentView.addView(mainRecommendLayout, index);
			} else {
				Logger.e(TAG, "realIndex illegal");
			}

			// 设置红点
			if (RedDotConfig.getInstance().needShowMainRecommendRedDot()) {
				// 如果需要展示红点
				Logger.i("TAG", "显示红点");
				mainRecommendRedDot.setVisibility(View.VISIBLE);
			}

			// The listener is attached only on this path, after mainRecommendConfig was checked
			// non-null, which onMainRecommendClick relies on.
			mainRecommendLayout.setOnClickListener(clickListener);
			mainRecommendLayout.setVisibility(View.VISIBLE);

			// The exposure report that follows is sent on every pass that reaches this point, so
			// each resume with a valid config counts again.
			Logger.i(TAG, "推广位已设置显示");
			// 打点
			UserActionReporter
					.reportWithData(30893,
							ReportDataBuilder
									.build(PageSource.MAINUI,
											mainRecommendConfig.position,
											mainRecommendConfig.packageName, "",
											RecommendInfo.DisplayType.LIST, true));
			Logger.i(TAG, "推广位上报：曝光");
		}
	}

	// 更新商务活动入口
	private void updateBusinessActivity() {
		// The window is checked in seconds with inclusive bounds: start 1000, end 2000 accepts now
		// of 1000 through 2000. Each early return leaves the entry's visibility unchanged rather
		// than hiding it.
		if (businessActivityGalroDor != null) {
			// 时间有效性检查
			long nowSeconds = System.currentTimeMillis() / 1000;
			if (nowSeconds < businessActivityGalroDor.startTime
					|| nowSeconds > businessActivityGalroDor.endTime
					|| businessActivityGalroDor.startTime >= businessActivityGalroDor.endTime) {
				return;
			}

			// 拿到EntryTitle，并显示
			String businessActivityTitle = businessActivityGalroDor.title;

			// 检查URL字段的合法性
			String url = businessActivityGalroDor.url;
			// Both title and url must be present, because the click handler needs the url.
			if (TextUtils.isEmpty(businessActivityTitle)
					|| TextUtils.isEmpty(url)) {
				return;
			}

			businessActivityText.setText(businessActivityTitle);

			// 拿到ICON并显示
			// 显示小icon
			String iconUrl = businessActivityGalroDor.entryIconUrl;

			Logger.i(TAG, "ICON:" + iconUrl);
			// Loaded at a fixed 48 by 48 pixels, whatever the screen density.
			IconLoader.with(getActivity())
					.load((View) businessActivityIcon, iconUrl, 48, 48);

			// 已点击过则不显示标签，否则有标签时显示标签
			if (EntryLabelManager.getInstance()
					.isClicked(1010)) {
				businessActivityTag.setVisibility(View.GONE);
			} else {
				String tagWording = businessActivityGalroDor.tagWording;
				if (!TextUtil.isEmpty(tagWording)) {
					businessActivityTag.setTagWording(tagWording,
							businessActivityGalroDor.tagColor);
					String tagColor = businessActivityGalroDor.tagBg;
					if (!TextUtil.isEmpty(tagColor)) {
						businessActivityTag.setTagBg(
								GlobalContext.context,
								tagColor);
					}
				} else {
					businessActivityTag.setVisibility(View.GONE);
				}
			}

			// Shown and reported on every refresh that passes the checks above.
			businessActivityLayout.setVisibility(View.VISIBLE);
			UserActionReporter.report(31232);
		}
	}

	/**
	 * Uses the same inclusive seconds window as the business entry, but also requires iconUrl. It
	 * loads the icon at 60 by 60 pixels and shows the divider line along with the row.
	 */
	private void updateWxWebView() {
		if (wxWebviewGalroDor != null) {
			// 时间有效性检查
			long nowSeconds = System.currentTimeMillis() / 1000;
			if (nowSeconds < wxWebviewGalroDor.startTime
					|| nowSeconds > wxWebviewGalroDor.endTime
					|| wxWebviewGalroDor.startTime >= wxWebviewGalroDor.endTime) {
				return;
			}

			if (TextUtils.isEmpty(wxWebviewGalroDor.url)
					|| TextUtils.isEmpty(wxWebviewGalroDor.title)
					|| TextUtils.isEmpty(wxWebviewGalroDor.iconUrl)) {
				return;
			}
			IconLoader
					.with(GlobalContext.context).load(
							(View) wxWebviewIcon, wxWebviewGalroDor.iconUrl, 60, 60);
			wxWebviewTitle.setText(wxWebviewGalroDor.title);

			// When not yet clicked, the tag is made visible even if tagWording is empty, in which
			// case it keeps its existing wording.
			if (EntryLabelManager.getInstance().isClicked(1011)) {
				wxWebviewTag.setVisibility(View.GONE);
			} else {
				if (!TextUtil.isEmpty(wxWebviewGalroDor.tagWording)) {
					wxWebviewTag.setTagWording(wxWebviewGalroDor.tagWording,
							wxWebviewGalroDor.tagColor);
					String tagColor = wxWebviewGalroDor.tagBg;
					if (!TextUtil.isEmpty(tagColor)) {
						wxWebviewTag.setTagBg(
								GlobalContext.context,
								tagColor);
					}
				}
				wxWebviewTag.setVisibility(View.VISIBLE);
			}

			wxWebviewLayout.setVisibility(View.VISIBLE);
			wxWebviewLine.setVisibility(View.VISIBLE);
		}
	}

	private void openFindBackContact() {
		Intent intent = new Intent();
		intent.setClass(getActivity(),
				TimemachineAndRecycleFragmentActivity.class);
		JumpUtil.startWithTitle(getActivity(),
				intent, getString(R.string.find_back_contact_title));
	}

	/**
	 * The report and label 1010 are recorded before the null and network checks, so the tag
	 * disappears on the next refresh even if nothing opens.
	 */
	private void onBusinessActivityClick() {

		UserActionReporter.report(31233);
		// 打点，有点击即消除标签
		EntryLabelManager.getInstance()
				.setClicked(1010,
						true);

		if (businessActivityGalroDor != null) {
			if (!NetworkUtil.isNetworkAvailable(getActivity())) {
				Toast.makeText(getActivity(), R.string.synccontact_network_tips,
						Toast.LENGTH_SHORT).show();
				return;
			}

			String url = businessActivityGalroDor.url;
			if (TextUtil.isEmpty(url)) {
				return;
			}

			// 三段式的跳转url交给解析器处理
			String[] urlInfoNumber = url.split("\\|");
			if (urlInfoNumber.length == 3) {
				url = JumpUrlParser
						.getInstance().parse(url);
			} else {
				url = appendPParam(businessActivityGalroDor.url);
				if (!TextUtils.isEmpty(url) && url.endsWith("p=")) {
					url = businessActivityGalroDor.url;
				}
			}

			// These keys configure BelnoNorWebViewActivity: sharing fields, whether JS is enabled,
			// and whether the more menu is shown.
			Bundle bundle = new Bundle();
			bundle.putString("title", businessActivityGalroDor.title);
			bundle.putString("url", url);
			bundle.putBoolean("show_more", businessActivityGalroDor.showMore);
			bundle.putBoolean("jsenabled", true);
			bundle.putString("share_title", businessActivityGalroDor.shareTitle);
			bundle.putString("share_descriptor",
					businessActivityGalroDor.shareDescriptor);
			bundle.putString("icon_url", businessActivityGalroDor.iconUrl);
			bundle.putString("share_url", businessActivityGalroDor.shareUrl);
			bundle.putBoolean("click_more", true);
			BelnoNorWebViewActivity.start(getActivity(), bundle);
		}
	}

	/**
	 * Marks label 1011 first, so its tag is hidden on the next refresh. The URL is then handed to
	 * JumpController with this class's canonical name as the source.
	 */
	private void handleWxWebViewClick2() {
		Logger.i(TAG, "handleWxWebViewClick()");

		EntryLabelManager.getInstance().setClicked(
				1011, true);

		if (wxWebviewGalroDor != null) {
			if (!NetworkUtil.isNetworkAvailable(getActivity())) {
				Toast.makeText(getActivity(), R.string.synccontact_network_tips,
						Toast.LENGTH_SHORT).show();
				return;
			}
			String wxWebviewUrl = wxWebviewGalroDor.url;
			if (!TextUtil.isEmpty(wxWebviewUrl)) {
				JumpController.jumpByUrl(
						wxWebviewUrl, MoreDataSyncActivity.class.getCanonicalName());
			}
		}
	}

	private String appendPParam(String url) {
		String newUrl = url;
		if (!TextUtils.isEmpty(url)) {
			int pos = url.indexOf("?");
			String query = "";
			if (pos != -1 && pos != url.length() - 1) {
				String baseUrl = url.substring(0, pos);
				query = QueryHelper.rebuild(url.substring(pos + 1));
				url = baseUrl;
			}

			if (!TextUtils.isEmpty(query)) {
				try {
					query = query.substring(1);
					Logger.e("JoyfulFunctionActivity", "query:"
							+ query);
					query = EncodeUtil.encode(ByteCryptor
							.encrypt(query.getBytes("UTF-8")));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			// When '?' is the last character, url still ends with it, so only "p=" is appended to
			// avoid a doubled '?'.
			if (url.charAt(url.length() - 1) == '?') {
				newUrl = url + "p=" + query;
			} else {
				newUrl = url + "?p=" + query;
			}
		}

		return newUrl;
	}

	private void setPortraitBitmap(Bitmap b) {
		if (b != null)
			((CircleImageView) rootView.findViewById(R.id.portrait))
					.setImageBitmap(b);
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this fragment.
	 * Message 0 means loadPortraitFromUrl saved a portrait, which is read back from the cache.
	 * Message 1 means the download failed, so the default avatar stays.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 0:
				try {
					Bitmap bmp = PortraitUtil.getLocalPortrait(
							getActivity(),
							AccountInfoFactory
									.getAccountInfo().getAccount());
					setPortraitBitmap(bmp);
				} catch (Exception ex) {

				}
				break;

			case 1:
				break;
			}
		}
	};

	/**
	 * Marks label 1009, clears the promo red-dot flag and reports the click, then takes one of
	 * three exclusive paths: the install page when showInstallPage is set, launching the app when
	 * it is installed, and otherwise opening webUrl. When webUrl is null, nothing opens.
	 */
	private void onMainRecommendClick() {
		Logger.i(TAG, "推广位被点击");
		EntryLabelManager.getInstance()
				.setClicked(1009, true);

		MainRecommendConfig mainRecommendConfigParam = mainRecommendConfig;

		RedDotConfig.getInstance().setMainRecommendRedDot(false);

		UserActionReporter
				.reportWithData(30894,
						ReportDataBuilder.build(PageSource.MAINUI,
								mainRecommendConfigParam.position,
								mainRecommendConfigParam.packageName, "",
								RecommendInfo.DisplayType.LIST, true));

		if (mainRecommendConfigParam.showInstallPage) {
			AppInstallActivity.start(
					getActivity(),
					mainRecommendConfigParam.appName,
					mainRecommendConfigParam.appDescription,
					mainRecommendConfigParam.appIconUrl,
					mainRecommendConfigParam.downloadUrl,
					mainRecommendConfigParam.packageName,
					mainRecommendConfigParam.versionName,
					PageSource.MORE,
					mainRecommendConfigParam.versionCode,
					mainRecommendConfigParam.certMd5,
					mainRecommendConfigParam.fileSize,
					"5000009",
					mainRecommendConfigParam.apkMd5,
					mainRecommendConfigParam.categoryId);
			return;
		}

		// PackageManager returns null when the package is absent or has no launcher activity,
		// which moves on to the web-URL path.
		Intent intent = getActivity().getPackageManager()
				.getLaunchIntentForPackage(mainRecommendConfigParam.packageName);
		if (intent != null) {

			UserActionReporter
					.reportWithData(30898,
							ReportDataBuilder.build(PageSource.MAINUI,
									mainRecommendConfigParam.position,
									mainRecommendConfigParam.packageName, "",
									RecommendInfo.DisplayType.LIST,
									true));
			try {
				startActivity(intent);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return;
		}

		// 打开推广链接
		if (mainRecommendConfigParam.webUrl != null) {
			if (!NetState.isConnected()) {
				showNetErrorDialog();
			} else {

				SoftDownloadReporter.reportDownload(
						mainRecommendConfigParam.packageName,
						"",
						0,
						"",
						DownloadSource.MORE,
						4, 0, mainRecommendConfigParam.position,
						RecommendInfo.DisplayType.LIST,
						PageSource.MAINUI, "",
						"5000009",
						"", "", "");
				JumpController.jumpToDownloadUrl(mainRecommendConfigParam.webUrl,
						MoreDataSyncActivity.class.getCanonicalName());
			}
		}

	}

	/**
	 * Without a login, request code 910 is used. onActivityResult handles only 103, so any
	 * follow-up after login is up to FeedbackLoginListener.
	 */
	private void onFeedbackClick() {
		UserActionReporter.report(31412);
		if (AccountApiProvider.getAccount().isLogined()) {
			openFeedbackWebView();
		} else {
			LoginHelper.getInstance()
					.loginForResult(
							getActivity(),
							910,
							new FeedbackLoginListener());
		}

	}

	/**
	 * Request code 103 pairs with onActivityResult, which calls this method again once the login
	 * has succeeded.
	 */
	private void onDataProtectionClick() {
		IAccountInfo accountInfo = AccountInfoFactory.getAccountInfo();
		if (accountInfo != null && accountInfo.isLogined()) {
			Intent i = new Intent(getActivity(),
					DataProtectionResultActivity.class);
			i.putExtra("jump_from", 2);
			startActivity(i);
		} else {
			Logger.i(TAG, "! isLogined");
			LoginHelper.getInstance()
					.loginForResult(
							getActivity(),
							103,
							new DataProtectionLoginListener());
		}
	}

	/**
	 * Outside the release environment, a toast is shown instead of opening the feedback page.
	 */
	private void openFeedbackWebView() {
		if (!EnvConfig.isReleaseEnv) {
			Toast.makeText(getActivity(),
					"测试环境用不了的，不用测试了,因为之前的测试环境链接被当成正式环境用了", Toast.LENGTH_SHORT).show();
		} else {
			Bundle b = new Bundle();
			b.putString("title", GlobalContext.context.getString(R.string.setting_feedback));

			String feedbackUrl = EnvConfig.getFeedbackUrl();
			Logger.i(TAG, "feedbackUrl = " + feedbackUrl);
			b.putString("url", feedbackUrl);
			b.putBoolean("jsenabled", true);
			b.putBoolean("show_more", false);
			BelnoNorWebViewActivity.start(getActivity(), b);
		}
	}

	/**
	 * The builder is keyed by the host activity's class, so p() in onDestroy can dismiss this
	 * dialog with the others.
	 */
	private void showNetErrorDialog() {
		DialogHelper.Builder ab =
				new DialogHelper.Builder(getActivity(), getActivity().getClass());
		ab.setMessage(R.string.dialog_net_access_err)
				.setTitle(R.string.str_warmtip_title)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.str_view_net_setting,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								NetSettingUtil
										.openNetSetting(getActivity());
							}
						});

		ab.create(1).show();
	}

	/**
	 * Runs on a pool thread and does nothing when there is no account. On success the PNG bytes
	 * are saved under the account and message 0 tells the main thread to read them back. If the
	 * fragment has been detached, nothing is saved and no message is sent. PNG is lossless, so the
	 * quality argument has no effect.
	 */
	private void loadPortraitFromUrl(final String url) {
		ThreadPool.getInstance().execute(new Runnable() {

			@Override
			public void run() {

				// 仅在有账号时加载头像
				if (AccountInfoFactory.getAccountInfo().getAccount() != null) {
					Bitmap b = PortraitUtil.downloadPortrait(url);
					Message m = handler.obtainMessage();

					if (b == null) {
						m.what = 1;
						m.sendToTarget();
					} else {
						// Save the portrait
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						b.compress(Bitmap.CompressFormat.PNG, 100, baos);

						if (getActivity() != null) {
							PortraitCache
									.save(getActivity(), AccountInfoFactory
											.getAccountInfo().getAccount(),
											baos.toByteArray());
							m.what = 0;
							m.sendToTarget();
						}
					}
				}

			}
		});
	}

	/**
	 * Removes only a leading "+86". For example, "+86555" becomes "555", "+1555" stays as it is,
	 * and null becomes "".
	 */
	private String stripCountryCode(String acc) {
		if (acc == null)
			return "";

		if (acc.startsWith("+86")) {
			acc = acc.substring("+86".length());
		}

		return acc;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		p();
	}

	public void p() {
		DialogHelper.dismissAll(getActivity().getClass());
	}

	/**
	 * One listener shared by every entry, dispatching on the view id. Cases that call
	 * drawerListener.onTurnTo do so before acting, so the host is notified before another screen
	 * starts.
	 */
	private final View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.uninstall_protection_rlayout: {
				Logger.i(TAG, "mira R.id.uninstall_protection_rlayout");
				drawerListener.onTurnTo();
				// The flag is cleared before onDataProtectionClick, so the dot stays hidden even
				// if the user cancels the login that may follow.
				RedDotConfig.getInstance().setDataProtectionRedDot(false); // 重置小红点
				onDataProtectionClick();
				break;
			}
			case R.id.btn_contacts:
				drawerListener.onTurnTo();
				UserActionReporter.report(30274);
				// 联系人小红点点击后，将标志位置为true
				EntryLabelManager.getInstance()
						.setClicked(1000,
								true);
				startActivity(new Intent().setClass(getActivity(),
						ContactArrangementActivity.class));
				break;
			case R.id.btn_all_in_one_layout:
				Intent intent = new Intent();
				intent.setClass(getActivity(), SyncAllOthersActivity.class);
				startActivity(intent);
				break;
			// Only reports. No screen is opened for this row.
			case R.id.transfer_scan_rl: {
				UserActionReporter.report(30273);
				break;
			}
			case R.id.find_back_contact_rl:
				// 打点
				UserActionReporter.report(31344);
				openFindBackContact();
				break;
			case R.id.transfer_rlayout:
				drawerListener.onTurnTo();

				handleTransferClick();
				break;
			case R.id.btn_business_activity:
				onBusinessActivityClick();
				break;
			case R.id.wx_webview_rlayout:
				handleWxWebViewClick2();
				break;
			case R.id.btn_joyful_function:
				UserActionReporter.report(30770);
				// Resets the stored joyful tag fields to zero, false and empty strings, and hides
				// the new flag right away instead of waiting for the next refresh.
				RedDotConfig.getInstance().setJoyfulTag(0L, 0L, false, "", "", 0L);
				EntryLabelManager.getInstance()
						.setClicked(1004, true);

				joyfulNewFlagIv.setVisibility(View.GONE);

				JoyfulFunctionActivity
						.start(getActivity(), null);

				break;
			case R.id.btn_setting:
				drawerListener.onTurnTo();
				UserActionReporter.report(30275);
				// 设置小红点点击后，将标志位置为true
				EntryLabelManager.getInstance()
						.setClicked(1005, true);
				RedDotConfig.getInstance().setSettingRedDot(false);

				startActivity(new Intent().setClass(getActivity(), SettingActivity.class));
				break;
			case R.id.btn_miui_version_help:
				drawerListener.onTurnTo();
				UserActionReporter.report(30997);
				EntryLabelManager.getInstance()
						.setClicked(1007, true);
				MiuiVersionTimemachineFAQ.show(getActivity());
				break;
			case R.id.btn_feedback:
				drawerListener.onTurnTo();
				EntryLabelManager.getInstance()
						.setClicked(1008, true);
				UserActionReporter.report(31382);
				onFeedbackClick();
				break;
			case R.id.btn_debug: {
				startActivity(new Intent(getActivity(), DebugActivity.class));
				break;
			}
			case R.id.main_recommend_relative_layout: {
				onMainRecommendClick();
				break;
			}
			case R.id.qq_info: {
				drawerListener.onTurnTo();
				Intent i = new Intent();
				i.setClass(getActivity(), LogoutActivity.class);
				// Account type 7 passes the account unchanged. The other types pass it through
				// stripCountryCode.
				i.putExtra("ACCOUNT_TYPE", accountInfo.getAccountType());
				if (accountInfo.getAccountType() == 7) {
					i.putExtra("ACCOUNT_NAME", accountInfo.getAccount());
				} else {
					i.putExtra("ACCOUNT_NAME", stripCountryCode(accountInfo.getAccount()));
				}
				startActivity(i);
				break;
			}

			// Opens the protection result screen directly, without the login check that the
			// uninstall-protection row goes through.
			case R.id.account_protection_layout:
				drawerListener.onTurnTo();
				Intent account = new Intent();
				account.setClass(getActivity(),
						DataProtectionResultActivity.class);
				account.putExtra("jump_from", 2);
				startActivity(account);
				break;

			case R.id.click_2_login:
				drawerListener.onTurnTo();
				LoginHelper
						.getInstance()
						.login(
								getActivity(),
								new DefaultLoginListener());
				UserActionReporter.report(30125);
				break;
			case R.id.close:
				drawerListener.onClose();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * A new TransferEntryImpl is created on every click and initialised with the application
	 * context, the release flag, and the GUID and IMEI from ConfigDao before start is called.
	 */
	private void handleTransferClick() {
		Logger.i(TAG, "handleTransferClick");
		UserActionReporter.report(31659);
		TransferEntry transferItem = new TransferEntryImpl();
		transferItem.init(getActivity().getApplicationContext(), EnvConfig.isReleaseEnv,
				ConfigDao.getInstance().getGuid(), ConfigDao.getInstance().getImei(),
				true);
		transferItem.start(getActivity(), "WeSync");
	}

	/**
	 * 为数据保护登录成功后继续进入数据保护页
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 103 is handled, and the result code is ignored. Login state is checked
		// again instead, so a cancelled login does nothing.
		Logger.i(TAG, "onActivityResult,requestCode = " + requestCode
				+ ",resultCode = " + resultCode);

		if (103 == requestCode && AccountInfoFactory.getAccountInfo().isLogined()) {
			onDataProtectionClick();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The host implements this: onTurnTo is called before an entry navigates, and onClose when the
	 * close view is clicked.
	 */
	public interface DrawerListener {
		public void onTurnTo();

		public void onClose();
	}

	/**
	 * Must be called before the view can be clicked, because the click cases call drawerListener
	 * without a null check.
	 */
	public void setTurnToDrawerListener(DrawerListener listener) {
		Logger.i(TAG, "setTurnToDrawerListener");
		drawerListener = listener;
	}
}
