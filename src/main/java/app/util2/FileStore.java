/*
 * Checks external storage, finds or creates the app's directory there, and saves and loads single
 * named objects as files. saveObject encodes the object under a name with UniAttribute in UTF-8
 * and encrypts it with TccCryptor. loadObject reads the whole file, decrypts and decodes it, and
 * looks the value up by the same name.
 */
package app.util2;

import android.content.Context;
import android.os.Environment;

import com.tencent.tcc.TccCryptor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import com.qq.jce.wup.UniAttribute;

/**
 * 文件读写。
 */
public final class FileStore {
	/**
	 * 验证应用外存是否装载，并且可读写。
	 * @return true if and only if the external storage is mounted as read/write.
	 */
	public static boolean isExternalStorageMounted() {
		String state = null;
		try {
			state = Environment.getExternalStorageState();
		} catch (Exception e) {
			// Do nothing.
		}
		// A null state, including one left null by an exception, counts as not mounted.
		if (state == null) {
			return false;
		} else {
			return state.equals(android.os.Environment.MEDIA_MOUNTED);
		}
	}

	/**
	 * 验证指定文件是否存在，如果不存在则试图创建该文件。
	 * @param pathFile
	 * 		指定文件。
	 * @return
	 * 		指定文件存在情况。
	 */
	private static boolean ensureFile(final File pathFile) {
		// An existing file is accepted as is; otherwise missing parent directories are made first,
		// and if creating the file throws, false is returned.
		if (!pathFile.exists()) {
			File parentDir = pathFile.getParentFile();
			if (!parentDir.exists()) {
				parentDir.mkdirs();
			}
			try {
				pathFile.createNewFile();
			} catch (Exception e) {
				LogUtil.logInfo("Catfish", "" + e.getMessage());
				return false;
			}
		}
		return true;
	}

	/**
	 * 获取应用在外存中的目录。
	 */
	public static String getAppDirectory() {
		// Null when external storage isn't mounted read/write; otherwise the absolute path of a
		// "Catfish" folder, created if absent.
		String appDirectory = null;
		if (FileStore.isExternalStorageMounted()) {
			appDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Catfish";
			File testFile = new File(appDirectory);
			if (!testFile.exists()) {
				testFile.mkdirs();
			}
		}
		return appDirectory;
	}

	/**
	 * 保存对象。
	 *
	 * @return 0-表示成功，其他-表示失败。
	 */
	public static int saveObject(final Context context, final Object object, final String name, final String filePath) {
		// Stays -1 for null arguments, a file that can't be created, a null encryption result or
		// any thrown error; becomes 0 only after the bytes are written.
		int result = -1;
		if (object != null && name != null && filePath != null) {
			FileOutputStream out = null;
			try {
				File pathFile = new File(filePath);
				if (!ensureFile(pathFile)) {
					return result;
				}
				// Opening the stream truncates any earlier content, so each save replaces the
				// whole file.
				out = new FileOutputStream(pathFile);
				UniAttribute packet = new UniAttribute();
				packet.setEncodeName("UTF-8");
				packet.put(name, object);
				byte[] datas = packet.encode();
				datas = TccCryptor.encrypt(datas, null);
				if (datas != null) {
					out.write(datas);
					result = 0;
				}
			} catch (Throwable e) {
				LogUtil.logInfo("Catfish", "" + e.getMessage());
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						// Do nothing.
					}
				}
			}
		}
		return result;
	}

	/**
	 * 加载对象。
	 *
	 * @return
	 * 		空-表示失败，非空-表示成功。
	 */
	public static Object loadObject(final Context context, final String name, final Object object, final String filePath) {
		Object result = null;
		if (name != null && filePath != null) {
			FileInputStream in = null;
			ByteArrayOutputStream out = null;
			try {
				in = new FileInputStream(filePath);
				out = new ByteArrayOutputStream();
				byte[] datas;
				// Reads the file in 1024-byte chunks until read returns -1, collecting every byte
				// before decryption.
				byte[] buffer = new byte[1024];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
				datas = out.toByteArray();
				UniAttribute wupObject = new UniAttribute();
				wupObject.setEncodeName("UTF-8");
				wupObject.decode(TccCryptor.decrypt(datas, null));
				// The name must be the one given to saveObject; the object argument is passed on
				// to getByClass, and a missing entry or any failure leaves the result null.
				result = wupObject.getByClass(name, object);
				if (result != null) {
					LogUtil.logInfo("Catfish", result.toString());
				} else {
					LogUtil.logInfo("Catfish", "wupObject is null");
				}
			} catch (Throwable e) {
				LogUtil.logInfo("Catfish",  "" + e.getMessage());
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						// Do nothing.
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						// Do nothing.
					}
				}
			}
		}
		return result;
	}
}
