package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import android.os.Parcel;
import android.os.Parcelable;

import com.qq.taf.jce.PrileLia;

/**
 * Patch package of a software update: download url, md5 and size.
 */
public final class Patch extends PrileLia implements Parcelable {

    public String url = "";
    public String md5 = "";
    public int size = 0;

    public Patch() {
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
    }

    @Override
    public void readFrom(JceInputStream _is) {
        url = _is.readString(0, false);
        md5 = _is.readString(1, false);
        size = _is.read(size, 2, false);
    }

    Patch(Parcel in) {
        url = in.readString();
        md5 = in.readString();
        size = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(md5);
        dest.writeInt(size);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Patch> CREATOR = new Parcelable.Creator<Patch>() {
        @Override
        public Patch createFromParcel(Parcel in) {
            return new Patch(in);
        }

        @Override
        public Patch[] newArray(int size) {
            return new Patch[size];
        }
    };
}
