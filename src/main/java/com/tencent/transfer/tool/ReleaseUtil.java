/*
 * Holds fixed release flags and identifiers, plus a channel string loaded once, when the class is
 * first used, from the encrypted asset config.properties. The static block reads the asset,
 * decrypts it with EncryptTool using CryptoUtil's key, parses the result as Properties and keeps
 * the "channel" entry; any failure leaves "00000".
 */
package com.tencent.transfer.tool;

import android.content.res.AssetManager;

import bratetec.AppContextHolder;
import com.tencent.wscl.common.util.CryptoUtil;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.common.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ReleaseUtil {

	private static final String CHANNEL = "channel";

	public static final boolean IS_SOFT_USE_INFO_UPLOAD_OPEN = true;

	 public static final boolean IS_USE_RELEASE_SERVER_CLOUD_CMD = true;


	/**
	 * Declared above the static block because static initializers run in source order: this
	 * default is set first, so it does not overwrite the value loaded later.
	 */
	private static String mChannel = "00000";

	private static final String TAG = "ReleaseUtil";

	static{
		loadPropertyFromConfig();
	}

    /**
     * get lc
     */
    public static String getLc(){
    	return "5D5B1E03FCA6889C";
    }


	/**
	 * The channel read from config.properties, "00000" when it could not be read.
	 */
	public static String getChannel() {
		return mChannel;
	}

	public static long getChannelId() {
		// Parses the channel as a decimal number. The default "00000" gives 0, and a channel with
		// non-digit characters throws NumberFormatException.
		return Long.valueOf(mChannel);
	}

	/**
	 * 返回当前的产品type号
	 */
	public static int getProductType(){
	    return 0x1F;
	}

	public static boolean IS_USE_RELEASE_SERVER_SOFT_INFO_UPLOAD = true;//是否使用正式服务器上传信息

	public static boolean IS_USE_RELEASE_SERVER_CHANNEL_REPORT = true;//是否使用正式服务器上报channel

	/**
	 * 推荐的应用信息，是否使用发布服务器上的应用信息
	 */
	public static boolean IS_GET_RECOMMEND_SOFT_RELEASE = true;

	public static boolean WSYNC_URL_RELEASE = true;

	public static boolean IS_PRINT_PACKAGE = false;
	/**
	 * 是否显示测试相关的文字
	 */
	public static boolean IS_SHOW_TEST_WORD = true;

	/**
	 * 从加密的config文件中读取属性配置到内存<br/>
	 */
	private static void loadPropertyFromConfig() {
		// AppContextHolder.context must already be set when this class is first touched, because
		// this runs from the static initializer.
		AssetManager mAssetManager = AppContextHolder.context.getAssets();
		if (mAssetManager == null) {
			LogUtil.e(TAG, "ConfigManager():mAssetManager == null");
		} else {
			InputStream propIS = null;
			try {
				propIS = mAssetManager.open("config.properties");
				byte[] temp = new byte[1024];
				// Takes only what one read call returns, at most 1024 bytes. An empty asset
				// returns -1, so the array allocation below throws and the catch falls back to
				// "00000".
				int size = propIS.read(temp);
				// Copying exactly size bytes keeps the unused tail of the 1024-byte buffer out of
				// the decryption input.
				byte[] changeSize = new byte[size];
				for (int i = 0; i < size; i++) {
					changeSize[i] = temp[i];
				}
				byte[] decT = EncryptTool.decryptBytes(changeSize, CryptoUtil.getKey());

				Properties p = new Properties();
				p.load(new ByteArrayInputStream(decT));

				mChannel = p.getProperty(CHANNEL);
				LogUtil.i(TAG, "Channel=" + mChannel);
			} catch (Throwable e) {
				// 如果加载配置文件失败请使用如下默认值
				mChannel = "00000";
				e.printStackTrace();
			} finally {
				if (propIS != null) {
					try {
						propIS.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}
	}
}
