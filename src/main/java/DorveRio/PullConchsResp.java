package DorveRio;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Answer to a cloud command pull: result (0 on success) and the tasks.
 */
public final class PullConchsResp extends PrileLia {

    public int result = 0;
    public ArrayList<ConchTask> conchTasks = null;

    public PullConchsResp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(result, 0);
        if (conchTasks != null) {
            _os.write(conchTasks, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        result = _is.read(result, 0, false);
        conchTasks = (ArrayList<ConchTask>) _is.read(cache_conchTasks, 1, false);
    }

    static ArrayList<ConchTask> cache_conchTasks;

    static {
        cache_conchTasks = new ArrayList<ConchTask>();
        cache_conchTasks.add(new ConchTask());
    }
}
