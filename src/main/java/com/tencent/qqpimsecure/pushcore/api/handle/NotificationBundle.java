/*
 * Parcelable carrier for what one notification needs: id, title, text, small icon, flags, and four
 * PendingIntents, each paired with a string key. Fields are public and are read or set directly.
 * The Parcel constructor and writeToParcel define the wire form, so both must list the same fields
 * in the same order. PushData stores a bundle of this type under one of its keys.
 */
package com.tencent.qqpimsecure.pushcore.api.handle;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.qqpimsecure.pushcore.PushResources;

public final class NotificationBundle
  implements Parcelable
{
  /**
   * Raw Creator: the untyped createFromParcel and newArray forward to the typed create and
   * createArray helpers, which rebuild through the protected Parcel constructor.
   */
  public static final Parcelable.Creator<NotificationBundle> CREATOR = new Parcelable.Creator()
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
    
    public NotificationBundle create(Parcel paramAnonymousParcel)
    {
      return new NotificationBundle(paramAnonymousParcel);
    }
    
    public NotificationBundle[] createArray(int paramAnonymousInt)
    {
      return new NotificationBundle[paramAnonymousInt];
    }
  };
  public PendingIntent actionIntent;
  public String actionIntentKey;
  public PendingIntent contentIntent;
  public String contentIntentKey;
  public PendingIntent deleteIntent;
  public String deleteIntentKey;
  /**
   * The default of -1 is parcelled unchanged, so readers see -1 whenever flags were never set.
   */
  public int flags = -1;
  public PendingIntent fullScreenIntent;
  public String fullScreenIntentKey;
  /**
   * Default id 10000 applies to every bundle whose caller does not set its own.
   */
  public int notificationId = 10000;
  public int smallIcon = PushResources.PushResourcesGroupOne.notification_icon;
  public CharSequence text;
  public CharSequence title;
  
  public NotificationBundle() {}
  
  protected NotificationBundle(Parcel paramParcel)
  {
    this.notificationId = paramParcel.readInt();
    // CHAR_SEQUENCE_CREATOR pairs with TextUtils.writeToParcel, so a styled title or text keeps
    // its spans across the parcel.
    this.title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(paramParcel);
    this.text = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(paramParcel);
    // PendingIntent's class loader is passed so the parcelable can be resolved, and a null intent
    // written by writeParcelable reads back as null.
    this.contentIntent = ((PendingIntent)paramParcel.readParcelable(PendingIntent.class.getClassLoader()));
    this.smallIcon = paramParcel.readInt();
    this.flags = paramParcel.readInt();
    this.contentIntentKey = paramParcel.readString();
    this.deleteIntent = ((PendingIntent)paramParcel.readParcelable(PendingIntent.class.getClassLoader()));
    this.deleteIntentKey = paramParcel.readString();
    this.fullScreenIntent = ((PendingIntent)paramParcel.readParcelable(PendingIntent.class.getClassLoader()));
    this.fullScreenIntentKey = paramParcel.readString();
    this.actionIntent = ((PendingIntent)paramParcel.readParcelable(PendingIntent.class.getClassLoader()));
    this.actionIntentKey = paramParcel.readString();
  }
  
  public int describeContents()
  {
    return 0;
  }
  
  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    paramParcel.writeInt(this.notificationId);
    TextUtils.writeToParcel(this.title, paramParcel, paramInt);
    TextUtils.writeToParcel(this.text, paramParcel, paramInt);
    paramParcel.writeParcelable(this.contentIntent, paramInt);
    paramParcel.writeInt(this.smallIcon);
    paramParcel.writeInt(this.flags);
    paramParcel.writeString(this.contentIntentKey);
    paramParcel.writeParcelable(this.deleteIntent, paramInt);
    paramParcel.writeString(this.deleteIntentKey);
    paramParcel.writeParcelable(this.fullScreenIntent, paramInt);
    paramParcel.writeString(this.fullScreenIntentKey);
    paramParcel.writeParcelable(this.actionIntent, paramInt);
    paramParcel.writeString(this.actionIntentKey);
  }
}
