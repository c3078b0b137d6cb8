package packformat;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * The payload of one length-prefixed part of a local contact pack: its blocks.
 * Field tags are assigned in declaration order.
 */
public final class PackFile extends PrileLia {

    public ArrayList<PackBlock> blocks = null;

    public PackFile() {
    }

    public PackFile(ArrayList<PackBlock> blocks) {
        this.blocks = blocks;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (blocks != null) {
            _os.write(blocks, 0);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readFrom(JceInputStream _is) {
        blocks = (ArrayList<PackBlock>) _is.read(cache_blocks, 0, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(blocks, "blocks");
    }

    static ArrayList<PackBlock> cache_blocks;

    static {
        cache_blocks = new ArrayList<PackBlock>();
        cache_blocks.add(new PackBlock());
    }
}
