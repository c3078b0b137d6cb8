/*
 * Wraps an optional list of Group structs at tag 0: writeTo omits it when null and readFrom does
 * not require it.
 */
package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import java.util.ArrayList;

public final class GroupList extends PrileLia
{
    public ArrayList<Group> groups;
    static ArrayList<Group> _cache_groups;

    public GroupList()
    {
        groups = null;
    }

    @Override
    public void writeTo(JceOutputStream out)
    {
        if (groups != null)
        {
            out.write(groups, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream in)
    {
        // The one-Group prototype list is built on the first read and gives the stream the element
        // type to decode.
        if (_cache_groups == null)
        {
            _cache_groups = new ArrayList<>();
            Group group = new Group();
            _cache_groups.add(group);
        }
        groups = (ArrayList)in.read((Object)_cache_groups, 0, false);
    }
}
