/*
 * Classifies sync packages by checking a header command number against a fixed set of data
 * commands, and turns raw received bytes into a Bundle2 by decrypting them with the default key
 * and reading the result as a JCE stream. The set is copied into a list once, in the constructor,
 * and isDataPack and isDataCmd only read it afterwards, so both answer the same way for the same
 * number; unpack shares no state with them.
 */
package app.sync.session;

import app.messages.ConfigMessage;
import app.messages.Bundle2;

import com.qq.taf.jce.JceInputStream;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Recognises data commands from a fixed set and unwraps raw bytes into a Bundle2.
 */
public class SyncProtocolPackHelper{
    /**
     * Each of the five low codes appears again plus 1000, so 4 and 1004 both count as data
     * commands, while 7 or 1007 do not.
     */
    private static final int[] DATA_CMDS = new int[]{4, 5, 6, 12, 13, 1004, 1005, 1006, 1012, 1013};
    private final List<Integer> dataCmdList = new ArrayList<>();

    public SyncProtocolPackHelper() {
        // The list must be filled here, before any lookup; with an empty list every check would
        // return false.
        this.loadDataCmds();
    }

    private void loadDataCmds() {
        int[] cmds = DATA_CMDS;
        int count = cmds.length;

        for(int index = 0; index < count; ++index) {
            int cmd = cmds[index];
            this.dataCmdList.add(Integer.valueOf(cmd));
        }

    }

    /**
     * Decrypts with the default key and does not inflate. Returns null if decryption gives null or
     * throws. If readFrom throws, null is returned instead of the partly read package.
     */
    public Bundle2 unpack(byte[] data) {
        Bundle2 pack = null;

        try {
            byte[] decrypted = EncryptTool.decryptBytesWithDefaultKey(data);
            if(decrypted == null) {
                return pack;
            }

            JceInputStream stream = new JceInputStream(decrypted);
            pack = new Bundle2();
            pack.readFrom(stream);
        } catch (Throwable e) {
            FileLog.logError("SyncProtocolPackHelper", "unPack() " + e.toString());
            pack = null;
        }

        return pack;
    }

    public boolean isDataPack(Bundle2 pack) {
        // The pack itself must not be null, but a null header is logged and counts as not a data
        // pack.
        ConfigMessage header = pack.config;
        if(header == null) {
            FileLog.logVerbose("SyncProtocolPackHelper", "isDataPack cmd is null");
        } else {
            FileLog.logVerbose("SyncProtocolPackHelper", "isDataPack cmd=" + header.revision);
        }

        // The command compared is the header's revision, and boxing lets contains match by value,
        // so revision 1012 gives true.
        if(header != null && this.dataCmdList.contains(Integer.valueOf(header.revision))) {
            FileLog.logVerbose("SyncProtocolPackHelper", "isDataPack true");
            return true;
        } else {
            FileLog.logVerbose("SyncProtocolPackHelper", "isDataPack false");
            return false;
        }
    }

    public boolean isDataCmd(int cmd) {
        if(this.dataCmdList.contains(Integer.valueOf(cmd))) {
            FileLog.logVerbose("SyncProtocolPackHelper", "isDataPack true");
            return true;
        } else {
            FileLog.logVerbose("SyncProtocolPackHelper", "isDataPack false");
            return false;
        }
    }
}
