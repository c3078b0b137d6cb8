package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

import app.model.AccountInfo;

/**
 * Field tags are assigned in declaration order.
 */
public final class PhotoReq extends PrileLia {

    public ArrayList<PhotoItem> photoItems = null;
    public AccountInfo account = null;
    public ClientInfo clientInfo = null;
    public PhotoSpec photoSpec = null;
    public int syncType = 0;

    public PhotoReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (photoItems != null) {
            _os.write(photoItems, 0);
        }
        if (account != null) {
            _os.write(account, 1);
        }
        if (clientInfo != null) {
            _os.write(clientInfo, 2);
        }
        if (photoSpec != null) {
            _os.write(photoSpec, 3);
        }
        _os.write(syncType, 4);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        photoItems = (ArrayList<PhotoItem>) _is.read(cache_photoItems, 0, false);
        account = (AccountInfo) _is.read(cache_account, 1, false);
        clientInfo = (ClientInfo) _is.read(cache_clientInfo, 2, false);
        photoSpec = (PhotoSpec) _is.read(cache_photoSpec, 3, false);
        syncType = _is.read(syncType, 4, false);
    }

    static ArrayList<PhotoItem> cache_photoItems;
    static AccountInfo cache_account;
    static ClientInfo cache_clientInfo;
    static PhotoSpec cache_photoSpec;

    static {
        cache_photoItems = new ArrayList<PhotoItem>();
        cache_photoItems.add(new PhotoItem());
        cache_account = new AccountInfo();
        cache_clientInfo = new ClientInfo();
        cache_photoSpec = new PhotoSpec();
    }
}
