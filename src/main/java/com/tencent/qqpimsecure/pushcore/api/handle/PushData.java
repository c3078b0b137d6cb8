/*
 * Typed facade over one Bundle of push attributes. Each getter and setter reads or writes one
 * fixed string key, so data set by one component can be passed on as a plain Bundle and read back
 * by another. Getters supply defaults when a key is absent. setBundle merges into the bundle
 * rather than replacing it.
 */
package com.tencent.qqpimsecure.pushcore.api.handle;

import android.app.PendingIntent;
import android.os.Bundle;

import com.tencent.qqpimsecure.pushcore.common.ContentInfoForPush;
import com.tencent.qqpimsecure.pushcore.ui.PushView;

public final class PushData
{
  /**
   * Presized for 32 entries. getBundle returns this same instance, so edits made through it change
   * this PushData.
   */
  private Bundle bundle = new Bundle(32);
  
  public PushData() {}
  
  /**
   * Copies the argument's entries into the fresh bundle instead of adopting the argument itself.
   */
  public PushData(Bundle paramBundle)
  {
    setBundle(paramBundle);
  }
  
  public Bundle getBundle()
  {
    return this.bundle;
  }
  
  /**
   * This class has no setter for this key, so it only gets a value through setBundle or through
   * the bundle returned by getBundle; otherwise it reads -1.
   */
  public int getBusinessDataParserKey()
  {
    return this.bundle.getInt("key_business_data_parser_key", -1);
  }
  
  public int getBusinessId()
  {
    // Returns -1 when no business id has been stored.
    return this.bundle.getInt("key_business_id", -1);
  }
  
  public ContentInfoForPush getContentInfo()
  {
    return (ContentInfoForPush)this.bundle.getParcelable("key_content_info");
  }
  
  public String getControlClass()
  {
    return this.bundle.getString("key_control_class");
  }
  
  public NotificationBundle getNotificationBundle()
  {
    return (NotificationBundle)this.bundle.getParcelable("key_notification_bundle");
  }
  
  public PendingIntent getNotificationPendingIntent()
  {
    return (PendingIntent)this.bundle.getParcelable("key_notification_pending_intent");
  }
  
  public int getResponseType()
  {
    return this.bundle.getInt("key_response_type");
  }
  
  public boolean isActivityWindowUsable()
  {
    return this.bundle.getBoolean("key_activity_window_usability");
  }
  
  public boolean isNormalToastUsable()
  {
    // The other usability flags default to false, but normal toast is treated as usable until it
    // is set otherwise.
    return this.bundle.getBoolean("key_normal_toast_usability", true);
  }
  
  public boolean isTypeToastUsable()
  {
    return this.bundle.getBoolean("key_type_toast_usability");
  }
  
  public boolean isWindowUsable()
  {
    return this.bundle.getBoolean("key_window_usability");
  }
  
  public void setActivityWindowUsable(boolean paramBoolean)
  {
    this.bundle.putBoolean("key_activity_window_usability", paramBoolean);
  }
  
  public void setBundle(Bundle paramBundle)
  {
    // putAll merges: keys in the argument overwrite existing ones, and keys absent from it stay,
    // so this never clears earlier values.
    this.bundle.putAll(paramBundle);
  }
  
  public void setBusinessId(int paramInt)
  {
    this.bundle.putInt("key_business_id", paramInt);
  }
  
  public void setContentInfo(ContentInfoForPush paramContentInfoForPush)
  {
    this.bundle.putParcelable("key_content_info", paramContentInfoForPush);
  }
  
  public void setControlClass(Class<? extends PushView> paramClass)
  {
    // Only the class name is stored, and a null class throws NullPointerException here.
    this.bundle.putString("key_control_class", paramClass.getName());
  }
  
  public void setNormalToastUsable(boolean paramBoolean)
  {
    this.bundle.putBoolean("key_normal_toast_usability", paramBoolean);
  }
  
  public void setNotificationBundle(NotificationBundle paramNotificationBundle)
  {
    this.bundle.putParcelable("key_notification_bundle", paramNotificationBundle);
  }
  
  public void setNotificationPendingIntent(PendingIntent paramPendingIntent)
  {
    this.bundle.putParcelable("key_notification_pending_intent", paramPendingIntent);
  }
  
  public void setResponseType(int paramInt)
  {
    this.bundle.putInt("key_response_type", paramInt);
  }
  
  public void setTypeToastUsable(boolean paramBoolean)
  {
    this.bundle.putBoolean("key_type_toast_usability", paramBoolean);
  }
  
  public void setWindowUsable(boolean paramBoolean)
  {
    this.bundle.putBoolean("key_window_usability", paramBoolean);
  }
}
