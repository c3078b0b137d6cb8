/*
 * Wraps a native SMS checker in a lazily created singleton that checks a sender and message
 * through JNI calls. The static block loads the library once, and if that fails the guarded
 * methods skip native work. The constructor initializes the checker with a rule file path from
 * getRulePath. That method copies a bundled asset into place when the configured file is missing
 * or empty. destory finishes the checker and clears the singleton, while reload finishes and
 * reinitializes it in place.
 */
package pelmelix.common.module.bumblebee;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqpim.config.registry.ConfigFileMoveStrategy;
import com.tencent.qqpim.config.registry.ConfigRegistry;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.wscl.wslib.platform.LibraryLoader;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import pelmelix.common.tcc.SmsCheckInput;
import pelmelix.common.tcc.SmsCheckResult;

/**
 * 本地短信检测模块
 * 
 * <p>
 * 输入短信和发送号码，判断短信类型。
 */
public class Bumblebee {
	// 动态库的名称
	private final static String CHECKER_DYNAMIC_NAME = "bumblebee-1.0.0";

	/**
	 * Overwritten by the static block's load result; when false, checkSmsLocal returns -1 and
	 * init, finish and reload skip native calls.
	 */
	private static boolean mLoadSucc = true; // 是否库加载成功，没有加载，不能正常使用
	private static volatile Bumblebee sInstance = null;

	public synchronized native String nativeGetSmsInfo(String sSender, String sSms);

	// 判断短信是否为隐私短信
	public synchronized native int nativeIsPrivateSms(String uiPn, String strSms);

	/**
	 * 实例化一个引用Bumblebee
	 */
	public synchronized static Bumblebee getInstance(Context context) {
		// The method already holds the class lock, so the inner synchronized block adds no further
		// exclusion.
		if (sInstance == null) {
			synchronized (Bumblebee.class) {
				if (sInstance == null)
					sInstance = new Bumblebee(context);
			}
		}
		return sInstance;
	}

	/**
	 * 检测本地短信
	 * 
	 * @return 本地检测的返回值
	 */
	public synchronized int checkSmsLocal(SmsCheckInput input, SmsCheckResult result) {
		if (input == null || result == null)
			throw new IllegalArgumentException("Input can't be null");
		// Without the library, result is left untouched.
		if (!mLoadSucc)
			return -1;
		return nativeCheckSms(input, result);
	}

	/**
	 * 检测本地短信是否是付费短信
	 * 
	 * @param sPhoneNum
	 *            发送短信的号码
	 * @param sSMSContent
	 *            短信内容
	 * @return 非null 是付费短信的检测结果; null 不是付费短信
	 */
	public synchronized SmsCheckResult checkSmsPay(String sPhoneNum, String sSMSContent) {
		SmsCheckInput _sci = new SmsCheckInput();
		_sci.sender = sPhoneNum;
		_sci.sms = sSMSContent;
		_sci.uiCheckType = 1;
		SmsCheckResult _scr = new SmsCheckResult();

		// Only the fields written into _scr decide the outcome, not the returned code.
		this.checkSmsLocal(_sci, _scr);
		// A result is returned only when uiFinalAction is 2 and uiContentType is 102; action 2
		// with type 101 gives null.
		if (_scr.uiFinalAction != 2 || _scr.uiContentType != 102) {
			return null;
		} else {
			return _scr;
		}
	}

	/**
	 * 得到付费短信的收费规则
	 * 
	 * @param smsCheckResult
	 *            检测结果
	 * @return 检测结果中的规则
	 */
	public synchronized String getPayRule(SmsCheckResult smsCheckResult) {
		// Precondition: smsCheckResult is non-null, such as a non-null return from checkSmsPay.
		return smsCheckResult.sRule;
	}

	private Bumblebee(Context context) {
		// A null path from getRulePath is still passed to native init.
		if (mLoadSucc) {
			// 初始化
			int ret = nativeInitSmsChecker(0, getRulePath(context.getApplicationContext()));
			Logger.i("Bumblebee", ("Bumblebee.init()->" + ret));

		}
	}

	/**
	 * 得到规则库的路径
	 */
	private synchronized String getRulePath(Context context) {
		// Returns null when there is no strategy or it yields an empty path.
		ConfigFileMoveStrategy s = ConfigRegistry.getVersion();
		if (s != null) {
			String path = s.getConfigFilePath(context);
			if (!TextUtils.isEmpty(path)) {
				File originalFile = new File(path);
				if (originalFile.exists()) {
					if (originalFile.length() > 0) { // > 0 ok
						Logger.i("Bumblebee", ("originalFile.exists()->" + originalFile.getAbsolutePath()));
						return originalFile.getAbsolutePath();
					} else {
						// delete who is <= 0
						originalFile.delete();
					}
				}

				// copy file
				Logger.i("Bumblebee", "load default poseidon.dat.65k!!");
				InputStream input = null;
				OutputStream output = null;
				try {
					input = context.getResources().getAssets().open("poseidon.dat.65k");
					File parentDir = originalFile.getParentFile();
					if (!parentDir.exists()) {
						parentDir.mkdirs();
					}
					output = new FileOutputStream(originalFile);
					copyFile(input, output);
					output.flush();
				} catch (IOException e) {
					e.printStackTrace();
					// Deleting the partial copy stops a later call from accepting a truncated
					// non-empty file as valid.
					originalFile.delete();
				} finally {
					// Each stream is closed on its own, so a failure closing one still lets the
					// other close.
					if (null != input) {
						try {
							input.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (null != output) {
						try {
							output.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// This path is returned even when the copy threw, so native init may receive a
				// missing file.
				return originalFile.getAbsolutePath();

			}

		}
		return null;
	}

	private synchronized void copyFile(InputStream input, OutputStream output) throws IOException {
		// Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read.
		byte[] buffer = new byte[1024];
		int len;
		while (true) {
			len = input.read(buffer);
			if (len == -1) {
				break; // 读取数据完成
			}
			output.write(buffer, 0, len);
		}
	}

	public synchronized void destory() {
		if (mLoadSucc) {
			nativeFinishSmsChecker();
		}
		// Cleared so the next getInstance constructs and initializes a new checker.
		sInstance = null;
	}

	@Override
	protected synchronized void finalize() throws Throwable {
		if (sInstance == this) {
			this.destory();
		}
		super.finalize();
	}

	public synchronized void reload(Context context) {
		if (mLoadSucc) {
			// The old rules are released before init loads the rule file again; this path uses the
			// caller's context as given, not its application context.
			nativeFinishSmsChecker(); // 关闭
			// 重新载入
			int ret = nativeInitSmsChecker(0, getRulePath(context));
			Logger.i("Bumblebee", ("Bumblebee.reload()->" + ret));
		}
	}

	/**
	 * Check is loaded library
	 */
	public synchronized boolean isLoadedLibrary() {
		return mLoadSucc;
	}

	private synchronized native int nativeInitSmsChecker(int RFU, String sDBPath);

	private synchronized native void nativeFinishSmsChecker();

	/**
	 * 检测短信
	 */
	private synchronized native int nativeCheckSms(SmsCheckInput input, SmsCheckResult result);

	/**
	 * 加载动态库
	 */
	static {
		// Runs once at class load, before any instance exists.
		mLoadSucc = LibraryLoader.loadLibrary(CHECKER_DYNAMIC_NAME, ContextHolder.context);
	}
}
