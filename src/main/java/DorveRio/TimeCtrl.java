package DorveRio;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import android.os.Parcel;
import android.os.Parcelable;

import com.qq.taf.jce.PrileLia;

/**
 * Time control of a cloud command: the interval between two runs.
 */
public final class TimeCtrl extends PrileLia implements Parcelable {

    public int interval = 0;

    public TimeCtrl() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(interval, 0);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        interval = _is.read(interval, 0, false);
    }

    TimeCtrl(Parcel in) {
        interval = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(interval);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TimeCtrl> CREATOR = new Parcelable.Creator<TimeCtrl>() {
        @Override
        public TimeCtrl createFromParcel(Parcel in) {
            return new TimeCtrl(in);
        }

        @Override
        public TimeCtrl[] newArray(int size) {
            return new TimeCtrl[size];
        }
    };
}
