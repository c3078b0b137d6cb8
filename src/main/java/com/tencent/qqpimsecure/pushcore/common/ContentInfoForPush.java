/*
 * Parcelable form of one pushed content item, so it can travel inside Bundles such as PushData's.
 * Scalars and byte data go straight into the Parcel. The two string-list maps are flattened into
 * Bundles on write and rebuilt as HashMaps on read, and null or empty entries are dropped along
 * the way. The nested ContentInfo holds one displayable piece (texts, image, tags, string extras),
 * and it can be built from a protocol PushContent whose typed extras become plain strings.
 */
package com.tencent.qqpimsecure.pushcore.common;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.jce4.RootStruct;
import protocol.PushContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Both the Parcel constructor and writeToParcel use this order: type, data, contentInfos,
 * contentInfo, priority, title, content, channelId, string-list bundle, nested bundle, jumpUrl,
 * traceId, businessId, opType, pushId, serial, beginTime, endTime. Change both methods together.
 */
public class ContentInfoForPush
  implements Parcelable
{
  /**
   * Raw Creator: the untyped createFromParcel and newArray forward to typed helpers that call the
   * protected Parcel constructor.
   */
  public static final Parcelable.Creator<ContentInfoForPush> CREATOR = new Parcelable.Creator()
  {
    @Override
    public Object createFromParcel(Parcel paramAnonymousParcel)
    {
      return create(paramAnonymousParcel);
    }
    
    @Override
    public Object[] newArray(int paramAnonymousInt)
    {
      return createArray(paramAnonymousInt);
    }
    
    public ContentInfoForPush create(Parcel paramAnonymousParcel)
    {
      return new ContentInfoForPush(paramAnonymousParcel);
    }
    
    public ContentInfoForPush[] createArray(int paramAnonymousInt)
    {
      return new ContentInfoForPush[paramAnonymousInt];
    }
  };
  public String content = null;
  /**
   * contentInfos and contentInfo are parcelled independently, and a null value for either survives
   * the round trip as null.
   */
  public ArrayList<ContentInfo> contentInfos = null;
  public ContentInfo contentInfo = null;
  public String traceId = null;
  public byte[] data = null;
  public int channelId = -1;
  public int priority = 3;
  /**
   * Maps a key to a string list and is parcelled as one Bundle; after reading from a Parcel it is
   * a non-null HashMap, even if it was null before writing.
   */
  public Map<String, ArrayList<String>> stringListParams;
  /**
   * Maps an outer key to a map of string lists and is parcelled as a Bundle of Bundles; after
   * reading from a Parcel it is a non-null HashMap.
   */
  public Map<String, Map<String, ArrayList<String>>> nestedParams;
  public String title = null;
  public String jumpUrl = null;
  public int type = 0;
  /**
   * The business id the content is dispatched to (handlers register under it) and its push
   * records are kept under.
   */
  public int businessId = 0;
  public int opType = 0;
  public long pushId = 0L;
  public int serial = 0;
  /**
   * Begin and end of the display time, as the server's "begin_time"/"end_time" labels; null when
   * absent.
   */
  public String beginTime = null;
  public String endTime = null;
  
  public ContentInfoForPush() {}
  
  protected ContentInfoForPush(Parcel paramParcel)
  {
    this.type = paramParcel.readInt();
    // createByteArray returns null when writeByteArray was given null, so a null data field stays
    // null.
    this.data = paramParcel.createByteArray();
    this.contentInfos = paramParcel.createTypedArrayList(ContentInfo.CREATOR);
    this.contentInfo = ((ContentInfo)paramParcel.readParcelable(ContentInfo.class.getClassLoader()));
    this.priority = paramParcel.readInt();
    this.title = paramParcel.readString();
    this.content = paramParcel.readString();
    this.channelId = paramParcel.readInt();
    Bundle localBundle1 = paramParcel.readBundle();
    this.stringListParams = new HashMap();
    if (localBundle1 != null)
    {
      Iterator localIterator1 = localBundle1.keySet().iterator();
      while (localIterator1.hasNext())
      {
        String str = (String)localIterator1.next();
        ArrayList<String> localArrayList1 = localBundle1.getStringArrayList(str);
        // Empty lists are skipped here, although writeToParcel keeps them. Example: {"a":["x"],
        // "b":[]} is written with both keys and read back as {"a":["x"]}.
        if ((localArrayList1 != null) && (!localArrayList1.isEmpty())) {
          this.stringListParams.put(str, localArrayList1);
        }
      }
    }
    Bundle localBundle2 = paramParcel.readBundle();
    this.nestedParams = new HashMap();
    if (localBundle2 != null)
    {
      Iterator localIterator2 = localBundle2.keySet().iterator();
      while (localIterator2.hasNext())
      {
        String str1 = (String)localIterator2.next();
        Bundle localBundle3 = localBundle2.getBundle(str1);
        // Outer keys with no inner bundle are skipped and inner keys with null lists are dropped,
        // but an empty inner bundle still yields an empty map.
        if (localBundle3 != null)
        {
          HashMap localHashMap = new HashMap();
          Iterator localIterator3 = localBundle3.keySet().iterator();
          while (localIterator3.hasNext())
          {
            String str2 = (String)localIterator3.next();
            ArrayList<String> localArrayList2 = localBundle3.getStringArrayList(str2);
            if (localArrayList2 != null) {
              localHashMap.put(str2, localArrayList2);
            }
          }
          this.nestedParams.put(str1, localHashMap);
        }
      }
    }
    this.jumpUrl = paramParcel.readString();
    this.traceId = paramParcel.readString();
    this.businessId = paramParcel.readInt();
    this.opType = paramParcel.readInt();
    this.pushId = paramParcel.readLong();
    this.serial = paramParcel.readInt();
    this.beginTime = paramParcel.readString();
    this.endTime = paramParcel.readString();
  }
  
  public int describeContents()
  {
    return 0;
  }
  
  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    paramParcel.writeInt(this.type);
    paramParcel.writeByteArray(this.data);
    paramParcel.writeTypedList(this.contentInfos);
    paramParcel.writeParcelable(this.contentInfo, 0);
    paramParcel.writeInt(this.priority);
    paramParcel.writeString(this.title);
    paramParcel.writeString(this.content);
    paramParcel.writeInt(this.channelId);
    // A Bundle is always written, empty when the map is null or empty, so the reader rebuilds an
    // empty map in either case.
    Bundle localBundle1 = new Bundle();
    if ((this.stringListParams != null) && (!this.stringListParams.isEmpty()))
    {
      Iterator localIterator1 = this.stringListParams.keySet().iterator();
      while (localIterator1.hasNext())
      {
        String str = (String)localIterator1.next();
        ArrayList<String> localArrayList1 = this.stringListParams.get(str);
        if (localArrayList1 != null) {
          localBundle1.putStringArrayList(str, localArrayList1);
        }
      }
    }
    paramParcel.writeBundle(localBundle1);
    Bundle localBundle2 = new Bundle();
    if ((this.nestedParams != null) && (!this.nestedParams.isEmpty()))
    {
      Iterator localIterator2 = this.nestedParams.keySet().iterator();
      while (localIterator2.hasNext())
      {
        String str1 = (String)localIterator2.next();
        Map<String, ArrayList<String>> localMap = this.nestedParams.get(str1);
        Bundle localBundle3 = new Bundle();
        // An outer key whose inner map is null or empty gets no entry at all, so that key is not
        // restored on read.
        if ((localMap != null) && (!localMap.isEmpty()))
        {
          Iterator localIterator3 = localMap.keySet().iterator();
          while (localIterator3.hasNext())
          {
            String str2 = (String)localIterator3.next();
            ArrayList<String> localArrayList2 = localMap.get(str2);
            if (localArrayList2 != null) {
              localBundle3.putStringArrayList(str2, localArrayList2);
            }
          }
          localBundle2.putBundle(str1, localBundle3);
        }
      }
    }
    paramParcel.writeBundle(localBundle2);
    paramParcel.writeString(this.jumpUrl);
    paramParcel.writeString(this.traceId);
    paramParcel.writeInt(this.businessId);
    paramParcel.writeInt(this.opType);
    paramParcel.writeLong(this.pushId);
    paramParcel.writeInt(this.serial);
    paramParcel.writeString(this.beginTime);
    paramParcel.writeString(this.endTime);
  }
  
  /**
   * One displayable piece of the outer item. Its constructor and writeToParcel share this order:
   * title, subtitle, summary, imageUrl, payload, type, tags, extras.
   */
  public static final class ContentInfo
    implements Parcelable
  {
    public static final Parcelable.Creator<ContentInfo> CREATOR = new Parcelable.Creator()
    {
      @Override
      public Object createFromParcel(Parcel paramAnonymousParcel)
      {
        return create(paramAnonymousParcel);
      }
      
      @Override
      public Object[] newArray(int paramAnonymousInt)
      {
        return createArray(paramAnonymousInt);
      }
      
      public ContentInfoForPush.ContentInfo create(Parcel paramAnonymousParcel)
      {
        return new ContentInfoForPush.ContentInfo(paramAnonymousParcel);
      }
      
      public ContentInfoForPush.ContentInfo[] createArray(int paramAnonymousInt)
      {
        return new ContentInfoForPush.ContentInfo[paramAnonymousInt];
      }
    };
    public byte[] payload = null;
    public List<String> tags = null;
    public String title = null;
    public String summary = null;
    public String subtitle = null;
    public String imageUrl = null;
    public Map<String, String> extras = null;
    /**
     * fromPushContent sets neither type nor payload, so items built there keep -1 and null.
     */
    public int type = -1;
    
    public ContentInfo() {}
    
    protected ContentInfo(Parcel paramParcel)
    {
      this.title = paramParcel.readString();
      this.subtitle = paramParcel.readString();
      this.summary = paramParcel.readString();
      this.imageUrl = paramParcel.readString();
      this.payload = paramParcel.createByteArray();
      this.type = paramParcel.readInt();
      this.tags = paramParcel.createStringArrayList();
      // After reading from a Parcel, extras is always a non-null map, even when the bundle held
      // nothing.
      this.extras = new HashMap();
      Bundle localBundle = paramParcel.readBundle();
      String str2;
      String str1;
      if (localBundle != null)
      {
        Iterator localIterator = localBundle.keySet().iterator();
        while (localIterator.hasNext())
        {
          str2 = (String)localIterator.next();
          str1 = localBundle.getString(str2);
          // Null or empty values are skipped both here and in writeToParcel, so only non-empty
          // strings cross the parcel.
          if (!TextUtils.isEmpty(str1)) {
            this.extras.put(str2, str1);
          }
        }
      }
    }
    
    /**
     * Returns null for null input. The text fields are copied as they are, and tags keeps the same
     * list object. Each typed extra becomes a string: its label when that is non-empty, otherwise
     * its timestamp in decimal when that is nonzero; otherwise the extra is left out.
     */
    public static ContentInfo fromPushContent(PushContent paramPushContent)
    {
      if (paramPushContent == null) {
        return null;
      }
      ContentInfo localContentInfo = new ContentInfo();
      localContentInfo.title = paramPushContent.title;
      localContentInfo.subtitle = paramPushContent.subtitle;
      localContentInfo.summary = paramPushContent.summary;
      localContentInfo.imageUrl = paramPushContent.imageUrl;
      localContentInfo.tags = paramPushContent.tags;
      if ((paramPushContent.extras != null) && (!paramPushContent.extras.isEmpty()))
      {
        // When the source has no extras, extras stays null rather than empty.
        localContentInfo.extras = new HashMap();
        Iterator localIterator = paramPushContent.extras.keySet().iterator();
        while (localIterator.hasNext())
        {
          String str = (String)localIterator.next();
          if (!TextUtils.isEmpty(str)) {
            // Each entry is tried on its own, so an exception on one extra is printed and the loop
            // continues with the rest; entries with an empty key never reach here.
            try
            {
              RootStruct localRootStruct = paramPushContent.extras.get(str);
              if (localRootStruct != null)
              {
                if (!TextUtils.isEmpty(localRootStruct.label))
                {
                  localContentInfo.extras.put(str, localRootStruct.label);
                }
                else if (localRootStruct.timestamp != 0L)
                {
                  localContentInfo.extras.put(str, String.valueOf(localRootStruct.timestamp));
                }
              }
            }
            catch (Exception localException)
            {
              localException.printStackTrace();
            }
          }
        }
      }
      return localContentInfo;
    }
    
    public int describeContents()
    {
      return 0;
    }
    
    public void writeToParcel(Parcel paramParcel, int paramInt)
    {
      paramParcel.writeString(this.title);
      paramParcel.writeString(this.subtitle);
      paramParcel.writeString(this.summary);
      paramParcel.writeString(this.imageUrl);
      paramParcel.writeByteArray(this.payload);
      paramParcel.writeInt(this.type);
      paramParcel.writeStringList(this.tags);
      // Example: extras {"k":"v","e":""} writes only k, and reading it back yields {"k":"v"}.
      Bundle localBundle = new Bundle();
      String str;
      if ((this.extras != null) && (!this.extras.isEmpty()))
      {
        Iterator localIterator = this.extras.keySet().iterator();
        while (localIterator.hasNext())
        {
          str = (String)localIterator.next();
          String str2 = this.extras.get(str);
          if (!TextUtils.isEmpty(str2)) {
            localBundle.putString(str, str2);
          }
        }
      }
      paramParcel.writeBundle(localBundle);
    }
  }
}
