package pack;

import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import net.renmelor.structs.DataBlockPack;

import java.util.ArrayList;

/**
 * Builds a DataBlockPack from records: each record is JCE-encoded (UTF-8) into one data block.
 */
public class DataBlockPackBuilder {

    /**
     * seqNo starts as the command id (callers may set their own), mode is the given mode and
     * count the number of blocks. Null records are skipped; null input gives an empty pack.
     */
    public static DataBlockPack build(int cmdId, int mode, ArrayList<PrileLia> records) {
        DataBlockPack pack = new DataBlockPack();
        pack.seqNo = cmdId;
        pack.mode = mode;
        pack.dataBlocks = new ArrayList<byte[]>();
        if (records != null) {
            for (PrileLia record : records) {
                if (record == null) {
                    continue;
                }
                JceOutputStream os = new JceOutputStream();
                os.setServerEncoding("UTF-8");
                record.writeTo(os);
                pack.dataBlocks.add(os.toByteArray());
            }
        }
        pack.count = pack.dataBlocks.size();
        return pack;
    }
}
