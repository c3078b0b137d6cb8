package DorveRio;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import android.os.Parcel;
import android.os.Parcelable;

import com.qq.taf.jce.PrileLia;

/**
 * How a cloud command's tip is shown: title, content, style, how often and how many times, flags and the ask type.
 */
public final class TipsInfo extends PrileLia implements Parcelable {

    public String title = "";
    public String content = "";
    public int style = 0;
    public int showCount = 0;
    public int showInterval = 0;
    public int flag = 0;
    public int askType = 0;

    public TipsInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (title != null) {
            _os.write(title, 0);
        }
        if (content != null) {
            _os.write(content, 1);
        }
        _os.write(style, 2);
        _os.write(showCount, 3);
        _os.write(showInterval, 4);
        _os.write(flag, 5);
        _os.write(askType, 6);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        title = _is.readString(0, false);
        content = _is.readString(1, false);
        style = _is.read(style, 2, false);
        showCount = _is.read(showCount, 3, false);
        showInterval = _is.read(showInterval, 4, false);
        flag = _is.read(flag, 5, false);
        askType = _is.read(askType, 6, false);
    }

    TipsInfo(Parcel in) {
        title = in.readString();
        content = in.readString();
        style = in.readInt();
        showCount = in.readInt();
        showInterval = in.readInt();
        flag = in.readInt();
        askType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(style);
        dest.writeInt(showCount);
        dest.writeInt(showInterval);
        dest.writeInt(flag);
        dest.writeInt(askType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TipsInfo> CREATOR = new Parcelable.Creator<TipsInfo>() {
        @Override
        public TipsInfo createFromParcel(Parcel in) {
            return new TipsInfo(in);
        }

        @Override
        public TipsInfo[] newArray(int size) {
            return new TipsInfo[size];
        }
    };
}
