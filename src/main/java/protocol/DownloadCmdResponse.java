package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import java.util.ArrayList;

/**
 * The server's download commands.
 * Field tags are assigned in declaration order.
 */
public final class DownloadCmdResponse extends PrileLia {

    public ArrayList<CmdItem> cmds = null;

    @Override
    public void writeTo(JceOutputStream _os) {
        if (cmds != null) {
            _os.write(cmds, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        cmds = (ArrayList<CmdItem>) _is.read(cache_cmds, 0, false);
    }

    static ArrayList<CmdItem> cache_cmds;

    static {
        cache_cmds = new ArrayList<CmdItem>();
        cache_cmds.add(new CmdItem());
    }
}
