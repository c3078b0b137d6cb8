/*
 * Compresses and decompresses zlib-format byte arrays through a 1 KB work buffer; each method ends
 * its Inflater or Deflater in finally to free native memory.
 */
package app.util;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class ZipUtils {

	public static byte[] inflate(byte data[]) {
		Inflater decompresser = new Inflater();
		decompresser.setInput(data);

		// The input length is only an initial capacity; the stream grows as needed. On truncated
		// input or a dictionary-preset stream the loop stops and returns what was inflated so far,
		// and on a format error the partial output is returned after logging.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(data.length);

		byte[] buf = new byte[1024];
		try {
			while (!decompresser.finished()) { // 解压缩直到解压完成
				int j = decompresser.inflate(buf);
				// 输入不完整时无法继续解压
				if (j == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
					break;
				}
				baos.write(buf, 0, j);
			}

			baos.close();
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			decompresser.end();
		}

		return baos.toByteArray();
	}

	public static byte[] deflate(byte data[]) {
		Deflater deflater = new Deflater();
		deflater.setLevel(Deflater.BEST_COMPRESSION);
		deflater.setInput(data);
		// Calling finish() first is what lets finished() become true once all output has been
		// flushed; without it the loop would not end.
		deflater.finish();

		ByteArrayOutputStream baos = new ByteArrayOutputStream(data.length);
		byte[] buf = new byte[1024];
		try {
			while (!deflater.finished()) {
				int i = deflater.deflate(buf);
				baos.write(buf, 0, i);
			}
			baos.close();
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			deflater.end();
		}

		return baos.toByteArray();
	}
}
