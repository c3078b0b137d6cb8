/*
 * Feeds a list view with DataManagementItem rows. getItemViewType maps each item's class, then its
 * type field, to a layout number, and getView inflates or reuses the matching view holder, which
 * is kept in the row view's tag. getView then binds text, images, buttons and click handlers.
 * Close buttons remove rows through removeItem, which changes the shared item list and refreshes
 * the list view. Each bound row and each handled tap goes through reportExposure or reportClick.
 * These send a counter at once and a UserAction event later, once a guid arrives asynchronously.
 * In the file-backup row, the problem panel and its button open a VIP dialog flow whose jump start
 * shows a loading dialog held in a field; dismissLoading and release hide it again.
 */
package com.tencent.belnonor.ui.syncinit.datamanagement;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.AppContext;
import app.filesearch.BackupManager;
import com.bumptech.glide.Glide;
import com.tencent.beacon.event.UserAction;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.gallerymanager.storycardview.StoryCardLayout;
import com.tencent.belnonor.apps.galleryrcmd.ui.GalleryRcmdActivity;
import com.tencent.belnonor.file.ui.transfercenter.BigFileLimitVipDialog;
import com.tencent.belnonor.file.ui.transfercenter.FileStorageChargeVipDialog;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.LoadingDialog;
import com.tencent.belnonor.ui.syncinit.SyncinitState;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import app.gallery.ImageScanner;
import app.jump.JumpDispatcher;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.report2.SoftUseUploadController;
import storage.StorageInfo;
import storage.StorageManager2;
import storage.TipType;
import app.config.strategy.ConfigStrategyFactory;
import syncresult.view.StoryCardViewHolder;
import app.upload.FileUploadCenter;
import app.upload.UploadFileItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataManagementAdapter extends BaseAdapter {

    /**
     * Log tag used by reportExposure and reportClick when they log the event map they upload.
     */
    private static final String TAG = "a";
    /**
     * Kept as passed in, not copied, so removeItem also shrinks the caller's list; it must be
     * non-null because getCount and getItemViewType read it without a check.
     */
    private List<DataManagementItem> items;
    private LayoutInflater inflater;
    /**
     * Context for dialogs, nested file adapters and BackupManager; its isFinishing state gates the
     * loading dialog.
     */
    private Activity activity;

    public DataManagementAdapter(List<DataManagementItem> items, Activity activity) {
        this.items = items;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The id is the position itself, so ids shift for every row after one that removeItem takes
     * out.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only positions below the current size are removed; for example, with 3 items, position 3 is
     * ignored. notifyDataSetChanged then makes the list view call getView again for the remaining
     * rows.
     */
    public void removeItem(int position) {
        if (items != null && items.size() > position) {
            items.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Class checks come first, so a StoryCardItem gets 2 and a FileBackupItem gets 3 whatever
     * their type field. For plain items, type 1 gives 4 (ads layout), type 0 gives 5, and any
     * other value gives 1; for example, type 7 maps to 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof StoryCardItem) {
            return 2;
        }
        if (items.get(position) instanceof FileBackupItem) {
            return 3;
        } else if (items.get(position).type == 1) {  //ADTYPE
            return 4;
        } else if (items.get(position).type == 0) {
            return 5;
        }
        return 1; //NORMALTYPE
    }

    /**
     * Declares 6 view types, so getItemViewType must stay within 0 to 5; the platform keeps a
     * separate pool of reusable views per type.
     */
    @Override
    public int getViewTypeCount() {
        return 6;
    }

    /**
     * A non-null convertView comes from the recycle pool of the same view type, so casting its tag
     * to that type's holder holds. Every branch rebinds all text, visibility and listeners because
     * a reused view still shows the previous row's data.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        CategoryViewHolder categoryViewHolder;
        DataItemViewHolder viewHolder;
        FileBackupViewHolder fileViewolder;
        AdViewHolder adViewHolder;
        StoryCardViewHolder storyCardViewHolder;
        switch (type) {
            case 0:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_category, null);
                    categoryViewHolder = new CategoryViewHolder(convertView);
                    convertView.setTag(categoryViewHolder);
                } else {
                    categoryViewHolder = (CategoryViewHolder) convertView.getTag();
                }
                categoryViewHolder.titleText.setText(items.get(position).title);
                convertView.setBackgroundResource(R.drawable.transparent_background);
                convertView.setClickable(false);
                break;
            // Types 1 and 5 share one card layout and holder; they differ only in which recycle
            // pool their views go back to.
            case 1:
            case 5:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_data_management, null);
                    viewHolder = new DataItemViewHolder(convertView);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (DataItemViewHolder) convertView.getTag();
                }
                viewHolder.titleText.setText(items.get(position).title);
                viewHolder.descText.setText(items.get(position).desc);
                viewHolder.actionButton.setText(items.get(position).buttonText);
                // Exposure is reported on every bind, so a row scrolled out and back in is
                // reported again.
                reportExposure(items.get(position).title);
                // Loading through the application context ties the image request to the app's
                // lifecycle rather than this activity's.
                Glide.with(AppContext.context).load(items.get(position).iconUrl).into(viewHolder.iconView);
                convertView.setBackgroundResource(R.drawable.card_whole);
                convertView.setClickable(false);

                // The item travels in the button's tag, so the listener reads the row bound at
                // click time rather than a captured one.
                viewHolder.actionButton.setTag(items.get(position));
                viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Counted on every tap, before the checks below, so a tap on an item
                        // without an action is still counted.
                        SoftUseUploadController.reportCount(35491, false);
                        DataManagementItem item = (DataManagementItem) v.getTag();
                        // Only an item with an action is reported by title and dispatched;
                        // otherwise the tap ends here.
                        if (item != null && item.action != null) {
                            reportClick(item.title);
                            JumpDispatcher.dispatch(item.action);
                        }
                    }
                });
                // showClose shows both the close icon and the label. Tapping close removes the row
                // at the position captured in this bind.
                if (items.get(position).showClose) {
                    viewHolder.closeIcon.setVisibility(View.VISIBLE);
                    viewHolder.adLabel.setVisibility(View.VISIBLE);
                    viewHolder.closeIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            removeItem(position);
                        }
                    });
                } else {
                    // GONE rather than INVISIBLE, so a reused view that earlier showed the close
                    // icon gives the space back.
                    viewHolder.closeIcon.setVisibility(View.GONE);
                    viewHolder.adLabel.setVisibility(View.GONE);
                }
                break;
            case 2:
                // Read once per bind and used both to pick the state-0 counter and as the string
                // parameter of counter 36449.
                final int imageCount = ImageScanner.getInstance().getImageCount();
                if (convertView == null) {
                    // Inflating against the parent without attaching gives the row the parent's
                    // layout params; the list view attaches it later itself.
                    convertView = inflater.inflate(R.layout.sync_result_frgment_gallerystorycard_item, parent, false);
                    storyCardViewHolder = new StoryCardViewHolder();
                    storyCardViewHolder.storyCard = convertView
                            .findViewById(R.id.layout_storycard);
                    storyCardViewHolder.closeButton = convertView
                            .findViewById(R.id.close);
                    storyCardViewHolder.adLabel = convertView
                            .findViewById(R.id.ad_label);
                    // The card's plain tag holds the holder, while the keyed tag holds the row
                    // position that storyClickListener reads.
                    storyCardViewHolder.storyCard.setTag(storyCardViewHolder);
                    storyCardViewHolder.storyCard
                            .setTag(R.id.synccontactresultpage_position, position);
                    storyCardViewHolder.storyCard.getBackupButton()
                            .setTag(R.id.synccontactresultpage_position, position);
                    convertView.setTag(storyCardViewHolder);
                } else {
                    storyCardViewHolder = (StoryCardViewHolder) convertView.getTag();
                    // The position tags are rewritten on reuse, so a tap on a recycled card
                    // resolves to the row it now shows.
                    storyCardViewHolder.storyCard
                            .setTag(R.id.synccontactresultpage_position, position);
                    storyCardViewHolder.storyCard.getBackupButton()
                            .setTag(R.id.synccontactresultpage_position, position);
                }
                // The same listener serves the card and its button. It reads the position tag from
                // whichever view it gets, and both views carry that tag.
                storyCardViewHolder.storyCard.setOnClickListener(storyClickListener);
                storyCardViewHolder.storyCard.setBtnClickListener(storyClickListener);
                DataManagementItem item = items.get(position);
                if (item instanceof StoryCardItem) {
                    StoryCardItem storyCardItem = (StoryCardItem) item;
                    // In state 2, setData is not called, so the card keeps the icon and text it
                    // already holds.
                    if (storyCardItem.cardState != 2) {
                        storyCardViewHolder.storyCard
                                .setData(storyCardItem.iconUrl, storyCardItem.title, storyCardItem.desc, storyCardItem.buttonText);
                    }
                    // The counters depend on the state. State 0 picks by image count: for example,
                    // 2 images send 36269 and 5 images send 36267. States 1 and 2 both send 36687,
                    // plus 36689 or 36688 respectively. Any other state sends none here.
                    switch (storyCardItem.cardState) {
                        case 0:
                            if (imageCount < 3) {
                                SoftUseUploadController.reportCount(36269, false);
                            } else {
                                SoftUseUploadController.reportCount(36267, false);
                            }
                            break;
                        case 1:
                            SoftUseUploadController.reportCount(36687, false);
                            SoftUseUploadController.reportCount(36689, false);
                            break;
                        case 2:
                            SoftUseUploadController.reportCount(36687, false);
                            SoftUseUploadController.reportCount(36688, false);
                            break;
                    }
                    SoftUseUploadController.reportStringParams(36449, false, new String[]{String.valueOf(imageCount)});
                }
                // Story cards always show the close button and label, unlike normal rows, where
                // showClose decides.
                storyCardViewHolder.closeButton.setVisibility(View.VISIBLE);
                storyCardViewHolder.adLabel.setVisibility(View.VISIBLE);
                storyCardViewHolder.closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeItem(position);
                    }
                });
                // Exposure is reported under a fixed title, not the item's title.
                reportExposure("相册曝光");
                break;
            case 3:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_file_backup_syncinit_result, null);
                    fileViewolder = new FileBackupViewHolder(convertView);
                    convertView.setTag(fileViewolder);
                } else {
                    fileViewolder = (FileBackupViewHolder) convertView.getTag();
                }
                // The cast holds because getItemViewType returns 3 only for FileBackupItem
                // instances.
                FileBackupItem fileBackupItem = (FileBackupItem) items.get(position);
                fileViewolder.titleText.setText(fileBackupItem.title);
                fileViewolder.descText.setText(fileBackupItem.desc);
                // A new nested adapter is built on every bind over the item's own files list. Its
                // row taps run the same sync-type routing as the root click below.
                FileListAdapter adapter = new FileListAdapter(activity, fileBackupItem.files, new FileListAdapter.ActionCallback() {
                    @Override
                    public void onClick() {
                        // The routing depends on the sync type: DOWNLOAD sends 36787 and opens the
                        // backup screen with argument 2, BACKUP sends 36781 and uses argument 1,
                        // and any other sync type does nothing.
                        switch (SyncinitState.getInstance().syncType) {
                            case DOWNLOAD:
                                SoftUseUploadController.reportCount(36787, false);
                                BackupManager.getInstance().showBackupAt(activity, 2);
                                break;
                            case BACKUP:
                                SoftUseUploadController.reportCount(36781, false);
                                BackupManager.getInstance().showBackupAt(activity, 1);
                                break;
                            default:
                                break;
                        }
                    }
                });
                fileViewolder.fileList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // The problem panel's title, description and button text are set only when the
                // panel is shown.
                if (fileBackupItem.hasProblem) {
                    fileViewolder.problemView.setVisibility(View.VISIBLE);
                    // Html.fromHtml renders any markup contained in the string resource.
                    fileViewolder.problemTitle.setText(Html.fromHtml(activity.getResources().getString(R.string.syncinit_init_file_result_problem_title)));
                    fileViewolder.problemDesc.setText(fileBackupItem.problemDesc);
                    fileViewolder.actionButton.setText(fileBackupItem.buttonText);
                } else {
                    fileViewolder.problemView.setVisibility(View.GONE);
                }
                fileViewolder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (SyncinitState.getInstance().syncType) {
                            case DOWNLOAD:
                                SoftUseUploadController.reportCount(36787, false);
                                BackupManager.getInstance().showBackupAt(activity, 2);
                                break;
                            case BACKUP:
                                SoftUseUploadController.reportCount(36781, false);
                                BackupManager.getInstance().showBackupAt(activity, 1);
                                break;
                            default:
                                break;
                        }
                    }
                });
                // The problem panel and its button share one listener, so tapping either starts
                // the same VIP flow.
                fileViewolder.problemView.setOnClickListener(vipClickListener);
                fileViewolder.actionButton.setOnClickListener(vipClickListener);
                // The exposure counter depends on the sync type: DOWNLOAD sends 36786, BACKUP
                // sends 36780 when there is a problem and 36779 otherwise, and other types send
                // nothing.
                switch (SyncinitState.getInstance().syncType) {
                    case DOWNLOAD:
                        SoftUseUploadController.reportCount(36786, false);
                        break;
                    case BACKUP:
                        if (fileBackupItem.hasProblem) {
                            SoftUseUploadController.reportCount(36780, false);
                        } else {
                            SoftUseUploadController.reportCount(36779, false);
                        }
                        break;
                }
                break;
            case 4:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_ads, null);
                    adViewHolder = new AdViewHolder(convertView);
                    convertView.setTag(adViewHolder);
                } else {
                    adViewHolder = (AdViewHolder) convertView.getTag();
                }
                final DataManagementItem adItem = items.get(position);
                // Here the image request is bound to the row view's context, unlike the icon load
                // in the normal card branch.
                Glide.with(convertView.getContext()).load(adItem.iconUrl).into(adViewHolder.iconView);
                adViewHolder.titleText.setText(adItem.title);
                adViewHolder.descText.setText(adItem.desc);
                adViewHolder.actionButton.setText(adItem.buttonText);
                adViewHolder.actionButton.setTag(adItem);
                adViewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DataManagementItem item = (DataManagementItem) v.getTag();
                        if (item != null && item.action != null) {
                            reportClick(item.title);
                            JumpDispatcher.dispatch(item.action);
                        }
                    }
                });
                // The four preview images load only when exactly 4 URLs are present; with any
                // other count or null, the image views are left as they were.
                if (adItem.imageUrls != null && adItem.imageUrls.size() == 4) {
                    Glide.with(adViewHolder.image1).load(adItem.imageUrls.get(0)).into(adViewHolder.image1);
                    Glide.with(adViewHolder.image2).load(adItem.imageUrls.get(1)).into(adViewHolder.image2);
                    Glide.with(adViewHolder.image3).load(adItem.imageUrls.get(2)).into(adViewHolder.image3);
                    Glide.with(adViewHolder.image4).load(adItem.imageUrls.get(3)).into(adViewHolder.image4);
                }
                if (adItem.showClose) {
                    adViewHolder.closeIcon.setVisibility(View.VISIBLE);
                    adViewHolder.adLabel.setVisibility(View.VISIBLE);
                    adViewHolder.closeIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            removeItem(position);
                        }
                    });
                } else {
                    adViewHolder.closeIcon.setVisibility(View.GONE);
                    adViewHolder.adLabel.setVisibility(View.GONE);
                }
                // Exposure is reported on every bind, after the row is fully bound.
                reportExposure(adItem.title);
                break;

        }
        return convertView;
    }

    /**
     * The click is reported before any check, even when the position tag is missing or no longer
     * in the list (for example after removeItem shrinks it). Only a StoryCardItem in state 0 opens
     * the gallery recommendation screen. It then counts 36270 if there are fewer than 3 images and
     * 36268 otherwise.
     */
    private View.OnClickListener storyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Integer position = (Integer) v.getTag(R.id.synccontactresultpage_position);
            reportClick("相册点击");
            if (position == null || items == null || items.size() <= position) {
                return;
            }
            DataManagementItem galleryItem = items.get(position);
            if (galleryItem instanceof StoryCardItem && ((StoryCardItem) galleryItem).cardState == 0) {
                int imageNum = ImageScanner.getInstance().getImageCount();

                GalleryRcmdActivity.jumpToMe(activity, ConfigStrategyFactory.getMainRecommendStrategy().getMainRecommendParam());
                if (imageNum < 3) {
                    SoftUseUploadController.reportCount(36270, false);
                } else {
                    SoftUseUploadController.reportCount(36268, false);
                }
            }

        }
    };

    /**
     * With storage info present and a VIP level other than NORMAL, the backup screen opens with
     * argument 1 and no dialog is shown. Otherwise the stored limit type chooses the dialog: 1
     * gives the big-file dialog, and any other value, including the default 0, gives the
     * storage-charge dialog. Counter 36783 follows either dialog, unless the big-file path returns
     * early.
     */
    private View.OnClickListener vipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SoftUseUploadController.reportCount(36782, false);
            StorageInfo storageInfo = StorageManager2.getInstance().getStorageInfo();
            if (storageInfo != null && storageInfo.vipLevel != StorageInfo.VipLevel.NORMAL) {
                BackupManager.getInstance().showBackupAt(activity, 1);
            } else {
                if (PreferenceStore.getInstance().getInt("FILE_LIMIT_TYPE", 0) == 1) {
                    List<UploadFileItem> fileItemList = FileUploadCenter.getInstance().loadInitLimitTasks();
                    // With no limited tasks there is nothing to offer, so neither a dialog nor
                    // counter 36783 is sent.
                    if (fileItemList == null || fileItemList.size() == 0) {
                        return;
                    }
                    // limitList keeps only files under the size limit, and the dialog gets the
                    // count of the others. For example, 5 tasks with 2 under the limit pass 3.
                    final List<Object> limitList = new ArrayList<>();
                    for (UploadFileItem item : fileItemList) {
                        if (item.fileInfo.size < BackupManager.getInstance().getSizeLimit()) {
                            limitList.add(item.fileInfo);
                        }
                    }
                    final BigFileLimitVipDialog bigDialog = new BigFileLimitVipDialog(activity, true, fileItemList.size() - limitList.size());
                    bigDialog.setJumpVipListener(new BigFileLimitVipDialog.JumpVipListener() {
                        @Override
                        public void onJumpStart() {
                            // Both dialogs show the loading dialog when the jump starts. It stays
                            // up until dismissLoading or release hides it.
                            showLoading();
                            SoftUseUploadController.reportCount(36784, false);
                        }

                        @Override
                        public void onJumpEnd() {
                            // Only the big-file dialog closes itself on jump end; the
                            // storage-charge dialog's onJumpEnd does nothing.
                            bigDialog.dismiss();
                        }

                        @Override
                        public void onIgnore() {

                        }
                    });
                    bigDialog.setSourceFrom(TipType.FILE_INIT);
                    bigDialog.show();
                } else {
                    FileStorageChargeVipDialog dialog = new FileStorageChargeVipDialog(activity, new FileStorageChargeVipDialog.VipJumpListener() {
                        @Override
                        public void onJumpStart() {
                            showLoading();
                            SoftUseUploadController.reportCount(36784, false);
                        }

                        @Override
                        public void onJumpEnd() {
                        }
                    });
                    dialog.setSourceFrom(TipType.FILE_INIT);
                    dialog.show();
                }
                SoftUseUploadController.reportCount(36783, false);
            }
        }
    };

    /**
     * Does nothing if no loading dialog was created, if it is already hidden, or if the activity
     * is finishing, so repeated calls have no effect.
     */
    public void dismissLoading() {
        if (null != activity && !activity.isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Holds only the latest dialog. Each showLoading replaces it, so dismissLoading can hide only
     * the most recent one.
     */
    private LoadingDialog loadingDialog;

    /**
     * Builds the dialog through DialogManager; the cast relies on create(3) returning a
     * LoadingDialog. A back press cancels it, and the cancel listener then dismisses it.
     */
    private void showLoading() {
        if (null != activity && !activity.isFinishing()) {
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
            builder.setSecondaryMessage(activity.getString(R.string.str_file_loading)).setCancelable(true)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
            loadingDialog = (LoadingDialog) builder.create(3);
            // isFinishing is checked again right before show, because showing a window for a
            // finishing activity can fail.
            if (!activity.isFinishing()) {
                loadingDialog.show();
            }
        }

    }

    /**
     * Hides any loading dialog still on screen; the adapter holds no other resources to free.
     */
    public void release() {
        dismissLoading();
    }

    /**
     * Sends counter 36809 with the title at once. The UserAction event follows only when the guid
     * callback runs, carrying the title and guid in its map. title is final so the callback can
     * capture it.
     */
    private void reportExposure(final String title) {
        SoftUseUploadController.reportStringParams(36809, false, new String[]{title});
        SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
            @Override
            public void onGuid(String guid) {
                Map map = new HashMap();
                map.put("BelnoNor_Sync_Init_Data_Management_Item_Exposed_Title", title);
                map.put("guid", guid);
                FileLog.logInfo(TAG, "beaconUpload : " + map.toString());
                UserAction.onUserAction("BelnoNor_Sync_Init_Data_Management_Item_Exposed", true, -1,
                        -1, map, true);
            }
        });
    }

    /**
     * Same two-step report as reportExposure, but with counter 36810 and the click event name and
     * key.
     */
    private void reportClick(final String title) {
        SoftUseUploadController.reportStringParams(36810, false, new String[]{title});
        SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
            @Override
            public void onGuid(String guid) {
                Map map = new HashMap();
                map.put("BelnoNor_Sync_Init_Data_Management_Item_Click_Title", title);
                map.put("guid", guid);
                FileLog.logInfo(TAG, "beaconUpload : " + map.toString());
                UserAction.onUserAction("BelnoNor_Sync_Init_Data_Management_Item_Click", true, -1,
                        -1, map, true);
            }
        });
    }

    /**
     * Caches the card layout's child views, so binding does not repeat findViewById; the close
     * icon and ad label share ids with the other layouts.
     */
    class DataItemViewHolder {
        TextView titleText;
        TextView descText;
        ImageView iconView;
        TextView actionButton;
        TextView adLabel;
        ImageView closeIcon;

        public DataItemViewHolder(View view) {
            titleText = (TextView) view.findViewById(R.id.data_management_item_title);
            descText = (TextView) view.findViewById(R.id.data_management_item_desc);
            iconView = (ImageView) view.findViewById(R.id.data_management_item_icon);
            actionButton = (TextView) view.findViewById(R.id.data_management_item_btn);
            adLabel = (TextView) view.findViewById(R.id.ad_label);
            closeIcon = (ImageView) view.findViewById(R.id.close);
        }
    }

    /**
     * Holds the title view of a category header row.
     */
    class CategoryViewHolder {
        TextView titleText;

        public CategoryViewHolder(View view) {
            titleText = (TextView) view.findViewById(R.id.item_category_title);
        }
    }

    /**
     * Caches the ads layout's views, including the four preview image slots that are filled only
     * when an item has exactly four URLs.
     */
    class AdViewHolder {
        ImageView iconView;
        TextView titleText;
        TextView descText;
        Button actionButton;
        ImageView image1;
        ImageView image2;
        ImageView image3;
        ImageView image4;
        ImageView closeIcon;
        TextView adLabel;

        public AdViewHolder(View view) {
            iconView = (ImageView) view.findViewById(R.id.item_ads_icon);
            titleText = (TextView) view.findViewById(R.id.item_ads_title);
            descText = (TextView) view.findViewById(R.id.item_ads_desc);
            actionButton = (Button) view.findViewById(R.id.item_ads_btn);
            image1 = (ImageView) view.findViewById(R.id.item_ads_img1);
            image2 = (ImageView) view.findViewById(R.id.item_ads_img2);
            image3 = (ImageView) view.findViewById(R.id.item_ads_img3);
            image4 = (ImageView) view.findViewById(R.id.item_ads_img4);
            closeIcon = (ImageView) view.findViewById(R.id.close);
            adLabel = (TextView) view.findViewById(R.id.ad_label);
        }
    }

    /**
     * Configures the nested file list once, when the holder is created, rather than on every bind.
     */
    public class FileBackupViewHolder {

        View root;
        TextView titleText;
        TextView descText;
        RecyclerView fileList;
        View problemView;
        TextView problemTitle;
        TextView problemDesc;
        TextView actionButton;

        public FileBackupViewHolder(View view) {
            root = view.findViewById(R.id.item);
            titleText = (TextView) view.findViewById(R.id.title);
            descText = (TextView) view.findViewById(R.id.desc);
            fileList = (RecyclerView) view.findViewById(R.id.rv);
            // Fixed size lets the RecyclerView skip re-measuring itself when its adapter content
            // changes.
            fileList.setHasFixedSize(true);
            // With nested scrolling off, the inner list does not take scroll gestures, and
            // scrolling is left to the outer list.
            fileList.setNestedScrollingEnabled(false);
            fileList.setLayoutManager(new LinearLayoutManager(AppContext.context, LinearLayoutManager.VERTICAL, false));
            problemView = view.findViewById(R.id.problemview);
            problemTitle = (TextView) view.findViewById(R.id.problemtitle);
            problemDesc = (TextView) view.findViewById(R.id.problemdesc);
            actionButton = (TextView) view.findViewById(R.id.btn);
        }
    }
}
