/*
 * A row model for a sync result list. It holds one of several payloads, and the constructor chosen
 * sets itemType: 3 for a sync source, 2 for a contact group, 4 for problem stats, and a mapped
 * recommend type for a plain SyncItemData. hasContent is true only for group rows and for problem
 * stats with a positive count. equals matches items by itemData title, then by uniqueKey, and
 * otherwise by identity; hashCode gives such items one shared hash so equal items hash alike.
 * getViewTypeCount reports 16 view types; the types set here run from 0 to 10.
 */
package com.tencent.belnonor.ui.synccontact.item;

import android.text.SpannableString;
import android.text.TextUtils;

import com.tencent.belnonor.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import ad.AdInfo;
import bratetec.AppContextHolder;
import syncitem.SyncItemData;

public final class SyncResultFragmentListItem {

  public int position = 0;
  public SyncItemData itemData = null;
  public SyncSourceItem sourceItem = null;
  public ContactGroup contactGroup = null;
  public AdInfo adInfo = null;
  public boolean hasContent = false;
  public int extra = 0;
  public int count = 0;
  /**
   * The view type index; the constructors and toItemType set only values from 0 to 10, below the
   * 16 that getViewTypeCount reports.
   */
  public int itemType;
  public ProblemStats problemStats;

  public SyncResultFragmentListItem(
      final SyncSourceItem syncSource, final SyncItemData syncItem) {
    count = syncSource.itemCount;
    // 3 is also what toItemType returns for GAME_GIFT_RECOMMEND, so those rows share a view type
    // with sync-source rows.
    itemType = 3;
    hasContent = false;
    sourceItem = syncSource;
    itemData = syncItem;
  }

  public SyncResultFragmentListItem(final SyncItemData syncItem) {
    count = syncItem.count;
    // Maps the raw recommend type; see toItemType.
    itemType = toItemType(syncItem.rawType);
    hasContent = false;
    itemData = syncItem;
  }

  public SyncResultFragmentListItem(final ContactGroup group) {
    count = 0;
    itemType = 2;
    hasContent = true;
    contactGroup = group;
  }

  public SyncResultFragmentListItem(final ProblemStats stats) {
    itemType = 4;
    problemStats = stats;
    // If both counts are zero or negative, itemData stays null. Otherwise, for example,
    // invalidCount 2 and duplicateCount 3 give a total of 5, which is formatted into the title
    // string.
    if (stats.invalidCount <= 0 && stats.duplicateCount <= 0) {
      hasContent = false;
    } else {
      itemData = new SyncItemData();
      itemData.iconRes = R.drawable.exception_contact;
      int total = stats.invalidCount + stats.duplicateCount;
      itemData.title = new SpannableString(
          AppContextHolder.context.getString(R.string.sync_result_problem_contacts_item_title, total));
      itemData.desc = AppContextHolder.context.getString(R.string.sync_result_problem_contacts_item_desc);
      // The row is not clickable; the tag "exception_contacts" marks it.
      itemData.clickable = false;
      itemData.tag = "exception_contacts";
      hasContent = true;
    }
  }

  @Override
  public int hashCode() {
    try {
      // Items with a title or uniqueKey can be equal through either field, so they share one
      // hash; otherwise hashes by identity. Any exception falls back to identity.
      if (this.itemData != null && (!TextUtils.isEmpty(this.itemData.title)
          || !TextUtils.isEmpty(this.itemData.uniqueKey))) {
        return SyncResultFragmentListItem.class.hashCode();
      }
    } catch (Exception e) {
    }
    return super.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    // isInstance is false for null and for other classes, so equals(null) returns false.
    if (!SyncResultFragmentListItem.class.isInstance(obj)) {
      return false;
    }
    try {
      SyncResultFragmentListItem item = (SyncResultFragmentListItem) obj;
      if (this.itemData != null && item.itemData != null) {
        // Title wins: if both titles are non-empty they alone decide, and uniqueKey is compared
        // only when either title is empty.
        if (!TextUtils.isEmpty(this.itemData.title) && !TextUtils.isEmpty(item.itemData.title)) {
          return this.itemData.title.equals(item.itemData.title);
        } else if (!TextUtils.isEmpty(this.itemData.uniqueKey)
            && !TextUtils.isEmpty(item.itemData.uniqueKey)) {
          return this.itemData.uniqueKey.equals(item.itemData.uniqueKey);
        }
      }
    } catch (Exception e) {

    }
    // With no itemData on one side or no shared key, equality falls back to identity.
    return super.equals(obj);
  }

  public static int getViewTypeCount() {
    return 16;
  }

  /**
   * 将推荐类型转换为列表项的视图类型
   */
  private int toItemType(final int rawType) {
    // For example, rawType 5 (GDT_BANNER) gives 7. NORMAL_RECOMMEND, GDT_AD and any unlisted value
    // fall through to 1.
    if (rawType == RecommendType.GDT_BANNER) {
      return 7;
    } else if (rawType == RecommendType.BIG_PIC_RECOMMEND) {
      return 0;
    } else if (rawType == RecommendType.GAME_GIFT_RECOMMEND) {
      return 3;
    } else if (rawType == RecommendType.GALLERY_STORYCARD_RECOMMEND) {
      return 5;
    } else if (rawType == RecommendType.GDT_TITLE_RECOMMEND) {
      return 6;
    } else if (rawType == RecommendType.GDT_THREEPICTURE) {
      return 8;
    } else if (rawType == RecommendType.BIG_BUTTON) {
      return 10;
    } else if (rawType == RecommendType.GDT_NORMAL) {
      return 9;
    }
    return 1;


  }

  /**
   * SOURCE retention keeps the annotation out of the compiled class; only the int constants are
   * used. Values jump from 8 to 10.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface RecommendType {

    int NORMAL_RECOMMEND = 0;
    int BIG_PIC_RECOMMEND = 1;
    int GAME_GIFT_RECOMMEND = 2;
    int GALLERY_STORYCARD_RECOMMEND = 3;
    int GDT_TITLE_RECOMMEND = 4;
    int GDT_BANNER = 5;
    int GDT_THREEPICTURE = 6;
    int GDT_NORMAL = 7;
    int GDT_AD = 8;
    int BIG_BUTTON = 10;

  }
}
