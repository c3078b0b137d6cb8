package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import android.os.Parcel;
import android.os.Parcelable;

import com.qq.taf.jce.PrileLia;

/**
 * Product version: main version, sub version and hotfix number.
 */
public final class ProductVer extends PrileLia implements Parcelable {

    public int pversion = 0;
    public int cversion = 0;
    public int hotfix = 0;

    public ProductVer() {
    }

    public ProductVer(int pversion, int cversion, int hotfix) {
        this.pversion = pversion;
        this.cversion = cversion;
        this.hotfix = hotfix;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(pversion, 0);
        _os.write(cversion, 1);
        _os.write(hotfix, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        pversion = _is.read(pversion, 0, false);
        cversion = _is.read(cversion, 1, false);
        hotfix = _is.read(hotfix, 2, false);
    }

    ProductVer(Parcel in) {
        pversion = in.readInt();
        cversion = in.readInt();
        hotfix = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pversion);
        dest.writeInt(cversion);
        dest.writeInt(hotfix);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ProductVer> CREATOR = new Parcelable.Creator<ProductVer>() {
        @Override
        public ProductVer createFromParcel(Parcel in) {
            return new ProductVer(in);
        }

        @Override
        public ProductVer[] newArray(int size) {
            return new ProductVer[size];
        }
    };
}
