/*
 * Describes one tab (id, title, order, pinned flag and the fragment class it shows) and creates
 * that fragment on first request. Only tabId, title, order and pinned travel through a Parcel, in
 * that fixed order.
 */
package com.tencent.belnonor.ui.object;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

public class TabInfo implements Parcelable {
  private String title = null;
  public boolean selected = false;
  private int tabId;
  private int order;
  public Fragment fragment = null;
  public boolean pinned = false;

  public Object data;

  public TabInfo(int tabId, String title, int order, Class fragmentClass) {
    this.title = title;
    this.tabId = tabId;
    this.order = order;
    this.fragmentClass = fragmentClass;
  }

  public TabInfo(int tabId, String title, Class fragmentClass) {
    this(tabId, title, 0, fragmentClass);
  }

  /**
   * Reads fields in the exact order writeToParcel writes them; fragmentClass, fragment, selected
   * and data are not restored, so fragmentClass stays null here.
   */
  public TabInfo(Parcel in) {
    tabId = in.readInt();
    title = in.readString();
    order = in.readInt();
    pinned = (in.readInt() == 1);
  }

  public int getTabId() {
    return tabId;
  }

  public String getTitle() {
    return title;
  }

  public int getOrder() {
    return order;
  }

  public Class fragmentClass = null;

  public Fragment getFragment() {
    // Creates the fragment once through the class's public no-argument constructor and caches it;
    // if creation throws, the trace is printed, null is returned and the next call tries again.
    if (fragment == null) {
      try {
        fragment = (Fragment) fragmentClass.getConstructor().newInstance();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return fragment;
  }

  // 自带parcelable支持
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(tabId);
    dest.writeString(title);
    dest.writeInt(order);
    // pinned is written as 1 or 0 to match the == 1 test in the Parcel constructor.
    dest.writeInt(pinned ? 1 : 0);
  }

  public static final Parcelable.Creator<TabInfo> CREATOR =
      new Parcelable.Creator<TabInfo> () {

        @Override
        public TabInfo createFromParcel(Parcel source) {
          return createTabInfo(source);
        }

        @Override
        public TabInfo[] newArray(int size) {
          return newTabInfoArray(size);
        }

        public TabInfo createTabInfo(Parcel in) {
          return new TabInfo(in);
        }

        public TabInfo[] newTabInfoArray(int size) {
          return new TabInfo[size];
        }
      };
}
