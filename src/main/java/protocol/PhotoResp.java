package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class PhotoResp extends PrileLia {

    public ArrayList<PhotoItem> uploadList = null;
    public ArrayList<PhotoItem> downloadList = null;
    public int packageSize = 0;
    public int result = 0;

    public PhotoResp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (uploadList != null) {
            _os.write(uploadList, 0);
        }
        if (downloadList != null) {
            _os.write(downloadList, 1);
        }
        _os.write(packageSize, 2);
        _os.write(result, 3);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        uploadList = (ArrayList<PhotoItem>) _is.read(cache_uploadList, 0, false);
        downloadList = (ArrayList<PhotoItem>) _is.read(cache_downloadList, 1, false);
        packageSize = _is.read(packageSize, 2, false);
        result = _is.read(result, 3, false);
    }

    static ArrayList<PhotoItem> cache_uploadList;
    static ArrayList<PhotoItem> cache_downloadList;

    static {
        cache_uploadList = new ArrayList<PhotoItem>();
        cache_uploadList.add(new PhotoItem());
        cache_downloadList = new ArrayList<PhotoItem>();
        cache_downloadList.add(new PhotoItem());
    }
}
