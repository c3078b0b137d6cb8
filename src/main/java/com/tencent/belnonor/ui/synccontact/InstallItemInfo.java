package com.tencent.belnonor.ui.synccontact;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One page of the app install introduction: a picture with a title and a line of text under it.
 * A list of these travels to {@link AppDetailInstallActivity} as an intent extra and is shown by
 * {@link InstallPagerAdapter}.
 */
public class InstallItemInfo implements Parcelable {

    /**
     * Picture of the page
     */
    public String iconUrl;

    /**
     * Title of the page
     */
    public String title;

    /**
     * Text shown under the title
     */
    public String message;

    public InstallItemInfo() {
    }

    public InstallItemInfo(String iconUrl, String title, String message) {
        this.iconUrl = iconUrl;
        this.title = title;
        this.message = message;
    }

    protected InstallItemInfo(Parcel in) {
        this.iconUrl = in.readString();
        this.title = in.readString();
        this.message = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.iconUrl);
        dest.writeString(this.title);
        dest.writeString(this.message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InstallItemInfo> CREATOR = new Creator<InstallItemInfo>() {
        @Override
        public InstallItemInfo createFromParcel(Parcel source) {
            return new InstallItemInfo(source);
        }

        @Override
        public InstallItemInfo[] newArray(int size) {
            return new InstallItemInfo[size];
        }
    };
}
