package app.archive;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Tells how a downloaded APK is put together before it is installed, from its zip end records:
 * 1 when it carries an APK signing block (v2 or later signature) right before its central
 * directory, 3 when its central directory follows the entries directly (v1 signature only), 2 when
 * the directory does not sit where the end record says or bytes follow the end record (the archive
 * was changed after it was signed), 0 when the file cannot be read as a zip.
 */
public class ZipTypeDetector {

    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_SIZE = 22;
    private static final int MAX_COMMENT = 0xFFFF;
    private static final byte[] SIGNING_BLOCK_MAGIC = "APK Sig Block 42".getBytes(StandardCharsets.US_ASCII);

    public static int detectType(String path) {
        if (path == null) {
            return 0;
        }
        File file = new File(path);
        if (!file.isFile() || file.length() < EOCD_SIZE) {
            return 0;
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            long length = raf.length();
            int tailSize = (int) Math.min(length, EOCD_SIZE + MAX_COMMENT);
            byte[] tail = new byte[tailSize];
            raf.seek(length - tailSize);
            raf.readFully(tail);
            int eocd = -1;
            for (int i = tailSize - EOCD_SIZE; i >= 0; i--) {
                if (readInt(tail, i) == EOCD_SIGNATURE) {
                    eocd = i;
                    break;
                }
            }
            if (eocd < 0) {
                return 0;
            }
            long eocdOffset = length - tailSize + eocd;
            int commentLength = readShort(tail, eocd + 20);
            if (eocdOffset + EOCD_SIZE + commentLength != length) {
                return 2;
            }
            long cdSize = readInt(tail, eocd + 12) & 0xFFFFFFFFL;
            long cdOffset = readInt(tail, eocd + 16) & 0xFFFFFFFFL;
            if (cdOffset + cdSize != eocdOffset) {
                return 2;
            }
            if (cdOffset >= SIGNING_BLOCK_MAGIC.length) {
                byte[] magic = new byte[SIGNING_BLOCK_MAGIC.length];
                raf.seek(cdOffset - SIGNING_BLOCK_MAGIC.length);
                raf.readFully(magic);
                if (java.util.Arrays.equals(magic, SIGNING_BLOCK_MAGIC)) {
                    return 1;
                }
            }
            return 3;
        } catch (IOException e) {
            return 0;
        }
    }

    private static int readInt(byte[] buffer, int offset) {
        return (buffer[offset] & 0xFF) | (buffer[offset + 1] & 0xFF) << 8
                | (buffer[offset + 2] & 0xFF) << 16 | (buffer[offset + 3] & 0xFF) << 24;
    }

    private static int readShort(byte[] buffer, int offset) {
        return (buffer[offset] & 0xFF) | (buffer[offset + 1] & 0xFF) << 8;
    }
}
