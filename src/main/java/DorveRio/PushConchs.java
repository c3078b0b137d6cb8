package DorveRio;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Cloud command tasks pushed by the server.
 */
public final class PushConchs extends PrileLia {

    public ArrayList<ConchTask> conchTasks = null;

    public PushConchs() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (conchTasks != null) {
            _os.write(conchTasks, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        conchTasks = (ArrayList<ConchTask>) _is.read(cache_conchTasks, 0, false);
    }

    static ArrayList<ConchTask> cache_conchTasks;

    static {
        cache_conchTasks = new ArrayList<ConchTask>();
        cache_conchTasks.add(new ConchTask());
    }
}
