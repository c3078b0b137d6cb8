package app.jce;

import com.b.b.a.d_2;
import com.b.b.a.e_2;
import com.b.b.a.f_2;
import java.util.ArrayList;

public final class GroupList extends f_2
{
    public ArrayList<Group> groups;
    static ArrayList<Group> _cache_groups;

    public GroupList()
    {
        groups = null;
    }

    @Override
    public void writeTo(e_2 out)
    {
        // Nothing is written when groups is null, matching readFrom, which reads tag 0 with false.
        if (groups != null)
        {
            out.a(groups, 0);
        }
    }

    @Override
    public void readFrom(d_2 in)
    {
        if (_cache_groups == null)
        {
            // Built once and shared. It holds one sample Group, so the prototype is never empty.
            _cache_groups = new ArrayList<>();
            Group group = new Group();
            _cache_groups.add(group);
        }
        groups = (ArrayList)in.a((Object)_cache_groups, 0, false);
    }
}
