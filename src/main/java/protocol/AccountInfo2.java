package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Account part of a request, as AccountInfoApi.toProto() fills it: account type, account, sync
 * text, login key, login flags and login refresh key; requests of the recycle bin also give the
 * client type.
 */
public final class AccountInfo2 extends PrileLia
{
    public int accountType = 0;
    public String account = "";
    public String syncedText = "";
    public String loginKey = "";
    public short flags = 0;
    public String loginRefreshKey = "";
    public int clientType = 0;

    public AccountInfo2()
    {
    }

    /**
     * Tags 0 and 1 are required on read; the string fields after them are left out when null.
     */
    public void writeTo(JceOutputStream _os)
    {
        _os.write(accountType, 0);
        _os.write(account, 1);
        if(syncedText != null)
            _os.write(syncedText, 2);
        if(loginKey != null)
            _os.write(loginKey, 3);
        _os.write(flags, 4);
        if(loginRefreshKey != null)
            _os.write(loginRefreshKey, 5);
        _os.write(clientType, 6);
    }

    public void readFrom(JceInputStream _is)
    {
        accountType = _is.read(accountType, 0, true);
        account = _is.readString(1, true);
        syncedText = _is.readString(2, false);
        loginKey = _is.readString(3, false);
        flags = _is.read(flags, 4, false);
        loginRefreshKey = _is.readString(5, false);
        clientType = _is.read(clientType, 6, false);
    }

}
