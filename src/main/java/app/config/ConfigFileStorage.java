/*
 * Stores config files on disk and reads them back. storeConfigFile replaces the final file with
 * the finished download. getConfigFileData reads a 24-byte header (a 4-byte version, 4-byte flags
 * and a 16-byte checksum), then a body that it decrypts with EncryptTool's default key. Both
 * methods hold the class lock, so the copy in storeConfigFile and a read of the same file do not
 * overlap.
 */
package app.config;

import app.AppContext;

import app.config2.ConfigMeta;
import app.config2.ConfigResult;

import app.util.Md5Utils;

import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.FileUtils;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.sync.protocol.MessageStruct;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Config files live under the app files dir in "belnonor/config_file/". The final copy is "<id>.dat"
 * and the download target is "<id>_temp.dat".
 */
public class ConfigFileStorage {
	private static final String TAG = "c";
	// 配置项目录目录
	private static final String storageDir = AppContext.context.getFilesDir().getAbsolutePath() + File.separator + "belnonor/config_file/";

	private ConfigFileStorage() {
	
	}

	public static void ensureStorageDir() {
		synchronized(ConfigFileStorage.class) {
			File dir = new File(storageDir);
			// mkdirs also creates any missing parent directories.
			if (!dir.exists() || !dir.isDirectory()) {
				dir.mkdirs();
			}
		}
	}

	public static String getStorageDir() {
        return storageDir;
    }

	/**
	 * 保存配置文件
	 */
	static void storeConfigFile(MessageStruct inputConfigFile) {
		synchronized(ConfigFileStorage.class) {
			FileLog.logInfo(TAG, "storage() fileId = " + inputConfigFile.version);

			String path = getConfigFilePath(inputConfigFile.version);
			String tempPath = getTempConfigFilePath(inputConfigFile.version);
			FileLog.logInfo(TAG, "path = " + path);
			FileLog.logInfo(TAG, "tempPath = " + tempPath);
			// Deletes the old final file, copies the temp file to the final path, then removes the
			// temp file. For id 7, this moves 7_temp.dat to 7.dat inside storageDir.
			FileUtils.deleteFile(path);
			FileUtils.copyFile(tempPath, path);
			FileUtils.deleteFile(tempPath);
			FileLog.logInfo(TAG, "storage over : fileId " + inputConfigFile.version);
		}
	}

	/**
	 * 获取配置文件的文件数据
	 */
	public static ConfigResult getConfigFileData(int configfileId) {
		FileLog.logInfo(TAG, "getConfigFileData : " + Integer.toString(configfileId));
        synchronized (ConfigFileStorage.class) {
            FileLog.logInfo(TAG, "getConfigFileData : start " + Integer.toString(configfileId));
            ConfigResult result = null;
            String configFilePath = getConfigFilePath(configfileId);
            // Returns null when the file is missing or is not a regular file, and also when it
            // cannot be read or decrypted.
            if (!isFileExist(configFilePath)) {
                return result;
            }

            File configFileFile = new File(configFilePath);
            result = readConfigFile2(configFileFile);
            if (result == null) {
                return null;
            }
            FileLog.logInfo(TAG, "getConfigFileData : end " + Integer.toString(configfileId));
            return result;
        }
    }

	/**
	 * 读取配置文件
	 */
	private static ConfigResult readConfigFile2(File configFile) {
		ConfigMeta configFileHeader = new ConfigMeta();
		// The returned stream is already past the 24 header bytes; this method owns it and closes
		// it in finally.
		FileInputStream inputStream = parseConfigFileHeader2(configFile, configFileHeader);
		if (inputStream == null) {
			return null;
		}
		ConfigResult result = new ConfigResult();
		result.meta = configFileHeader;

        final byte buff[] = new byte[1024];
        int num = 0;
        int conLen = 1024;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            // Reads the body in chunks of up to 1024 bytes until end of stream, so a 2500-byte
            // body arrives as 1024, 1024 and 452.
            while ((num = inputStream.read(buff, 0, conLen)) != -1) {
                output.write(buff, 0, num);
            }

            final byte[] data = output.toByteArray();
            if (data != null) {
                byte[] md5CheckSum =  Md5Utils.md5Digest(data);
                FileLog.logInfo(TAG, "md5CheckSum = " + Md5Utils.toHex(md5CheckSum));
                // The MD5 of the body as stored, taken before decryption, replaces the checksum
                // that was read from the header into meta.content.
                result.meta.content = md5CheckSum;
            }

            // Decryption runs after the checksum is taken, so result.data holds the decrypted
            // bytes while meta.content describes the stored bytes.
            byte[] dataDecoded = decodeData(data);
            if (dataDecoded == null) {
                return null;
            }
            result.data = dataDecoded;
        } catch (IOException e1) {
            e1.printStackTrace();
			FileLog.logError(TAG, "e1 = " + e1.getMessage());
			return null;
        } catch (Exception e2) {
            e2.printStackTrace();
			FileLog.logError(TAG, "e2 = " + e2.getMessage());
			return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
		return result;
	}

	/**
	 * Fills configFileHeader from the first 24 bytes and returns the open stream for the caller to
	 * read the body and close. On a missing file or any exception it returns null, closing the
	 * stream first if it had been opened.
	 */
	private static FileInputStream parseConfigFileHeader2(File configFile, ConfigMeta configFileHeader) {
		FileLog.logInfo(TAG, "parseConfigFileHeader()");
		if (configFile == null || !configFile.exists() || !configFile.isFile()) {
			return null;
		}
		FileLog.logInfo(TAG, "configFile.length = " + configFile.length());
		byte[] version = new byte[4];
		byte[] timeStamp = new byte[4];
		byte[] checkSum = new byte[16];
		FileInputStream inputStream = null;
		try {
			if (configFileHeader == null) {
				configFileHeader = new ConfigMeta();
			}
			inputStream = new FileInputStream(configFile);
			FileLog.logInfo(TAG, "start to analysis file header");
			inputStream.read(version, 0, 4);
			// 读取版本号
			configFileHeader.version = StringUtil.bytesToInt(version);
			FileLog.logInfo(TAG, "header.version = " + configFileHeader.version);

			inputStream.read(timeStamp, 0, 4);
			// 读取时间戳
			configFileHeader.flags = StringUtil.bytesToInt(timeStamp);
			FileLog.logInfo(TAG, "header.timestamp = " + configFileHeader.flags);

			inputStream.read(checkSum, 0, 16);
			// 读取校验和

			configFileHeader.content = checkSum;
			String sum = Md5Utils.toHex(configFileHeader.content);
			FileLog.logInfo(TAG, "header.check sum hex = " + sum);
		} catch (Exception e) {
			e.printStackTrace();
			FileLog.logError(TAG, "readConfigFile():" + e.toString());
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			return null;
		}
		return inputStream;
	}

	private static byte[] decodeData(byte[] data) {
		if (data == null) {
			return null;
		}
		return EncryptTool.decryptBytesWithDefaultKey(data);
	}

	public static String getConfigFilePath(int configFileId) {
        return storageDir + configFileId + ".dat";
    }

	public static String getTempConfigFilePath(int configFileId) {
        return storageDir + configFileId + "_temp.dat";
    }

	/**
	 * Returns only the file name, without storageDir, so id 7 gives 7_temp.dat.
	 */
	public static String getTempFileName(int configFileId) {
        return String.valueOf(configFileId) + "_temp.dat";
    }

	private static boolean isFileExist(String filePath) {
		if (filePath == null) {
			return false;
		} else {
			File file = new File(filePath);
			// A directory with the same name counts as absent.
			return file.exists() && file.isFile();
		}
	}

}
