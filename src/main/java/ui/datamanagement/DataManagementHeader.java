/*
 * Drives the header of a data-management page: the constructor binds the views and the click
 * handlers, refresh() fills in the account name, type icon and avatar, and updateVipState()
 * switches the VIP card, tips, background and counters between VIP and normal looks. The avatar
 * takes two paths. refreshAccountInfo first reads a bitmap stored under the account name. If there
 * is none, cacheAvatar downloads it on a background executor, writes it under that name and sends
 * message 0 to the handler, which reloads it with loadAvatar on the handler's thread. The
 * constructor must run before any other method, since every method uses the views and the handler
 * it sets up.
 */
package ui.datamanagement;

import BELNONOR.ReportPushRequest;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.qqyunlogin.ui.BeginScanActivity;
import com.tencent.belnonor.qqyunlogin.ui.CodeCaptureActivity;
import com.tencent.belnonor.ui.LogoutActivity;
import com.tencent.belnonor.ui.SettingActivity;
import com.tencent.belnonor.ui.components.AbstractTextList;
import com.tencent.belnonor.apps.comment.view.CircleImageView;
import com.tencent.belnonor.ui.components.VerticalRollingTextView;
import com.tencent.qqpim.ui.home.DataManagementFragment;
import com.tencent.wscl.wslib.platform.BitmapUtils;
import com.tencent.wscl.wslib.platform.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.AppContext;
import app.activity.ActivityCallback;
import app.postlogin.AccountChangeDialogTask;
import app.service.ServiceRegistry;
import app.util4.FileSizeFormat;

import account.AccountApiProvider;
import account.AccountInfo2;
import account.AccountInfoApi;

import common.display.ScreenUtil;

import app.report2.SoftUseUploadController;

import login.LoginHelper;

import prefs.SharedPrefsSettings;

import storage.StorageInfo;
import storage.StorageManager2;
import storage.TipType;

import executor.BackgroundExecutor;

/**
 * 数据管理页面头部
 */
public class DataManagementHeader {
    /**
     * Host fragment, used to get the activity for intents, dialogs and bitmap loading, and to
     * start activities.
     */
    private DataManagementFragment fragment;
    /**
     * Captured once at construction and used by onAccountClicked and openLogout;
     * refreshAccountInfo fetches a fresh account instead.
     */
    private AccountInfoApi account = null;
    private HashMap<String, Bitmap> bitmapCache = new HashMap<>();
    private View settingButton;
    private View scanButton;
    private TextView nameText;
    private CircleImageView portraitView;
    private TextView accountText;
    private VerticalRollingTextView vipTips;
    private View vipCard;
    private ImageView accountTypeIcon;
    private TextView vipCardButton;
    private ImageView vipTagIcon;
    private View descBlock;
    /**
     * Written only by the VIP tag click branch.
     */
    private boolean isVip = false;
    private TextView vipInfo;
    private ImageView headerBg;
    /**
     * Created at the end of the constructor; cacheAvatar sends messages to it from a background
     * thread.
     */
    private DataManagementHandler handler;
    /**
     * One listener shared by the settings, scan, portrait, name and VIP tag views, dispatching on
     * the clicked view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.more_data_v2_setting:
                    openSetting();
                    break;
                case R.id.data_management_user_portrait:
                case R.id.data_management_account:
                case R.id.data_management_user_name:
                    onAccountClicked();
                    break;
                case R.id.more_data_v2_scan:
                    onScanClicked();
                    break;
                case R.id.iv_vip_tag:
                    // The account counts as VIP when storage info exists and its level is anything
                    // other than NORMAL; both branches report two usage counters before
                    // navigating.
                    StorageInfo storageInfo = StorageManager2.getInstance().getStorageInfo();
                    TipType tipType;

                    if (storageInfo != null && storageInfo.vipLevel != StorageInfo.VipLevel.NORMAL) {
                        isVip = true;
                        tipType = TipType.DATA_FRAGMENT_ICON_VIP;
                        SoftUseUploadController.reportCount(37549, false);
                        SoftUseUploadController.reportCount(38297, false);
                    } else {
                        isVip = false;
                        tipType = TipType.DATA_FRAGMENT_ICON_NORMAL;
                        SoftUseUploadController.reportCount(37551, false);
                        SoftUseUploadController.reportCount(38295, false);
                    }
                    showVipPage(tipType);

                default:
            }
        }

    };

    /**
     * Loads six fixed strings into the rolling view's adapter; rolling itself is started and
     * stopped by updateVipState, stopTipsRolling and onDestroy.
     */
    private void initVipTips() {
        ArrayList<String> vipTipsData = new ArrayList<>();
        vipTipsData.add(AppContext.context.getString(R.string.str_vip_tips_1));
        vipTipsData.add(AppContext.context.getString(R.string.str_vip_tips_2));
        vipTipsData.add(AppContext.context.getString(R.string.str_vip_tips_3));
        vipTipsData.add(AppContext.context.getString(R.string.str_vip_tips_4));
        vipTipsData.add(AppContext.context.getString(R.string.str_vip_tips_5));
        vipTipsData.add(AppContext.context.getString(R.string.str_vip_tips_6));
        vipTips.setDataSetAdapter(new AbstractTextList<String>(vipTipsData) {
            @Override
            protected String formatItem(String s) {
                return s;
            }
        });
    }

    /**
     * Only a logged-in account whose type is not 2 can show the VIP icon, and then only when
     * storage info reports a non-NORMAL level; every other case shows the not-VIP icon.
     */
    private void updateVipIcon() {
        if (AccountInfo2.getInstance().isLogined() && AccountInfo2.getInstance().getAccountType() != 2) {
            StorageInfo storageInfo = StorageManager2.getInstance().getStorageInfo();
            if (storageInfo != null && storageInfo.vipLevel != StorageInfo.VipLevel.NORMAL) {
                vipTagIcon.setImageResource(R.drawable.account_vip);
            } else {
                vipTagIcon.setImageResource(R.drawable.account_not_vip);
            }
        } else {
            vipTagIcon.setImageResource(R.drawable.account_not_vip);
        }
    }

    private void showVipPage(TipType tipType) {
        postNavigationEvent(fragment.getActivity(), tipType);
    }

    /**
     * The context argument is not used; the tip type is handed to the ActivityCallback service
     * looked up in the registry.
     */
    private void postNavigationEvent(Context context, TipType tipType) {
        ActivityCallback activityCallback = ServiceRegistry.getInstance().getService(ActivityCallback.class);
        activityCallback.onEvent(tipType);
    }

    public DataManagementHeader(View view, DataManagementFragment fragment) {
        this.fragment = fragment;
        account = AccountApiProvider.getAccount();
        this.settingButton = view.findViewById(R.id.more_data_v2_setting);
        this.scanButton = view.findViewById(R.id.more_data_v2_scan);
        this.accountText = (TextView) view.findViewById(R.id.data_management_account);
        this.portraitView = (CircleImageView) view.findViewById(R.id.data_management_user_portrait);
        this.nameText = (TextView) view.findViewById(R.id.data_management_user_name);
        // The drawable is only given bounds of 12 by 8 dp, converted to pixels by ScreenUtil.
        Drawable lessThanDrawable = view.getResources().getDrawable(R.drawable.icon_jalmerex_tips);
        this.vipTips = (VerticalRollingTextView) view.findViewById(R.id.vip_tips);
        this.vipInfo = (TextView) view.findViewById(R.id.vip_info);
        this.vipCard = view.findViewById(R.id.vip_card);
        this.accountTypeIcon = (ImageView) view.findViewById(R.id.iv_account_type);
        this.vipTagIcon = (ImageView) view.findViewById(R.id.iv_vip_tag);
        this.headerBg = (ImageView) view.findViewById(R.id.header_bg);
        this.vipCardButton = (TextView) view.findViewById(R.id.vip_card_btn);
        this.descBlock = view.findViewById(R.id.desc_block);
        lessThanDrawable.setBounds(0, 0, ScreenUtil.dpToPx(12f), ScreenUtil.dpToPx(8f));
        settingButton.setOnClickListener(clickListener);
        portraitView.setOnClickListener(clickListener);
        this.nameText.setOnClickListener(clickListener);
        this.scanButton.setOnClickListener(clickListener);
        vipTagIcon.setOnClickListener(clickListener);
        // The handler is created last, after every view has been found.
        initVipTips();
        handler = new DataManagementHandler(this.fragment);
    }

    public void refresh() {
        refreshAccountInfo();
    }

    /**
     * Stops rolling only while the tips view is visible; once updateVipState has hidden it for a
     * VIP, rolling is already stopped.
     */
    public void stopTipsRolling() {
        if (vipTips.getVisibility() == View.VISIBLE) {
            vipTips.stopRolling();
        }
    }

    /**
     * Maps each of four tip types to its own usage counter; null or any other type reports
     * nothing.
     */
    public void reportVipStatus(TipType type) {
        if (type != null) {
            switch (type) {
                case DATA_FRAGMENT_NOT_VIP:
                    SoftUseUploadController.reportCount(36354, false);
                    break;
                case DATA_FRAGMENT_VIP:
                    SoftUseUploadController.reportCount(36357, false);
                    break;
                case DATA_FRAGMENT_ICON_NORMAL:
                    SoftUseUploadController.reportCount(37552, false);
                    break;
                case DATA_FRAGMENT_ICON_VIP:
                    SoftUseUploadController.reportCount(37550, false);
                    break;
                default:
            }
        }
    }

    /**
     * Reads the bitmap stored under the current account name; an exception is printed and
     * swallowed, and a null bitmap leaves the current portrait in place.
     */
    private void loadAvatar() {
        try {
            Bitmap bitmap = BitmapUtils.loadBitmap(fragment.getActivity(), AccountApiProvider.getAccount().getAccount());
            if (bitmap != null)
                portraitView.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Two counters are reported on every click. A logged-in account is saved under a preference
     * key before the logout page opens; otherwise the login flow starts.
     */
    public void onAccountClicked() {
        SoftUseUploadController.reportCount(33365, false);
        SoftUseUploadController.reportCount(38292, false);
        if (account.isLogined()) {
            SharedPrefsSettings.getInstance().putString("LAST_LOGIN_ACCOUNT_IN_PAGE_DATAMANAGEMENT", AccountApiProvider.getAccount().getAccount());
            openLogout();
        } else {
            showLogin();
        }
    }

    private void showLogin() {
        LoginHelper.getInstance().login(fragment.getActivity(), new AccountChangeDialogTask());
    }

    /**
     * For account type 7 the raw account name is passed; for other types a leading +86 is removed
     * first, so "+86123" is sent as "123".
     */
    private void openLogout() {
        Intent intent = new Intent();
        intent.setClass(fragment.getActivity(), LogoutActivity.class);
        intent.putExtra("ACCOUNT_TYPE", account.getAccountType());
        if (account.getAccountType() == 7) {
            intent.putExtra("ACCOUNT_NAME", account.getAccount());
        } else {
            intent.putExtra("ACCOUNT_NAME", stripCountryCode(account.getAccount()));
        }
        fragment.startActivity(intent);
    }

    public void onPause() {
    }

    /**
     * Called when the page is destroyed: drops the avatar messages still queued on the handler
     * and stops the rolling VIP tips.
     */
    public void onDestroy() {
        // Clearing every pending message keeps a download that finishes late from calling
        // loadAvatar after the page is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        vipTips.stopRolling();
    }

    public void openSetting() {
        SoftUseUploadController.reportCount(33367, false);
        fragment.startActivity(new Intent().setClass(fragment.getActivity(), SettingActivity.class));
    }

    /**
     * The first click ever, judged by a stored flag, sets the flag and opens the intro scan page
     * without asking for the camera. Later clicks request CAMERA and open the code capture page
     * only when it is granted; a denial does nothing.
     */
    public void onScanClicked() {
        SoftUseUploadController.reportCount(36230, false);
        if (!SharedPrefsSettings.getInstance().getBoolean("HAD_CLICK_HEADER_SCAN", false)) {
            SharedPrefsSettings.getInstance().putBoolean("HAD_CLICK_HEADER_SCAN", true);
            Intent intent = new Intent();
            intent.setClass(fragment.getActivity(), BeginScanActivity.class);
            intent.putExtra(BeginScanActivity.JUMP_FROM, BeginScanActivity.SCAN_MANAGEMENT);
            fragment.startActivity(intent);
        } else {
            new PermissionRequest.PermissionRequestBuilder().with(fragment.getActivity())
                    .permissions(Manifest.permission.CAMERA)
                    .callback(new PermissionRequest.IPermissionRequestCallback() {
                        @Override
                        public void onAllowed() {
                            Intent intent = new Intent();
                            intent.setClass(fragment.getActivity(), CodeCaptureActivity.class);
                            intent.putExtra(BeginScanActivity.JUMP_FROM, BeginScanActivity.SCAN_MANAGEMENT);
                            fragment.startActivity(intent);
                        }

                        @Override
                        public void onDenied(List<String> deniedPermissions) {

                        }
                    })
                    .rationaleTips(R.string.str_begin_scan_permission_rationale)
                    .build()
                    .request();
        }
    }

    /**
     * Rebuilds the account area from the current default account each time; it is reached through
     * refresh().
     */
    private void refreshAccountInfo() {

        // Runs before the logged-out early return, so the VIP icon is updated in both states.
        updateVipIcon();

        // 获取默认账号
        AccountInfoApi account = AccountApiProvider.getAccount();

        // Logged out: shows the login prompt, hides the description block and type icon, resets
        // the avatar and stops.
        if (!account.isLogined()) {
            nameText.setText(AppContext.context.getString(R.string.click_to_login));
            descBlock.setVisibility(View.GONE);
            portraitView.setImageResource(R.drawable.more_avatar_default);
            accountTypeIcon.setVisibility(View.GONE);
            return;
        }

        descBlock.setVisibility(View.VISIBLE);
        // A new listener is set on every refresh; it reports a counter and posts the cloud storage
        // event.
        descBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoftUseUploadController.reportCount(38293, false);
                ServiceRegistry.getInstance().getService(ActivityCallback.class).onEvent(TipType.DATA_MANAGEMENT_CLOUD_STORAGE);
            }
        });

        accountTypeIcon.setVisibility(View.VISIBLE);
        // Starts from the user token and lets the account type below override it or fill a
        // fallback.
        String accountText = account.getUserToken();
        String typeText = "";
        // Type 2 shows a fixed "my account" label with the number, minus +86, as type text. Type 7
        // keeps the token and uses the WeChat label. Types 1, 10 and -1 use the QQ label and fall
        // back to "my account" when the token is empty. Any other type leaves the icon image
        // unchanged and the type text empty.
        switch (account.getAccountType()) {
            case 2: {
                accountText = AppContext.context.getString(R.string.my_account);
                typeText = stripCountryCode(account.getAccount());
                accountTypeIcon.setImageResource(R.drawable.icon_account_type_cellphone);
                break;
            }
            case 7: {
                typeText = AppContext.context.getString(R.string.str_type_wechat_login);
                accountTypeIcon.setImageResource(R.drawable.icon_accoont_type_wechat);
                break;
            }
            case 1:
            case 10:
            case -1: {
                if (TextUtils.isEmpty(accountText)) {
                    accountText = AppContext.context.getString(R.string.my_account);
                }
                typeText = AppContext.context.getString(R.string.str_type_qq_login);
                accountTypeIcon.setImageResource(R.drawable.icon_account_type_qq);
                break;
            }
            default:
                break;
        }

        // When the name is still empty, the type text stands in; for an unknown type this stays
        // empty.
        if (TextUtils.isEmpty(accountText)) {
            accountText = typeText;
        }

        nameText.setText(abbreviateName(accountText));
        // The default avatar is set first, so the placeholder stays if loading fails and the
        // download also fails.
        portraitView.setImageResource(R.drawable.more_avatar_default);
        Bitmap bitmap = null;
        try {
            bitmap = BitmapUtils.loadBitmap(fragment.getActivity(), AccountApiProvider.getAccount().getAccount());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap != null) {
            portraitView.setImageBitmap(bitmap);
        } else {
            // No stored bitmap, so a download starts; the value returned by getSecret() is used as
            // the download URL.
            cacheAvatar(AccountApiProvider.getAccount().getSecret());
        }

    }

    /**
     * Counts ASCII digits and letters as width 1 and every other char as width 2. It stops at the
     * char that brings the width to 8 or more, keeping that char. "abcdefghij" reaches 8 at 'h',
     * so it becomes "abcdefgh...". Four 2-wide chars out of six give the first four plus "...".
     * Exactly "abcdefgh" is returned unchanged, and null gives "".
     */
    private String abbreviateName(String text) {
        String content = TextUtils.isEmpty(text) ? "" : text;
        int charCount = 0;
        int widthCount = 0;
        for (int i = 0; i < content.length(); i++) {
            char ch = content.charAt(i);
            if (ch >= '0' && ch <= '9') {
                widthCount++;
                charCount++;
            } else if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
                widthCount++;
                charCount++;
            } else {
                widthCount += 2;
                charCount++;
            }
            if (widthCount >= 8) {
                break;
            }
        }
        if (charCount < content.length()) {
            return content.substring(0, charCount) + "...";
        } else {
            return content;
        }
    }

    public void updateVipState(boolean vip, long expireTime) {
        // Skips all view updates once the activity is gone or finishing.
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
            return;
        }
        // VIP: stops and hides the rolling tips and shows the expiry line and VIP card. Non-VIP:
        // shows and starts the tips, hides the expiry line and uses the normal card. Each branch
        // reports two counters.
        if (vip) {
            vipTips.stopRolling();
            showVipTime();
            vipTips.setVisibility(View.GONE);
            SoftUseUploadController.reportCount(38296, false);
            SoftUseUploadController.reportCount(38311, false);
        } else {
            vipTips.setVisibility(View.VISIBLE);
            vipInfo.setVisibility(View.GONE);
            vipTips.startRolling();
            vipCard.setBackgroundResource(R.drawable.normal_vip_card);
            SoftUseUploadController.reportCount(38294, false);
            SoftUseUploadController.reportCount(38310, false);
        }
        StorageInfo info = StorageManager2.getInstance().getStorageInfo();
        if (info != null) {
            // Free space is total minus used, clamped at zero, so total 100 with used 120 shows 0.
            accountText.setText(AppContext.context.getString(R.string.str_cloud_storage, FileSizeFormat.formatSize(info.totalStorage - info.currentStorage > 0 ? (info.totalStorage - info.currentStorage) : 0)));
        }
        Date date = new Date(expireTime * 1000);
        DateFormat.format("yyyy-MM-dd", date.getTime());
        ReportPushRequest cloudInfo = StorageManager2.getInstance().getCloudInfo();
        // Any non-zero renew time counts as auto-renew being set up.
        boolean hasAutoRenew = cloudInfo != null && cloudInfo.renewTime != 0;
        // renewTime is multiplied by 1000 to compare with the clock in milliseconds. It must fall
        // within the next five days, 432,000,000 ms: a renewal two days ahead gives true, while
        // six days ahead or already past gives false.
        boolean willAutoRenew = cloudInfo != null && ((cloudInfo.renewTime * 1000L) - System.currentTimeMillis()) < 5 * 24 * 60 * 60 * 1000 && ((cloudInfo.renewTime * 1000L) - System.currentTimeMillis()) > 0;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int thisMonth = calendar.get(Calendar.MONTH);
        // The last click time is stored per account name; a missing value reads as 0, the epoch.
        calendar.setTimeInMillis(SharedPrefsSettings.getInstance().getLong("LAST_TIME_CLICK_WILL_AUTO_RENEW" + AccountApiProvider.getAccount().getAccount(), 0));
        // True when the stored click falls in the same calendar month as now; only the MONTH field
        // is compared.
        final boolean isAccountLastLogin = thisMonth == calendar.get(Calendar.MONTH);
        // The renewal notice needs all four conditions. Clicking it opens the auto-renew page and
        // stores the click time, which keeps the notice from being built again that month.
        if (vip && hasAutoRenew && !isAccountLastLogin && willAutoRenew) {
            String text = AppContext.context.getString(R.string.str_vip_time_info, formatDate(StorageManager2.getInstance().getStorageInfo().expireDate));
            text += "," + AppContext.context.getString(R.string.str_time_to_auto_renew);
            vipInfo.setText(text);
            SoftUseUploadController.reportCount(38315, false);
            vipInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ServiceRegistry.getInstance().getService(ActivityCallback.class).openAutoRenewPage(fragment.getActivity());
                    SharedPrefsSettings.getInstance().putLong("LAST_TIME_CLICK_WILL_AUTO_RENEW" + AccountApiProvider.getAccount().getAccount(), System.currentTimeMillis());
                }
            });
        } else {
            // Otherwise the expiry line keeps the text set by showVipTime, or stays hidden for
            // non-VIP, and a click posts the VIP or non-VIP event.
            if (vip) {
                SoftUseUploadController.reportCount(38314, false);
            }
            vipInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ServiceRegistry.getInstance().getService(ActivityCallback.class).onEvent(vip ? TipType.DATA_FRAGMENT_VIP : TipType.DATA_FRAGMENT_NOT_VIP);
                }
            });
        }
        if (vip) {
            vipTagIcon.setImageResource(R.drawable.account_vip);
        } else {
            vipTagIcon.setImageResource(R.drawable.account_not_vip);
        }
        if (vip) {
            headerBg.setBackgroundResource(R.drawable.my_tab_header_vip);
        } else {
            headerBg.setBackgroundResource(R.drawable.my_tab_header_normal);
        }
        // A VIP with auto-renew gets the auto-renew button text; a VIP without it and a non-VIP
        // each get their own text.
        if (vip)
            vipCardButton.setText(!hasAutoRenew ? R.string.vip_btn_text_vip : R.string.vip_btn_text_auto_renew);
        else
            vipCardButton.setText(R.string.vip_btn_text);
        // Runs after the icon set above, so account type 2 always ends with the not-VIP tag,
        // matching updateVipIcon.
        if (AccountApiProvider.getAccount().getAccountType() == 2) {
            vipTagIcon.setImageResource(R.drawable.account_not_vip);
        }
        // Each card click reports the counter for the current state, then posts the same event as
        // the expiry line.
        vipCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (vip)
                    SoftUseUploadController.reportCount(38313, false);
                else
                    SoftUseUploadController.reportCount(38312, false);
                ServiceRegistry.getInstance().getService(ActivityCallback.class).onEvent(vip ? TipType.DATA_FRAGMENT_VIP : TipType.DATA_FRAGMENT_NOT_VIP);
            }
        });
    }

    /**
     * @category strip +86
     */
    public String stripCountryCode(String accountName) {
        // Null gives "", and one leading +86 is removed; any other string is returned unchanged.
        if (accountName == null)
            return "";

        if (accountName.startsWith("+86")) {
            return accountName.substring(3);
        }
        return accountName;
    }

    public void cacheAvatar(final String avatarUrl) {
        // Runs off the main thread and talks back only through handler messages.
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // Nothing is downloaded once no account name exists.
                if (AccountApiProvider.getAccount().getAccount() == null) {
                    return;
                }
                Bitmap bitmap = BitmapUtils.downloadBitmap(avatarUrl);
                // Message 1 means the download failed; the handler ignores it.
                Message msg = handler.obtainMessage();
                if (bitmap == null) {
                    msg.what = 1;
                    msg.sendToTarget();
                    return;
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                // With the activity gone, no file is written and no message is sent.
                if (fragment.getActivity() == null) {
                    return;
                }
                // Stores the PNG bytes under the account name, the same name loadAvatar passes to
                // loadBitmap, so message 0 makes loadAvatar pick up this file.
                FileUtils.writeInternalFile(fragment.getActivity(), AccountApiProvider.getAccount().getAccount(), baos.toByteArray());
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                msg.what = 0;
                msg.sendToTarget();
            }
        });
    }

    /**
     * Does nothing unless the storage manager reports VIP and storage info exists; otherwise it
     * shows the formatted expiry line and the VIP card background.
     */
    private void showVipTime() {
        if (!StorageManager2.getInstance().isVip() || StorageManager2.getInstance().getStorageInfo() == null) {
            return;
        }
        vipInfo.setVisibility(View.VISIBLE);
        vipInfo.setText(AppContext.context.getString(R.string.str_vip_time_info, formatDate(StorageManager2.getInstance().getStorageInfo().expireDate)));
        vipCard.setBackgroundResource(R.drawable.vip_card);
    }

    /**
     * Treats the value as seconds, converts it to milliseconds and prints it as yyyy.MM.dd in the
     * default time zone and locale.
     */
    private static String formatDate(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        return sdf.format(new Date(time * 1000));
    }

    /**
     * Being an inner class, the handler reaches the header's loadAvatar, while the fragment is
     * held only weakly and checked on each message.
     */
    public class DataManagementHandler extends Handler {

        private final WeakReference<DataManagementFragment> fragmentWeakReference;

        public DataManagementHandler(DataManagementFragment frag) {
            // The no-argument constructor ties the handler to the Looper of the thread that builds
            // the header, so loadAvatar runs on that thread.
            super();
            fragmentWeakReference = new WeakReference<>(frag);
        }

        @Override
        public void handleMessage(Message msg) {
            DataManagementFragment fragment = fragmentWeakReference.get();
            // Messages are dropped once the fragment has been collected or is no longer added.
            if (fragment == null || !fragment.isAdded()) {
                return;
            }
            // Message 0 reloads the saved avatar file; 1 and any other value are ignored.
            switch (msg.what) {
                case 0: {
                    loadAvatar();
                    break;
                }
                case 1:
                default:
                    break;
            }
        }
    }

}
