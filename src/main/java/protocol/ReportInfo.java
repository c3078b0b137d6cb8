/*
 * Encodes a report record under tags 0 to 3. timestamp, name and type are always written and are
 * read as required fields. extra is optional: it is skipped on write when null.
 */
package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ReportInfo extends PrileLia
{

    public long timestamp = 0L;
    public String name = "";
    public String type = "";
    public String extra = "";
    public ReportInfo()
    {
    }

    public void writeTo(JceOutputStream _os)
    {
        _os.write(timestamp, 0);
        _os.write(name, 1);
        _os.write(type, 2);
        if(extra != null)
            _os.write(extra, 3);
    }

    public void readFrom(JceInputStream _is)
    {
        timestamp = _is.read(timestamp, 0, true);
        name = _is.readString(1, true);
        type = _is.readString(2, true);
        extra = _is.readString(3, false);
    }

}
