/*
 * Mutable record of one app download task: its identity, URLs and paths, size and progress, status
 * and error, and the flags used to list, select and install it. It crosses component boundaries as
 * a Parcelable. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order, and they encode each nullable enum as its ordinal, or -1 for null. Equality and hashing
 * depend only on uniqueKey. The nested enums carry explicit int ids, and their fromInt methods map
 * any unknown id to a fallback constant.
 */
package com.tencent.transfer.background.softwaredownload.download.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * This class records a download task.
 */
public class DownloadItem implements Parcelable {

    /**
     * Android reads this static CREATOR field by name when it rebuilds DownloadItem instances from
     * a Parcel.
     */
    public static final Parcelable.Creator<DownloadItem> CREATOR = new DownloadItemCreator();

    public String name = "";

    public String packageName = "";

    /**
     * uniqueKey is the only field used by equals and hashCode.
     */
    public String uniqueKey = "";

    public String iconUrl = "";

    public String downloadUrl = "";

    public String savePath = "";

    public String version = "";

    public long totalSize;

    public long downloadedSize;

    public int progress;

    public int retryCount;

    public String md5 = "";

    public String signature = "";

    /**
     * After unparcelling, status can be null if null was written, even though the declared default
     * is WAITING.
     */
    public DownloadStatus status = DownloadStatus.WAITING;

    public int errorCode;

    public String errorMessage = "";

    /**
     * This item downloading progress is paused.
     */
    public boolean paused;

    public int priority;

    public int sortOrder;

    public boolean visible = true;

    public boolean checked = false;

    public boolean enabled = true;

    public int position = 0;

    public SourceType source = SourceType.OBTEREL_SOFT_LIST;

    /**
     * The default here is RECOVER, while EntryScene.fromInt falls back to INIT for unknown ids.
     */
    public EntryScene scene = EntryScene.RECOVER;

    public boolean autoInstall = true;

    public int installOrder;

    /**
     * GRID is both the default and the value DisplayMode.fromInt returns for unknown ids.
     */
    public DisplayMode displayMode = DisplayMode.GRID;

    public String category = "";

    public String extraInfo = "";

    public String recommendInfo = "";

    public boolean fromCache = false;

    public String description = "";

    public String subtitle = "";

    /**
     * Fields keep their declared defaults: empty strings, status WAITING, source
     * OBTEREL_SOFT_LIST, scene RECOVER and display mode GRID.
     */
    public DownloadItem() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. Any field that is added,
     * removed or reordered must change identically in both places, or every later value is read
     * from the wrong bytes.
     */
    protected DownloadItem(Parcel in) {
        name = in.readString();
        packageName = in.readString();
        uniqueKey = in.readString();
        iconUrl = in.readString();
        downloadUrl = in.readString();
        savePath = in.readString();
        version = in.readString();
        totalSize = in.readLong();
        downloadedSize = in.readLong();
        progress = in.readInt();
        retryCount = in.readInt();
        md5 = in.readString();
        signature = in.readString();
        // The enum ordinal is parcelled, not its toInt id, so decoding depends on the order the
        // constants are declared in. -1 is decoded back to null.
        int statusOrdinal = in.readInt();
        status = statusOrdinal == -1 ? null : DownloadStatus.values()[statusOrdinal];
        errorCode = in.readInt();
        errorMessage = in.readString();
        // Booleans travel as one byte: 0 reads as false and any other value as true.
        paused = in.readByte() != 0;
        priority = in.readInt();
        sortOrder = in.readInt();
        visible = in.readByte() != 0;
        checked = in.readByte() != 0;
        enabled = in.readByte() != 0;
        position = in.readInt();
        int sourceOrdinal = in.readInt();
        source = sourceOrdinal == -1 ? null : SourceType.values()[sourceOrdinal];
        int sceneOrdinal = in.readInt();
        scene = sceneOrdinal == -1 ? null : EntryScene.values()[sceneOrdinal];
        autoInstall = in.readByte() != 0;
        installOrder = in.readInt();
        int displayModeOrdinal = in.readInt();
        displayMode = displayModeOrdinal == -1 ? null : DisplayMode.values()[displayModeOrdinal];
        category = in.readString();
        extraInfo = in.readString();
        recommendInfo = in.readString();
        fromCache = in.readByte() != 0;
        description = in.readString();
        subtitle = in.readString();
    }

    /**
     * Copies every parcelled field one by one. Strings and enum constants are immutable, so
     * sharing their references leaves the copy independent of the source.
     */
    public DownloadItem(DownloadItem item) {
        name = item.name;
        packageName = item.packageName;
        uniqueKey = item.uniqueKey;
        iconUrl = item.iconUrl;
        downloadUrl = item.downloadUrl;
        savePath = item.savePath;
        version = item.version;
        totalSize = item.totalSize;
        downloadedSize = item.downloadedSize;
        progress = item.progress;
        retryCount = item.retryCount;
        md5 = item.md5;
        signature = item.signature;
        status = item.status;
        errorCode = item.errorCode;
        errorMessage = item.errorMessage;
        paused = item.paused;
        priority = item.priority;
        sortOrder = item.sortOrder;
        visible = item.visible;
        checked = item.checked;
        enabled = item.enabled;
        position = item.position;
        source = item.source;
        scene = item.scene;
        autoInstall = item.autoInstall;
        installOrder = item.installOrder;
        displayMode = item.displayMode;
        category = item.category;
        extraInfo = item.extraInfo;
        recommendInfo = item.recommendInfo;
        fromCache = item.fromCache;
        description = item.description;
        subtitle = item.subtitle;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DownloadItem)) {
            return false;
        }

        DownloadItem item = (DownloadItem) o;
        if (!TextUtils.isEmpty(item.uniqueKey)) {
            return uniqueKey.equals(item.uniqueKey);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null key hashes to 0. Equal items share a key, so they always share a hash, which
        // keeps hash-based collections consistent with equals.
        return uniqueKey == null ? 0 : uniqueKey.hashCode();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no parcelled field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(packageName);
        dest.writeString(uniqueKey);
        dest.writeString(iconUrl);
        dest.writeString(downloadUrl);
        dest.writeString(savePath);
        dest.writeString(version);
        dest.writeLong(totalSize);
        dest.writeLong(downloadedSize);
        dest.writeInt(progress);
        dest.writeInt(retryCount);
        dest.writeString(md5);
        dest.writeString(signature);
        // A null status is written as -1, which the Parcel constructor turns back into null.
        dest.writeInt(status == null ? -1 : status.ordinal());
        dest.writeInt(errorCode);
        dest.writeString(errorMessage);
        dest.writeByte((byte) (paused ? 1 : 0));
        dest.writeInt(priority);
        dest.writeInt(sortOrder);
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeInt(position);
        dest.writeInt(source == null ? -1 : source.ordinal());
        dest.writeInt(scene == null ? -1 : scene.ordinal());
        dest.writeByte((byte) (autoInstall ? 1 : 0));
        dest.writeInt(installOrder);
        // This uses the same -1-for-null encoding as the other enums, with the condition written
        // the other way round.
        dest.writeInt(displayMode != null ? displayMode.ordinal() : -1);
        dest.writeString(category);
        dest.writeString(extraInfo);
        dest.writeString(recommendInfo);
        dest.writeByte((byte) (fromCache ? 1 : 0));
        dest.writeString(description);
        dest.writeString(subtitle);
    }

    /**
     * The ids here equal the ordinals, but the Parcel code relies on ordinals while toInt and
     * fromInt use these explicit ids.
     */
    public enum DisplayMode {

        CARD(0x0),
        LIST(0x01),
        GRID(0x02);

        final int id;

        public final int toInt() {
            return id;
        }

        DisplayMode(int id) {
            this.id = id;
        }

        /**
         * 0 maps to CARD and 1 to LIST; 2 and any other value map to GRID.
         */
        public static DisplayMode fromInt(int id) {
            switch (id) {
                case 0x0:
                    return CARD;
                case 0x01:
                    return LIST;
                case 0x02:
                default:
                    return GRID;
            }
        }
    }

    public enum EntryScene {
        INIT(0x0),
        BANNER(0x1),
        RECOVER(0x2),
        MAINUI(0x3),
        SYNC_RESULT(0x4),
        MIUI_SOFT(0x5),
        BELNONOR_SECURE(0x6),
        MIUI_MAIN(0x7),
        MORE(0x8),
        WEBVIEW(0x9),
        DOCTOR_DESKTOP(0xa),
        SINGLE_CARD(0xb),
        ONE_KEY_CARD(0xc),
        BATCH_CARD(0xd);

        /**
         * Holds 0, the id of INIT, which is also the fallback of fromInt.
         */
        static final int DEFAULT = INIT.toInt();
        final int flag;

        EntryScene(int flag) {
            this.flag = flag;
        }

        public final int toInt() {
            return flag;
        }

        /**
         * Each id from 0x1 to 0xd maps to the constant declared with it. 0 and any other value,
         * such as -1 or 0xe, return INIT.
         */
        public static EntryScene fromInt(int flag) {
            switch (flag) {
                case 0x1: {
                    return BANNER;
                }
                case 0x2: {
                    return RECOVER;
                }
                case 0x3: {
                    return MAINUI;
                }
                case 0x4: {
                    return SYNC_RESULT;
                }
                case 0x5: {
                    return MIUI_SOFT;
                }
                case 0x6: {
                    return BELNONOR_SECURE;
                }
                case 0x7: {
                    return MIUI_MAIN;
                }
                case 0x8: {
                    return MORE;
                }
                case 0x9: {
                    return WEBVIEW;
                }
                case 0xa: {
                    return DOCTOR_DESKTOP;
                }
                case 0xb: {
                    return SINGLE_CARD;
                }
                case 0xc: {
                    return ONE_KEY_CARD;
                }
                case 0xd: {
                    return BATCH_CARD;
                }
                case 0x0:
                default:
                    return INIT;
            }
        }
    }

    public enum SourceType {
        OTHER(0x0),
        OBTEREL_SOFT_LIST(0x01),
        UPDATE(0x02),
        TOPIC(0x03),
        MORE(0x04),
        OBTEREL_BANNER(0x05),
        SYNC_INIT(0x06),
        FRIEND_RCMD(0x07),
        APP_INSTALL(0x08),
        WEBVIEW(0x9),
        OBTEREL_TOP_RECOMMEND(0xa),
        SYNCINIT_SOFT_TOP_RECOMMEND(0xb),
        OBTEREL_SINGLE_CARD(0xc),
        OBTEREL_TOPIC_CARD(0xd);

        /**
         * The id is fixed per constant by its constructor, and toInt returns it.
         */
        int flag;

        public final int toInt() {
            return flag;
        }

        SourceType(int flag) {
            this.flag = flag;
        }

        /**
         * 0x01 and every unknown flag map to OBTEREL_SOFT_LIST, which is also the field's default
         * source.
         */
        public static SourceType fromInt(int flag) {
            switch (flag) {
                case 0x0:
                    return OTHER;
                case 0x2:
                    return UPDATE;
                case 0x3:
                    return TOPIC;
                case 0x4:
                    return MORE;
                case 0x5:
                    return OBTEREL_BANNER;
                case 0x6:
                    return SYNC_INIT;
                case 0x7:
                    return FRIEND_RCMD;
                case 0x8:
                    return APP_INSTALL;
                case 0x9:
                    return WEBVIEW;
                case 0xa:
                    return OBTEREL_TOP_RECOMMEND;
                case 0xb:
                    return SYNCINIT_SOFT_TOP_RECOMMEND;
                case 0xc:
                    return OBTEREL_SINGLE_CARD;
                case 0xd:
                    return OBTEREL_TOPIC_CARD;
                case 0x01:
                default:
                    return OBTEREL_SOFT_LIST;
            }
        }
    }

}
