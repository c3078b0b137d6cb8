/*
 * Backs the list on the contact-sync result page. While entries are shown, row 0 is a statistics
 * card with three tappable counts and the other rows are entry cards built from ResultCard data.
 * getView binds each row through a holder, and the two click listeners read the tags set there to
 * route a tap to that holder's click method. An entry tap is dispatched by which ResultCard field
 * is filled: an in-app jump, a web page, an app launch or download, or a timed link, with usage
 * counters reported along the way. The adapter also inserts and removes permission-guide cards,
 * hides the statistics card, and prunes finished entries using three shared preference flags.
 */
package com.tencent.belnonor.ui.synccontact;

import app.ui.util.ImageLoader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.mergecontact.MergeContactAutoActivity;
import com.tencent.belnonor.apps.multiphonecontact.ui.MultiPhoneContactActivity;
import com.tencent.belnonor.apps.permissionguidance.controller.PermissionGuideLauncher;
import com.tencent.belnonor.apps.permissionguidance.controller.PermissionResultCallback;
import com.tencent.belnonor.apps.permissionguidance.ui.PermissionGuideActivityV2;
import com.tencent.qqpim.apps.pelberen.logic.PelbeRenProblemHandler;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.v2.SoftwareBoxActivity;
import com.tencent.belnonor.apps.obterel.v3.SoftwareBoxActivityV3;
import com.tencent.belnonor.jumpcontroller.JumpRouter;
import com.tencent.belnonor.ui.ContactChangedDetailsActivity;
import com.tencent.belnonor.ui.components.ListImageViewImpl;
import com.tencent.belnonor.ui.components.PatchedTextView;
import com.tencent.belnonor.ui.securtauthorization.SecurityProtectSettingActivity;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.config.strategy.SyncRecommendConfigStrategy2;
import app.install3.StatReporter;
import app.pridano.SoftwareUtils;
import app.sync2.AppData;
import app.sync2.ResultCard;
import app.sync2.TimedJumpInfo;
import app.AppContext;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;
import network.NetworkChecker;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 同通讯录的结果页面Entry相关的Adapter
 *
 */
final class SyncContactResultEntryAdapter extends ArrayAdapter<SyncResultItem> {
    /**
     * The constructor casts its Context to Activity and keeps it here. It is used to inflate rows,
     * start activities and show toasts.
     */
    private final Activity activity;
    private final int buttonHeight;
    private final int buttonHeightAlt;
    /**
     * When false, the statistics card is taken out of the list and every row is treated as an
     * entry row; see setShowEntries.
     */
    private boolean showEntries = true;
    /**
     * Set by showSoftLockItem so that showAutoSyncItem knows whether index 1 is already taken by
     * the soft-lock card.
     */
    private boolean softLockShown = false;
    
    SyncContactResultEntryAdapter(final Context context, final List<SyncResultItem> values) {
        super(context, 0, values);
        // The context must be an Activity; any other Context fails this cast with a
        // ClassCastException.
        this.activity = (Activity) context;
        // Both sizes are read from the same dimension. They are passed as the size pair when a
        // selected entry's icon is loaded through ImageLoader.
        buttonHeight = activity.getResources().getDimensionPixelSize(R.dimen.btn_height);
        buttonHeightAlt = activity.getResources().getDimensionPixelSize(R.dimen.btn_height);
    }
    
    @NonNull
    @Override
    public View getView(final int position, final View convertView, @Nullable final ViewGroup parent) {
        View returnView = convertView;
        // The row type picks the layout: while entries are shown, position 0 is the statistics
        // card and every other row is an entry card.
        switch (getItemViewType(position)) {
        // 统计卡片
        case 0:
            final CardViewHolder cardHolder;
            if (returnView == null) {
                returnView = LayoutInflater.from(activity).inflate(R.layout.sync_result_page_card_item, parent, false);
                cardHolder = new CardViewHolder();
                returnView.setTag(cardHolder);
                cardHolder.contactNumber = (TextView) returnView
                        .findViewById(R.id.sync_result_contact_number);
                cardHolder.calllogNumber = (TextView) returnView
                        .findViewById(R.id.sync_result_calllog_number);
                cardHolder.softNumber = (TextView) returnView
                        .findViewById(R.id.sync_result_soft_number);
                
                cardHolder.contactCard = (RelativeLayout) returnView
                        .findViewById(R.id.sync_result_card_contact);
                cardHolder.calllogCard = (RelativeLayout) returnView
                        .findViewById(R.id.sync_result_card_calllog);
                cardHolder.softCard = (RelativeLayout) returnView
                        .findViewById(R.id.sync_result_card_software);

                // The three cards share one holder and one listener. The keyed tag carries the
                // sub-index that onCardClick switches on: 0 for contacts, 1 for call log, 2 for
                // software.
                cardHolder.contactCard.setOnClickListener(cardClickListener);
                cardHolder.contactCard.setTag(cardHolder);
                cardHolder.contactCard.setTag(R.id.synccontactresultpage_contact_action_button, 0);
                
                cardHolder.calllogCard.setOnClickListener(cardClickListener);
                cardHolder.calllogCard.setTag(cardHolder);
                cardHolder.calllogCard.setTag(R.id.synccontactresultpage_contact_action_button, 1);

                cardHolder.softCard.setOnClickListener(cardClickListener);
                cardHolder.softCard.setTag(cardHolder);
                cardHolder.softCard.setTag(R.id.synccontactresultpage_contact_action_button, 2);
            }
            else {
                // A recycled card view reuses the holder stored at inflation. Its listeners and
                // sub-index tags stay valid because they do not depend on position.
                cardHolder = ((CardViewHolder) returnView.getTag());
            }
            
            final SyncResultItem syncResultItem = getItem(position);
            
            // Counts are written only when the item really is a counts item, because
            // getItemViewType chooses type 0 by position alone.
            if (cardHolder != null && syncResultItem != null && syncResultItem.type == 0
                    && syncResultItem.counts != null) {
                cardHolder.contactNumber.setText(String.valueOf(syncResultItem.counts.contactCount));
                cardHolder.calllogNumber.setText(String.valueOf(syncResultItem.counts.calllogCount));
                cardHolder.softNumber.setText(String.valueOf(syncResultItem.counts.softCount));
            }
            break;
        // Entry卡片
        case 1:
            final EntryViewHolder holder;
            if (returnView == null) {
                holder = new EntryViewHolder();
                returnView = LayoutInflater.from(activity).inflate(R.layout.list_item_synccontact_resultentry, parent, false);
                holder.icon = (ListImageViewImpl) returnView.findViewById(R.id.entry_icon);
                holder.title = (PatchedTextView) returnView.findViewById(R.id.entry_title);
                holder.desc = (TextView) returnView.findViewById(R.id.entry_desc);
                holder.actionButton = (TextView) returnView.findViewById(R.id.sync_result_action_button);
                
                holder.actionButton.setOnClickListener(entryClickListener);
                holder.actionButton.setTag(holder);
                // The position is stored as a keyed tag on both the button and the whole row, so a
                // tap on either reaches onActionClick with the same position.
                holder.actionButton.setTag(R.id.synccontactresultpage_position, position);

                returnView.setOnClickListener(entryClickListener);
                returnView.setTag(holder);
                returnView.setTag(R.id.synccontactresultpage_position, position);
            }
            else {
                holder = (EntryViewHolder) returnView.getTag();
                // A recycled row may have been bound to another position, so the position tags are
                // refreshed here; otherwise clicks would report the old position.
                holder.actionButton.setTag(R.id.synccontactresultpage_position, position);
                returnView.setTag(R.id.synccontactresultpage_position, position);
            }
            
            final SyncResultItem syncResultItem1 = getItem(position);
            if (syncResultItem1 != null) {
                // When the item holds a null entry, bind returns early and the recycled row keeps
                // showing its previous content.
                holder.bind(syncResultItem1.entry, position);
            }
            break;
        default:
            break;
        }
        
        return returnView;
    }
    
    
    /**
     * Shared by the three statistics cards. The plain tag holds the CardViewHolder and the keyed
     * tag holds the sub-index; a card without a sub-index ignores the tap.
     */
    private final View.OnClickListener cardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final CardViewHolder holder = (CardViewHolder) v.getTag();
            final Object sub = v.getTag(R.id.synccontactresultpage_contact_action_button);
            if(sub == null){
                return;
            }
            final int position = (Integer)sub;
            holder.onCardClick(position);
        }
    };
    
    private final View.OnClickListener entryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final EntryViewHolder holder = (EntryViewHolder) v.getTag();
            final Object sub = v.getTag(R.id.synccontactresultpage_position);
            // A missing position tag falls back to 0; the position only feeds the click reports.
            final int position = sub == null ? 0 : (Integer)sub;
            holder.onActionClick(position);
        }
    };
    
    private final class CardViewHolder{
        RelativeLayout contactCard;
        RelativeLayout calllogCard;
        RelativeLayout softCard;
        
        TextView contactNumber;
        TextView calllogNumber;
        TextView softNumber;
        
        /**
         * Each tap first bumps its own usage counter, then opens the matching screen: 0 opens
         * server contact details with the shown contact count, 1 opens the dialer, 2 opens the
         * software box.
         */
        void onCardClick(final int subPosition){
            FileLog.logInfo("SyncContactResultEntryAdapter", "subPosition = " + subPosition);
            switch (subPosition) {
            case 0:
                SoftUseUploadController.reportCount(32767, false);
                ContactChangedDetailsActivity.jumpToMeForServerContact(activity, 0,
                        Integer.valueOf(contactNumber.getText().toString()));
                break;
            case 1:
                SoftUseUploadController.reportCount(32768, false);
                openDialer();
                break;
            case 2:
                SoftUseUploadController.reportCount(32769, false);
                SoftwareBoxActivityV3.jump2Me(activity, ObterelEntryScene.SYNC_RESULT);
                break;
            default:
                break;
            }
        }
        
        // 打开拨号器
        private void openDialer() {
            try {
                // Nothing happens on devices whose model name contains "nexus" in any letter case.
                // Any Throwable, including no activity handling the call-button action, is caught
                // and printed.
                String deviceModel = PlatformInfo.getModel();
                if (deviceModel.toLowerCase().contains("nexus")) {
                    return;
                }
                Intent intent = new Intent();
                intent.setAction("android.intent.action.CALL_BUTTON");
                activity.startActivity(intent);

            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
    }
    
    private final class EntryViewHolder {
        /**
         * Sets the icon, title, description and button text from the card, then reports the
         * impression. The card is stored in entry so that a later click acts on the same data.
         */
        public void bind(final ResultCard param, final int position) {
            if (param == null) {
                return;
            }
            
            entry = param;
            icon.setPosition(position);
            // The icon is reset to the default image first, so a recycled row does not keep the
            // previous entry's icon while the new one loads.
            icon.setBackgroundResource(android.R.color.transparent);
            icon.setImageResource(R.drawable.syncinit_icon_default);
            
            // Selected cards load their icon from entry.text through ImageLoader; other cards use
            // the local drawable in iconRes.
            if (entry.selected) {
                ImageLoader.getInstance(AppContext.context).display((View) icon, entry.text, buttonHeight, buttonHeightAlt);
            }
            else {
                icon.setImageResource(param.iconRes);
            }
            
            // The title's leading number is coloured in only two cases: a selected card whose
            // imageUrl is one of three keywords, or an unselected card pointing at the configured
            // software box activity. All other cards show plain styledText.
            if (!StringUtil.isBlank(param.imageUrl)) {
                if (param.selected) {
                    final String softUseIcon = "soft_recover";
                    final String softMultiContact = "multiple_contact";
                    final String softMergeContact = "merge_contact";
                    if (softUseIcon.equalsIgnoreCase(param.imageUrl) 
                            || softMultiContact.equalsIgnoreCase(param.imageUrl)
                            || softMergeContact.equalsIgnoreCase(param.imageUrl)) {
                        // extractLeadingDigits returns only digits at the very start, so indexOf
                        // yields 0 and the span runs from 0 to the digit count. For example, "12
                        // contacts" gives "12" and colours characters 0 to 2, while "Found 12"
                        // gives "" and is shown plain.
                        String findInt = extractLeadingDigits(param.styledText.toString());
                        if (TextUtils.isEmpty(findInt)) {
                            title.setText(param.styledText);
                        } else {
                            SpannableString spanStr = new SpannableString(param.styledText);
                            int in = param.styledText.toString().indexOf(findInt);
                            spanStr.setSpan(new ForegroundColorSpan(activity.getResources()
                                    .getColor(R.color.topbar_bg)), in, findInt.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            title.setText(spanStr);
                        }
                    }
                    else{
                        title.setText(param.styledText);
                    }
                } else {
                    if (SyncRecommendConfigStrategy2.softwareBoxActivityName
                            .equalsIgnoreCase(param.imageUrl)) {
                        // Same leading-number highlight as above, applied here to the software box
                        // card.
                        String findInt = extractLeadingDigits(param.styledText.toString());
                        if (TextUtils.isEmpty(findInt)) {
                            title.setText(param.styledText);
                        } else {
                            SpannableString spanStr = new SpannableString(param.styledText);
                            int in = param.styledText.toString().indexOf(findInt);
                            spanStr.setSpan(new ForegroundColorSpan(activity.getResources()
                                    .getColor(R.color.topbar_bg)), in, findInt.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            title.setText(spanStr);
                        }
                    } else {
                        title.setText(param.styledText);
                    }
                }
            }
            else {
                FileLog.logInfo("SyncContactResultEntryAdapter", "param.entryName = "+param.styledText);
                title.setText(param.styledText);
            }
            desc.setText(param.subText);
            actionButton.setText(param.moreText);

            // report
            if(!TextUtils.isEmpty(entry.imageUrl)){
                StatReporter.reportActivityShow(StatReporter.SyncType.SYNCCONTACT,entry.imageUrl,position);
            }else if(!TextUtils.isEmpty(entry.info)){
                StatReporter.reportH5Show(StatReporter.SyncType.SYNCCONTACT,
                        entry.styledText == null ? "" : entry.styledText.toString(), position);
            }else if(!TextUtils.isEmpty(entry.packageName)){
                if(entry.cardAction != null){
                    StatReporter.reportAppShow(StatReporter.SyncType.SYNCCONTACT,entry.cardAction.packageName,position);
                }
            } else if (entry.cardHandler != null) {
                StatReporter.reportWechatShow(StatReporter.SyncType.SYNCCONTACT, entry.decorationUrl, position);

            }

            // Sent for every card each time it is bound, keyed by the card's cache key.
            // reportEntryStat then adds the counter for the card's kind.
            SoftUseUploadController.reportCountWithParam(31064, entry.toCacheKey(), false);
            reportEntryStat(true, entry);
        }
    
        PatchedTextView title;
        TextView desc;
        TextView actionButton;
        ListImageViewImpl icon;
        /**
         * Last card bound into this row. It is null until bind runs, and in that case
         * onActionClick does nothing.
         */
        ResultCard entry;

        private String extractLeadingDigits(final String value) {
            if (TextUtils.isEmpty(value)) {
                return "";
            }
            // The pattern "\d*" can match the empty string at index 0, so find() succeeds there
            // and returns only the digits at the start. A value that starts with a non-digit
            // yields "".
            Matcher m = Pattern.compile("\\d*").matcher(value);
            return m.find() ? m.group() : "";
       }

        /**
         * Maps a card to a pair of counters, the first sent when shown and the second when
         * clicked. Cards are matched by imageUrl keyword or activity name, otherwise by the
         * package name of the app they launch; unmatched cards report nothing.
         */
        private void reportEntryStat(final boolean isShowing, final ResultCard entry) {
            if(!TextUtils.isEmpty(entry.imageUrl)){
                if(entry.imageUrl.equals("bind_phone") 
                        || entry.imageUrl.equals(SecurityProtectSettingActivity.class.getCanonicalName())){
                    if(isShowing){
                        SoftUseUploadController.reportCount(31138, false);
                    }else {
                        SoftUseUploadController.reportCount(31139, false);
                    }
                }else if(entry.imageUrl.equals("soft_recover")
                        || entry.imageUrl.equals(SoftwareBoxActivity.class.getCanonicalName())){
                    if(isShowing){
                        SoftUseUploadController.reportCount(31144, false);
                    }else {
                        SoftUseUploadController.reportCount(31145, false);
                    }
                } else if ("merge_contact".equals(entry.imageUrl) 
                        || MergeContactAutoActivity.class.getCanonicalName().equals(entry.imageUrl) ) {
                    if (isShowing) {
                        SoftUseUploadController.reportCount(31225, false);
                    } else {
                        SoftUseUploadController.reportCount(31226, false);
                    }
                } else if ("multiple_contact".equals(entry.imageUrl)
                        || MultiPhoneContactActivity.class.getCanonicalName().equals(entry.imageUrl)) {
                    if (isShowing) {
                        SoftUseUploadController.reportCount(31227, false);
                    } else {
                        SoftUseUploadController.reportCount(31228, false);
                    }
                }
            }else if(!TextUtils.isEmpty(entry.packageName)){
                AppData data = entry.cardAction;
                if(data != null){
                    try {
                        String pkgName = data.packageName;
                        if(!TextUtils.isEmpty(pkgName)){
                            // Only these two package names have counters; any other package is not
                            // reported here.
                            if(pkgName.equals("com.tencent.qqpimsecure")){
                                if(isShowing){
                                    SoftUseUploadController.reportCount(31142, false);
                                }else {
                                    SoftUseUploadController.reportCount(31143, false);
                                }
                            }else if(pkgName.equals("com.tencent.gallerymanager")){
                                if(isShowing){
                                    SoftUseUploadController.reportCount(31140, false);
                                }else {
                                    SoftUseUploadController.reportCount(31141, false);
                                }
                            }
                        }
                    }catch (Exception e){
                        FileLog.logError("SyncContactResultEntryAdapter", "e = "+e.getMessage());
                    }
                }
            }
        }

        /**
         * Acts on the first non-empty target in the order imageUrl, info, packageName,
         * cardHandler. It then always sends the generic click counters and the per-kind counter,
         * so a card with none of these targets still gets those counters.
         */
        private void onActionClick(final int position) {
            if (entry == null) {
                return;
            }
            
            //权限引导的特殊处理
            if(!TextUtils.isEmpty(entry.imageUrl)){
                // A rank other than -1 marks a permission-guide card inserted by showSoftLockItem
                // (rank 1) or showAutoSyncItem (rank 0). Such a card is removed from the list once
                // its action is launched.
                if(entry.rank != -1){
                    //权限引导
                    if(entry.imageUrl.equals(PermissionGuideActivityV2.class.getCanonicalName())){
                        // Rank is copied to a final local because the callback runs later, when
                        // bind may already have replaced entry.
                        final int rank = entry.rank;
                        reportPermissionResult(entry.rank);
                        PermissionGuideLauncher.launch(activity, entry.rank, 3, 
                                new PermissionResultCallback() {
                                    
                                    @Override
                                    public void onResult(boolean isOpenPermission, SparseIntArray map) {
                                        //后台驻留(开启)
                                        if(rank == 1){
                                            // The problem is marked open when the permission was
                                            // not granted, hence the negation. Rank 1 and rank 0
                                            // update different problem ids.
                                            PelbeRenProblemHandler.updateProblem(101, !isOpenPermission, null);
                                        }
                                        //自动备份(关闭的情况下)
                                        else if(rank == 0){
                                            PelbeRenProblemHandler.updateProblem(102, !isOpenPermission, null);
                                        }
                                    }
                                });
                    }
                    //其他
                    else {
                        jumpWithRecommendFlag(entry);
                    }
                    removeEntryByType(entry);
                }else {
                    jumpWithRecommendFlag(entry);
                }
                StatReporter.reportActivityClick(StatReporter.SyncType.SYNCCONTACT,entry.imageUrl,position);
            }else if(!TextUtils.isEmpty(entry.info)){
                StatReporter.reportH5ClickText(StatReporter.SyncType.SYNCCONTACT,entry.styledText,position);
                // Without a network the tap only shows a toast; the click report above has already
                // been sent.
                if (!NetworkChecker.isNetworkAvailable(activity)) {
                    Toast.makeText(activity, R.string.synccontact_network_tips,
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Share mode is used only when all four share fields are non-empty; otherwise
                    // the plain URL in info is opened.
                    if(entry.listener != null && !TextUtils.isEmpty(entry.listener.shareTitle) && !TextUtils.isEmpty(entry.listener.shareDesc)
                            && !TextUtils.isEmpty(entry.listener.shareIcon) && !TextUtils.isEmpty(entry.listener.shareUrl)){
                        FileLog.logInfo("SyncContactResultEntryAdapter", "wx share true");
                        JumpRouter.jumpWithShare(entry, SyncContactResultActivity.class.getCanonicalName());
                    }else {
                        FileLog.logInfo("SyncContactResultEntryAdapter", "wx share false");
                        JumpRouter.jumpToUrl(entry.info, SyncContactResultActivity.class.getCanonicalName());
                    }
                }
            }else if(!TextUtils.isEmpty(entry.packageName)){
                launchOrDownloadApp(entry);
                // The click is reported only when cardAction is present, although
                // launchOrDownloadApp has already been tried.
                if(entry.cardAction != null){
                    StatReporter.reportAppClick(StatReporter.SyncType.SYNCCONTACT,entry.cardAction.packageName,position);
                }
            } else if (entry.cardHandler != null) {
                FileLog.logInfo("SyncContactResultEntryAdapter", "mParams.wxWapUrl = " + entry.cardHandler);
                jumpToTimedUrl(entry.cardHandler);
                StatReporter.reportWechatClick(StatReporter.SyncType.SYNCCONTACT, entry.decorationUrl, position);
            }
            SoftUseUploadController.reportCount(30631, false);
            SoftUseUploadController.reportCountWithParam(31065, entry.toCacheKey(), false);
            reportEntryStat(false, entry);
        }
        
        private void reportPermissionResult(final int rank) {
            if(rank == 1){
                SoftUseUploadController.reportCount(32869, false);
            }else if(rank == 0){
                SoftUseUploadController.reportCount(32864, false);
            }
        }

        /**
         * Adds the recommendation marker to the card's params and clears the three completion
         * flags. As a result, removeCompletedEntry acts only on a flag set to true after this
         * jump.
         */
        private void jumpWithRecommendFlag(final ResultCard entry) {
            if(entry.params == null){
                entry.params = new HashMap<>();
            }
            entry.params.put("IS_FROM_RECOMMEND", "YES");
            SharedPrefsSettings.getInstance().putBoolean("b_p_a", false);
            SharedPrefsSettings.getInstance().putBoolean("me_c_a", false);
            SharedPrefsSettings.getInstance().putBoolean("mu_c_a", false);
            JumpRouter.jumpToModel(entry.imageUrl, entry.actionUrl, null, SyncContactResultActivity.class.getCanonicalName());
        }

        private void launchOrDownloadApp(final ResultCard entry) {
            AppData appData = entry.cardAction;
            if (appData != null) {
                try {
                    String pkgName = appData.packageName;
                    // An installed app is started through its launch intent. Otherwise the install
                    // page opens with the card's app details and the sync-result scene. Any
                    // exception is caught and printed.
                    if (!TextUtils.isEmpty(pkgName)
                            && SoftwareUtils.isPackageInstalled(activity, pkgName)) {
                        PackageManager pm = activity.getPackageManager();
                        Intent intent = pm.getLaunchIntentForPackage(pkgName);
                        activity.startActivity(intent);

                    } else {
                        // 带软件ID和软件名称
                        AppInstallBaseActivity.jumpToMe(activity, appData.title, appData.desc, appData.iconUrl, appData.jumpTo,
                                pkgName, appData.actionButton, ObterelEntryScene.SYNC_RESULT, appData.versionName,
                                appData.appName, appData.icon, "5000014", appData.language, appData.fileMd5, false, null);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        private void jumpToTimedUrl(final TimedJumpInfo info) {
            try {
                if (!NetworkChecker.isNetworkAvailable(activity)) {
                    Toast.makeText(activity, R.string.synccontact_network_tips,
                            Toast.LENGTH_SHORT).show();
                } else {

                    // Read from the device clock. The window is inclusive at both ends: with
                    // startTime 1000 and endTime 2000, a time of 2000 still jumps and 2001 does
                    // not.
                    final long currentServerTime = System.currentTimeMillis();
                    if (!TextUtils.isEmpty(info.jumpTarget)
                            && currentServerTime >= info.startTime
                            && currentServerTime <= info.endTime) {

                        JumpRouter.jumpToWxUrl(info.jumpTarget, SyncContactResultActivity.class.getCanonicalName());
                    }
                }

            } catch (final Exception e) {
                FileLog.logError("SyncContactResultEntryAdapter", "e = "+e.getMessage());
            }
        }
    }
    
    @Override
    public int getItemViewType(final int position) {
        // With entries hidden, every row is treated as an entry row, matching setShowEntries
        // having removed the statistics card from index 0.
        if (showEntries) {
            return SyncResultItem.getViewType(position);
        }
        else {
            return 1;
        }
    }
    
    @Override
    public int getViewTypeCount() {
        // One view type while entries are hidden, otherwise the two that SyncResultItem reports.
        if (showEntries) {
            return SyncResultItem.getTypeCount();
        }
        else {
            return 1;
        }
    }
    
    // 删除已显示完成的Entry
    synchronized void removeCompletedEntry() {
        // Removes at most one entry card: the first whose keyword (bind_phone, merge_contact or
        // multiple_contact) has its matching preference flag set. Cards whose imageUrl is none of
        // these keywords are never removed here.
        SyncResultItem itemToRemove = null;
        ResultCard cardToRemove = null;
        for (int i = 0, j = this.getCount(); i < j; i++) {
            SyncResultItem current = this.getItem(i);
            if (current != null && current.type == 1) {
                ResultCard entry = current.entry;
                if (entry != null) {
                    if (!TextUtils.isEmpty(entry.imageUrl)) {
                        String closeEntry = "bind_phone";
                        String autoMergeContact = "merge_contact";
                        String multiContact = "multiple_contact";
                        if (closeEntry.equals(entry.imageUrl)) {
                            if (SharedPrefsSettings.getInstance().getBoolean("b_p_a", false)) {
                                itemToRemove = current;
                                cardToRemove = entry;
                                break;
                            }
                        } else if (autoMergeContact.equals(entry.imageUrl)) {
                            if (SharedPrefsSettings.getInstance().getBoolean("me_c_a", false)) {
                                itemToRemove = current;
                                cardToRemove = entry;
                                break;
                            }
                        } else if (multiContact.equals(entry.imageUrl)) {
                            if (SharedPrefsSettings.getInstance().getBoolean("mu_c_a", false)) {
                                itemToRemove = current;
                                cardToRemove = entry;
                                break;
                            }
                        }
                    }
                }
            }
        }

        // All three flags are reset even when nothing matched, so each flag is consumed once and a
        // flag for a card no longer in the list does not linger.
        SharedPrefsSettings.getInstance().putBoolean("b_p_a", false);
        SharedPrefsSettings.getInstance().putBoolean("me_c_a", false);
        SharedPrefsSettings.getInstance().putBoolean("mu_c_a", false);
        
        if (itemToRemove != null && cardToRemove != null) {
            remove(itemToRemove);
            notifyDataSetChanged();
        }
    }
    
    /**
     * Holds the statistics item while it is out of the list, so setShowEntries(true) can put it
     * back at index 0.
     */
    private SyncResultItem statisticsItem = null;

    // 设置是否显示Entries
    void setShowEntries(boolean b) {
        // The usage counter is sent on every call with true, even when entries were already shown.
        if(b){
            SoftUseUploadController.reportCount(32766, false);
        }
        showEntries = b;

        int count = getCount();
        // On an empty list the flag is still updated, but nothing is moved and no refresh is
        // requested.
        if (count <= 0) {
            // nothing to do
            return;
        }
        
        SyncResultItem item = getItem(0);
        if (item == null) {
            return;
        }

        if (showEntries) {
            // The item is put back only if the first row is not already the statistics item and
            // one was saved earlier, so repeated calls do not add it twice.
            if (item.type != 0 && statisticsItem != null) {
                insert(statisticsItem, 0);
            }
        } else {
            // Hiding removes the statistics item only when it sits at index 0, and keeps it in
            // statisticsItem.
            if (item.type == 0) {
                statisticsItem = item;
                remove(item);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Kept so that removeSoftLockItem removes the exact instance that was inserted.
     */
    private SyncResultItem softLockItem = null;

    void showSoftLockItem() {
        // Set even when entries are hidden and nothing is inserted, which changes where
        // showAutoSyncItem places its card.
        softLockShown = true;
        ResultCard softLockCard = new ResultCard();
        softLockCard.selected = false;
        softLockCard.moreText = AppContext.context.getString(R.string.permission_guide_v2_btn_enable_now);
        softLockCard.styledText = new SpannableString(
                AppContext.context.getString(R.string.soft_lock_no_use));
        softLockCard.subText = AppContext.context.getString(R.string.permisson_need_open_to_use);
        softLockCard.iconRes = R.drawable.list_problem_80_icon;
        softLockCard.text = null;
        // Rank 1 ties this card to the soft-lock branch in onActionClick and in removeEntryByType.
        softLockCard.rank = 1;
        softLockCard.imageUrl = PermissionGuideActivityV2.class.getCanonicalName();
        softLockCard.actionUrl = null;
        softLockCard.params = null;
        softLockItem = new SyncResultItem(softLockCard);
        
        if (showEntries) {
            // Index 1 puts the card right after the statistics card. The list must already hold at
            // least one item, or insert throws IndexOutOfBoundsException.
            insert(softLockItem, 1);
            notifyDataSetChanged();
        }
    }

    private void removeSoftLockItem() {
        try {
            if (showEntries) {
                // While entries are hidden nothing is removed; any exception from removal is
                // logged instead of thrown.
                this.remove(softLockItem);
                notifyDataSetChanged();
            }

        } catch (Exception e) {
            FileLog.logError("SyncContactResultEntryAdapter","removeDisplaySoftLockItem e = "+e.getMessage());
        }
    }

    private SyncResultItem autoSyncItem = null;

    void showAutoSyncItem() {
        ResultCard autoSyncCard = new ResultCard();
        autoSyncCard.selected = false;
        autoSyncCard.moreText = AppContext.context.getString(R.string.permission_guide_v2_btn_enable_now);
        autoSyncCard.styledText = new SpannableString(
                AppContext.context.getString(R.string.auto_backup_already_close));
        autoSyncCard.subText = AppContext.context.getString(R.string.permisson_need_open_to_backup);
        autoSyncCard.iconRes = R.drawable.list_problem_80_icon;
        autoSyncCard.text = null;
        // Rank 0 ties this card to the auto-backup branch in onActionClick and in
        // removeEntryByType.
        autoSyncCard.rank = 0;
        autoSyncCard.imageUrl = PermissionGuideActivityV2.class.getCanonicalName();
        autoSyncCard.actionUrl = null;
        autoSyncCard.params = null;
        autoSyncItem = new SyncResultItem(autoSyncCard);
        
        if (showEntries) {
            if (softLockShown) {
                // The card goes after the soft-lock card when that one was shown, otherwise right
                // after the statistics card. For example, with statistics and soft-lock cards at 0
                // and 1, this card lands at 2.
                insert(autoSyncItem, 2);
            } else {
                insert(autoSyncItem, 1);
            }
            notifyDataSetChanged();
        }
    }

    private void removeAutoSyncItem() {
        try {
            if (showEntries) {
                this.remove(autoSyncItem);
                notifyDataSetChanged();
            }

        } catch (Exception e) {
            FileLog.logError("SyncContactResultEntryAdapter","removeDisplayAutoSyncItem e = "+e.getMessage());
        }
    }
    // 根据权限引导卡片的类型删除对应的卡片
    private void removeEntryByType(final ResultCard needRemoveItem) {
        // Cards with any rank other than 0 or 1 are left in place.
        if(needRemoveItem.rank == 0){
            removeAutoSyncItem();
            notifyDataSetChanged();
        }else if(needRemoveItem.rank == 1){
            removeSoftLockItem();
            notifyDataSetChanged();
        }
    }
}
