package vip;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Request of one privilege gift package (command 171, PrivilegeRequester): the package id.
 * Field tags are assigned in declaration order.
 */
public final class GiftRequest extends PrileLia
{
    public int packageId = 0;

    public GiftRequest()
    {
    }

    @Override
    public PrileLia newInit()
    {
        return new GiftRequest();
    }

    @Override
    public void readFrom(JceInputStream _ois)
    {
        packageId = _ois.read(packageId, 0, false);
    }

    @Override
    public void writeTo(JceOutputStream _oos)
    {
        _oos.write(packageId, 0);
    }

}
