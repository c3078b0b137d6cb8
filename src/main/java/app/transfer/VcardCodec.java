/*
 * Converts a BackupItem to vCard bytes and back; parsing can throw IOException.
 */
package app.transfer;

import java.io.IOException;

public interface VcardCodec {
    public byte[] composeVcard(BackupItem item);

    public BackupItem parseVcard(byte[] raw) throws IOException;
}
