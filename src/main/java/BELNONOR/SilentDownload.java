package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import android.os.Parcel;
import android.os.Parcelable;

import com.qq.taf.jce.PrileLia;

/**
 * Silent download of a software update: url, md5, size, the network type it may use and the package name.
 */
public final class SilentDownload extends PrileLia implements Parcelable {

    public String url = "";
    public String md5 = "";
    public int size = 0;
    public int netType = 0;
    public String packageName = "";

    public SilentDownload() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (url != null) {
            _os.write(url, 0);
        }
        if (md5 != null) {
            _os.write(md5, 1);
        }
        _os.write(size, 2);
        _os.write(netType, 3);
        if (packageName != null) {
            _os.write(packageName, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        url = _is.readString(0, false);
        md5 = _is.readString(1, false);
        size = _is.read(size, 2, false);
        netType = _is.read(netType, 3, false);
        packageName = _is.readString(4, false);
    }

    SilentDownload(Parcel in) {
        url = in.readString();
        md5 = in.readString();
        size = in.readInt();
        netType = in.readInt();
        packageName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(md5);
        dest.writeInt(size);
        dest.writeInt(netType);
        dest.writeString(packageName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SilentDownload> CREATOR = new Parcelable.Creator<SilentDownload>() {
        @Override
        public SilentDownload createFromParcel(Parcel in) {
            return new SilentDownload(in);
        }

        @Override
        public SilentDownload[] newArray(int size) {
            return new SilentDownload[size];
        }
    };
}
