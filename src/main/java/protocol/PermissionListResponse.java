package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Reply of command 7013 (PermissionGuidanceQuery): the eight string lists of the permission and
 * accessibility-click configuration, handed on in this order to
 * PermissionGuidanceQuery.PermissionListCallback.
 * Field tags are assigned in declaration order.
 */
public final class PermissionListResponse extends PrileLia {
    public ArrayList<String> contactList = null;
    public ArrayList<String> smsList = null;
    public ArrayList<String> callLogList = null;
    public ArrayList<String> storageList = null;
    public ArrayList<String> cameraList = null;
    public ArrayList<String> locationList = null;
    public ArrayList<String> phoneList = null;
    public ArrayList<String> otherList = null;

    public PermissionListResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (contactList != null) {
            _os.write(contactList, 0);
        }
        if (smsList != null) {
            _os.write(smsList, 1);
        }
        if (callLogList != null) {
            _os.write(callLogList, 2);
        }
        if (storageList != null) {
            _os.write(storageList, 3);
        }
        if (cameraList != null) {
            _os.write(cameraList, 4);
        }
        if (locationList != null) {
            _os.write(locationList, 5);
        }
        if (phoneList != null) {
            _os.write(phoneList, 6);
        }
        if (otherList != null) {
            _os.write(otherList, 7);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        contactList = (ArrayList<String>) _is.read(cache_list, 0, false);
        smsList = (ArrayList<String>) _is.read(cache_list, 1, false);
        callLogList = (ArrayList<String>) _is.read(cache_list, 2, false);
        storageList = (ArrayList<String>) _is.read(cache_list, 3, false);
        cameraList = (ArrayList<String>) _is.read(cache_list, 4, false);
        locationList = (ArrayList<String>) _is.read(cache_list, 5, false);
        phoneList = (ArrayList<String>) _is.read(cache_list, 6, false);
        otherList = (ArrayList<String>) _is.read(cache_list, 7, false);
    }

    static ArrayList<String> cache_list;

    static {
        cache_list = new ArrayList<String>();
        cache_list.add("");
    }
}
