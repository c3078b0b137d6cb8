/*
 * Turns a caller's request into a compressed and usually encrypted envelope, sends it through an
 * injected network interface and decodes the reply item that matches the request's version.
 * sendRequest posts each request as a what=2 message to RequestHandler, then blocks on a monitor
 * until the handler's callback hands back a result or the timeout passes. Before a business
 * request runs, the handler renews the session token through an RSA-wrapped key exchange (appId
 * 152) once the refresh interval has passed. If no device token is stored, it first reports device
 * facts (appId 1) to get one. Token, keys and timing live in the handler's Cassiopeia object, and
 * the handler reads and updates them on every request.
 */
package com.tencent.turingfd.sdk.qps;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.tencent.turingfd.sdk.ITuringNetworkInterface;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;

public class Centaurus
{
	/**
	 * A Handler runs messages one at a time on its looper's thread, so handshakes, device reports
	 * and requests posted here never overlap each other.
	 */
	public static class RequestHandler extends Handler
	{
		/**
		 * Holds the session token, the default and session keys, the last handshake time and the
		 * refresh interval, all of which doRequest and handshake read or change.
		 */
		public Cassiopeia state;
		public ITuringNetworkInterface network;
		/**
		 * One header object reused for every envelope; doRequest overwrites its token and deviceId
		 * on each call, while clientType stays 62.
		 */
		public QpsBlob requestConfig;
		/**
		 * Written as the envelope type; it advances only after a reply decodes into a QpsRecord,
		 * so a failed send reuses the same number.
		 */
		public int requestSeq;

		public RequestHandler(Looper looper, ITuringNetworkInterface iTuringNetworkInterface)
		{
			super(looper);
			requestSeq = 1;
			requestConfig = new QpsBlob();
			requestConfig.clientType = 62;
			state = new Cassiopeia();
			network = iTuringNetworkInterface;
		}

		/**
		 * Serialises the header unless a raw payload is given, compresses it, prefixes the appId
		 * and encrypts it, then wraps it as the single row of a QpsConfig and sends it. Failures
		 * return codes: -5 with no network, -6 when the network call throws, -7 when the reply is
		 * not a QpsRecord, -8 when no item matches the version, -9 on server status 2. Only status
		 * 0 with subStatus 0 yields decoded data.
		 */
		public final Chamaeleon doRequest(Context context, Cepheus cepheus)
		{
			int appId = cepheus.appId;
			byte[] payload = cepheus.payload;
			if (payload == null) {
				PrileLia2 header = cepheus.header;
				JceOutputStream2 headerStream = new JceOutputStream2(128);
				headerStream.encoding = "UTF-8";
				header.writeTo(headerStream);
				payload = headerStream.toByteArray();
			}
			Cassiopeia cassiopeia = this.state;
			// Without a token the default key is used, otherwise the session key
			String tkn = TextUtils.isEmpty(cassiopeia.token) ? cassiopeia.defaultKey : cassiopeia.sessionKey;
			QpsSubItem qpsSubItem = new QpsSubItem();
			qpsSubItem.mode = 0;
			qpsSubItem.appId = appId;
			// If compression gives null or an empty array, the body is only the appId, written as
			// four big-endian bytes (appId 1 becomes 00 00 00 01).
			byte[] compress = IoUtils.compress(payload);
			byte[] body = null;
			try {
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
				dataOutputStream.writeInt(appId);
				if (!(compress == null || compress.length <= 0)) {
					dataOutputStream.write(compress);
				}
				body = byteArrayOutputStream.toByteArray();
			} catch (Exception e2) {
			}
			// The handshake appId 152 goes out unencrypted and marked with flag bit 2; every other
			// appId is encrypted with the key picked above.
			if (appId == 152) {
				qpsSubItem.flags |= 2;
				qpsSubItem.payload = body;
			} else {
				qpsSubItem.payload = IoUtils.encrypt(body, tkn.getBytes());
			}
			QpsBlob qpsBlob = this.requestConfig;
			// The handshake envelope carries an empty token; every other request carries the
			// current session token, which may itself be empty.
			qpsBlob.token = cepheus.appId == 152 ? "" : this.state.token;
			qpsBlob.deviceId = CanisMajor.loadToken(context);
			int seq = this.requestSeq;
			QpsBlob qpsBlob2 = this.requestConfig;
			QpsConfig qpsConfig = new QpsConfig();
			ArrayList<QpsSubItem> rows = new ArrayList<>();
			rows.add(qpsSubItem);
			qpsConfig.rows = rows;
			qpsConfig.type = seq;
			qpsConfig.header = qpsBlob2;
			JceOutputStream2 jceOutputStream2 = new JceOutputStream2(128);
			jceOutputStream2.encoding = "UTF-8";
			qpsConfig.writeTo(jceOutputStream2);
			byte[] byteArray = jceOutputStream2.toByteArray();
			ITuringNetworkInterface network = this.network;
			Chamaeleon result;
			// A missing interface or a throwing call is turned into a result code, so doRequest
			// itself does not throw for network failures.
			if (network == null) {
				result = Chamaeleon.fromCode(-5);
			} else {
				try {
					ITuringNetworkInterface.Resp onRequest = network.onRequest(cepheus.flags, byteArray, cepheus.appId, cepheus.version);
					Chamaeleon.Builder builder = new Chamaeleon.Builder();
					builder.code = (onRequest.errCode);
					builder.data = (onRequest.data);
					result = new Chamaeleon(builder);
				} catch (Throwable e) {
					result = Chamaeleon.fromCode(-6);
				}
			}
			// A nonzero code from the network layer is passed back unchanged and the sequence
			// number is not advanced.
			if (result.code != 0) {
				return result;
			}
			PrileLia2 decoded = IoUtils.decodeStruct(result.data, new QpsRecord(), false);
			QpsRecord qpsRecord = decoded == null ? null : (QpsRecord) decoded;
			if (qpsRecord == null) {
				return Chamaeleon.fromCode(-7);
			}
			// The post-increment compares the old value; when it was Integer.MAX_VALUE the counter
			// wraps to 1 instead of going negative.
			if (this.requestSeq++ >= Integer.MAX_VALUE) {
				this.requestSeq = 1;
			}
			int version = cepheus.version;
			ArrayList<QpsItem> items = qpsRecord.items;
			QpsItem next = null;
			// The first item whose version equals the request's version is used; a null item list
			// ends in -8.
			if (items != null) {
				Iterator<QpsItem> it = items.iterator();
				while (it.hasNext()) {
					QpsItem item = it.next();
					if (item.version == version) {
						next = item;
						break;
					}
				}
			}
			if (next == null) {
				return Chamaeleon.fromCode(-8);
			}
			int s = next.status;
			// Clearing lastTime and the token makes the next what=2 message run a handshake,
			// because a lastTime of 0 always triggers one.
			if (s == 2) {
				Cassiopeia cassiopeia2 = this.state;
				cassiopeia2.lastTime = 0L;
				cassiopeia2.token = "";
				return Chamaeleon.fromCode(-9);
			}
			if (s == 0 && next.subStatus == 0) {
				Cassiopeia cassiopeia3 = this.state;
				String tkn2 = TextUtils.isEmpty(cassiopeia3.token) ? cassiopeia3.defaultKey : cassiopeia3.sessionKey;
				byte[] data;
				try {
					byte[] itemPayload = next.payload;
					// Flag bit 2 marks a plain payload, mirroring the outgoing handshake;
					// otherwise the key is chosen again with the same token rule.
					if ((next.flags & 2) == 0) {
						itemPayload = IoUtils.decrypt(itemPayload, tkn2.getBytes());
					}
					// The first four bytes hold the app id
					if (itemPayload != null && itemPayload.length >= 4) {
						data = new byte[(itemPayload.length - 4)];
						System.arraycopy(itemPayload, 4, data, 0, itemPayload.length - 4);
					} else {
						data = null;
					}
					// Flag bit 1 marks data that was sent uncompressed.
					if ((next.flags & 1) == 0) {
						data = IoUtils.decompress(data);
					}
				} catch (Throwable th) {
					data = null;
				}
				Chamaeleon.Builder builder3 = new Chamaeleon.Builder();
				builder3.code = 0;
				builder3.data = (data);
				builder3.count = next.status;
				builder3.count = next.subStatus;
				return new Chamaeleon(builder3);
			}
			// Any other status and subStatus pair returns without decrypting the item's payload.
			Chamaeleon.Builder builder2 = new Chamaeleon.Builder();
			builder2.count = s;
			builder2.count = next.subStatus;
			return new Chamaeleon(builder2);
		}

		@Override
		public void handleMessage(Message message)
		{
			// what=1 runs a handshake and, on success, a device report when no device token is
			// stored; what=2 runs a caller's request and answers through its key.
			switch (message.what) {
				case 1: {
					System.currentTimeMillis();
					if (handshake().isSuccess()) {
						Context appContext;
						synchronized (IoUtils.class) {
							appContext = IoUtils.context;
						}
						if (TextUtils.isEmpty(CanisMajor.loadToken(appContext))) {
							reportDeviceInfo(appContext);
						}
					}
					break;
				}
				case 2: {
					Cepheus cepheus = (Cepheus) message.obj;
					Cepheus.Key key = cepheus.key;
					Cassiopeia cassiopeia = this.state;
					long currentTimeMillis = System.currentTimeMillis();
					// Math.abs keeps a backwards clock change from blocking refresh. With a ttl of
					// 600 seconds, the interval is 600000/10 = 60000 ms, so a handshake runs again
					// after one minute.
					boolean z = cassiopeia.lastTime == 0 || Math.abs(currentTimeMillis - cassiopeia.lastTime) >= cassiopeia.interval;
					if (z) {
						Chamaeleon handshake = handshake();
						// A failed handshake aborts the request only if an older token exists;
						// with no token, the request goes on under the default key.
						if (!handshake.isSuccess() && !TextUtils.isEmpty(this.state.token)) {
							key.onResult(handshake);
							return;
						}
					}
					Context appContext;
					synchronized (IoUtils.class) {
						appContext = IoUtils.context;
					}
					Chamaeleon doRequest;
					// With no stored device token, the device report must succeed first; its
					// failure is delivered as the request's result.
					if (TextUtils.isEmpty(CanisMajor.loadToken(appContext))) {
						doRequest = reportDeviceInfo(appContext);
						if (!doRequest.isSuccess()) {
							key.onResult(doRequest);
							return;
						}
					}
					doRequest = doRequest(appContext, cepheus);
					// The request's footer is copied onto the result, so the caller gets back the
					// struct its reply can be decoded into.
					if (cepheus.footer != null) {
						doRequest.meta = cepheus.footer;
					}
					cepheus.key.onResult(doRequest);
					break;
				}
			}
		}

		/**
		 * Makes a 16-character key from a 62-character alphabet and stores it as the session key
		 * before sending. It RSA-encrypts the key with the embedded public key and sends it as
		 * appId 152, command 10152. If encryption throws, the signature is sent as null. A reply
		 * that is not a CanisMinor gives -10.
		 */
		public final Chamaeleon handshake()
		{
			System.currentTimeMillis();
			Cassiopeia cassiopeia = this.state;
			String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
			SecureRandom random = new SecureRandom();
			StringBuilder sb2 = new StringBuilder();
			for (int i = 0; i < 16; i++) {
				// nextInt(62) returns 0 to 61, covering every index of the 62-character alphabet.
				sb2.append(chars.charAt(random.nextInt(62)));
			}
			String sessionKey = sb2.toString();
			cassiopeia.sessionKey = sessionKey;
			byte[] encryptedKey = null;
			if (!TextUtils.isEmpty(sessionKey)) {
				try {
					byte[] decode = Vermillion.decode("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDb49jFnNqMDLdl87UtY5jOMqqdMuvQg65Zuva3Qm1tORQGBuM04u7fqygA64XbOx9e/KPNkDNDmqS8SlsAPL1fV2lqM/phgV0NY62TJqSR+PLngwJd2rhYR8wQ1N0JE+R59a5c08EGsd6axStjHsVu2+evCf/SWU9Y/oQpEtOjGwIDAQAB", 0);
					KeyFactory instance = KeyFactory.getInstance("RSA");
					PublicKey generatePublic = instance.generatePublic(new X509EncodedKeySpec(decode));
					Cipher instance2 = Cipher.getInstance("RSA/ECB/PKCS1Padding");
					// Mode 1 is Cipher.ENCRYPT_MODE, so the public key encrypts the session key
					// with PKCS#1 padding.
					instance2.init(1, generatePublic);
					encryptedKey = instance2.doFinal(sessionKey.getBytes());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Canesatici canesatici = new Canesatici();
			canesatici.signature = encryptedKey;
			Cepheus.Builder builder = new Cepheus.Builder(152, 10152, 0);
			builder.header = canesatici;
			builder.footer = new CanisMinor();
			Cepheus cepheus = new Cepheus(builder);
			Context appContext;
			synchronized (IoUtils.class) {
				appContext = IoUtils.context;
			}
			Chamaeleon doRequest = doRequest(appContext, cepheus);
			if (doRequest.isSuccess()) {
				PrileLia2 decoded = IoUtils.decodeStruct(doRequest.data, cepheus.footer, false);
				if (decoded instanceof CanisMinor) {
					CanisMinor canisMinor = (CanisMinor) decoded;
					Cassiopeia cassiopeia2 = this.state;
					cassiopeia2.lastTime = System.currentTimeMillis();
					// The interval is a tenth of the ttl, turned into milliseconds, and is
					// measured from lastTime set just above.
					cassiopeia2.interval = (canisMinor.ttl * 1000) / 10;
					cassiopeia2.token = canisMinor.token;
				} else {
					doRequest = Chamaeleon.fromCode(-10);
				}
			}
			return doRequest;
		}

		/**
		 * Fills a DeviceInfoBuilder from display, build, CPU, storage, kernel and ROM facts, then
		 * sends it as appId 1, command 10001. On success, the returned token goes into
		 * CanisMajor.token and shared preferences; a reply that is not a TokenResult gives -11.
		 * Each probe that fails falls back to -1, 0 or an empty string, so one failing probe does
		 * not stop the report.
		 */
		public final Chamaeleon reportDeviceInfo(Context context)
		{
			System.currentTimeMillis();
			String str = CanisMajor.suffix;

			int width, height, m, n;
			try {
				WindowManager windowManager = (WindowManager) context.getSystemService("window");
				DisplayMetrics displayMetrics = new DisplayMetrics();
				windowManager.getDefaultDisplay().getMetrics(displayMetrics);
				width = displayMetrics.widthPixels;
			} catch (Throwable th) {
				width = -1;
			}
			try {
				WindowManager windowManager2 = (WindowManager) context.getSystemService("window");
				DisplayMetrics displayMetrics2 = new DisplayMetrics();
				windowManager2.getDefaultDisplay().getMetrics(displayMetrics2);
				height = displayMetrics2.heightPixels;
			} catch (Throwable th2) {
				height = -1;
			}
			// m takes the shorter side and n the longer, so screenSize reads the same in either
			// orientation: 1080 by 2340 becomes "2340*1080". A failed probe puts -1 into the
			// string.
			if (width >= height) {
				m = height;
				n = width;
			} else {
				m = width;
				n = height;
			}

			DeviceInfoBuilder deviceInfoBuilder = new DeviceInfoBuilder();
			deviceInfoBuilder.guid = "";
			deviceInfoBuilder.imsi = "0";
			deviceInfoBuilder.androidId = "0";
			deviceInfoBuilder.productId = 92;
			deviceInfoBuilder.productKey = "YOUR_PRODUCT_KEY";
			deviceInfoBuilder.clientType = 62;
			deviceInfoBuilder.sdkVersion = "" + SdkInfo.version;
			deviceInfoBuilder.platform = 2;
			deviceInfoBuilder.buildNumber = 201;
			deviceInfoBuilder.isRooted = false;
			try {
				deviceInfoBuilder.packageName = context.getPackageName();
			} catch (Throwable th6) {
			}
			deviceInfoBuilder.model = Build.MODEL == null ? "" : Build.MODEL;
			deviceInfoBuilder.sdkInt = Build.VERSION.SDK_INT;
			deviceInfoBuilder.languageId = 2052;
			deviceInfoBuilder.netType = 1;
			Crux.tryDecode("ro.product.cpu.abi2");
			deviceInfoBuilder.cpuAbi2 = "";

			// The maximum CPU frequency is read once and cached in Crux
			long maxFreq = Crux.maxCpuFreq;
			// -1 marks a frequency not read yet; any other value is reused without touching the
			// file.
			if (maxFreq == -1L) {
				boolean cacheResult = true;
				InputStreamReader inputReader = null;
				BufferedReader freqReader = null;
				try {
					inputReader = new InputStreamReader(new FileInputStream("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"), "UTF-8");
					freqReader = new BufferedReader(inputReader);
					String line = freqReader.readLine();
					if (line != null) {
						String trimmed = line.trim();
						// A blank line gives 0, and so does a parse error caught below; both are
						// cached.
						maxFreq = trimmed.length() > 0 ? Long.parseLong(trimmed) : 0L;
					} else {
						// An empty file is not cached
						maxFreq = 0L;
						cacheResult = false;
					}
				} catch (Throwable th) {
					maxFreq = 0L;
				} finally {
					try {
						if (inputReader != null) {
							inputReader.close();
						}
						if (freqReader != null) {
							freqReader.close();
						}
					} catch (IOException e) {
						Walnut.logError("EnvUtil", e.getMessage(), e);
					}
				}
				// Caching is skipped only when the file had no line at all, so the next report
				// reads it again.
				if (cacheResult) {
					Crux.maxCpuFreq = maxFreq;
				}
			}
			deviceInfoBuilder.cpuMaxFreq = "" + maxFreq;

			Integer cpuCount = Crux.cpuCount;
			// The count of entries the ComaBerenices filter accepts under /sys/devices/system/cpu
			// is cached once found; if listing fails, 1 is reported.
			if (cpuCount == null) {
				try {
					File[] files = new File("/sys/devices/system/cpu/").listFiles(new ComaBerenices());
					if (files != null) {
						Crux.cpuCount = files.length;
						cpuCount = Crux.cpuCount;
					}
				} catch (Throwable th) {
				}
			}
			deviceInfoBuilder.cpuCount = cpuCount == null ? 1 : cpuCount;
			deviceInfoBuilder.screenSize = n + "*" + m;
			// totalStorage is the system partition size plus the data partition size, in bytes. If
			// the data stat fails, only the system size counts; if the system stat fails, the
			// total stays 0.
			long j = 0;
			try {
				File rootDirectory = Environment.getRootDirectory();
				File systemDirectory = !rootDirectory.exists() ? new File("/system") : rootDirectory;
				StatFs statFs = new StatFs(systemDirectory.getPath());
				long systemSize = ((long) statFs.getBlockSize()) * ((long) statFs.getBlockCount());
				try {
					File dataDirectory = Environment.getDataDirectory();
					File dataDir = !dataDirectory.exists() ? new File("/data") : dataDirectory;
					StatFs statFs2 = new StatFs(dataDir.getPath());
					j = ((long) statFs2.getBlockSize()) * ((long) statFs2.getBlockCount());
				} catch (Throwable th10) {
				}
				j += systemSize;
			} catch (Throwable th9) {
			}
			deviceInfoBuilder.totalStorage = j;
			deviceInfoBuilder.brand = Build.BRAND == null ? "" : Build.BRAND;
			deviceInfoBuilder.buildIncremental = Build.VERSION.INCREMENTAL == null ? "" : Build.VERSION.INCREMENTAL;
			deviceInfoBuilder.osRelease = Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
			deviceInfoBuilder.appVersion = "1.0.0";
			deviceInfoBuilder.appVersionCode = 1;
			deviceInfoBuilder.appChannel = "";
			deviceInfoBuilder.manufacturer = Build.MANUFACTURER == null ? "UNKNOWN" : Build.MANUFACTURER;
			deviceInfoBuilder.runtimeFlags = 0;
			deviceInfoBuilder.securityFlags = 0;
			deviceInfoBuilder.device = Build.DEVICE == null ? "" : Build.DEVICE;
			deviceInfoBuilder.board = Build.BOARD == null ? "" : Build.BOARD;
			Crux.tryDecode("ro.build.product");
			deviceInfoBuilder.buildProduct = "";
			Crux.tryDecode("ro.build.fingerprint");
			deviceInfoBuilder.fingerprint = "";
			Crux.tryDecode("ro.product.locale.language");
			deviceInfoBuilder.localeLanguage = "";
			Crux.tryDecode("ro.product.locale.region");
			deviceInfoBuilder.localeRegion = "";
			String radioVersion;
			try {
				// getRadioVersion is called by reflection; any failure, or a null return, gives an
				// empty string.
				radioVersion = (String) Class.forName("android.os.Build").getMethod("getRadioVersion").invoke(null);
			} catch (Throwable th) {
				Walnut.log((Object) th);
				radioVersion = "";
			}
			deviceInfoBuilder.radioVersion = radioVersion == null ? "" : radioVersion;
			Crux.tryDecode("ro.board.platform");
			deviceInfoBuilder.boardPlatform = "";
			Crux.tryDecode("ro.mediatek.platform");
			deviceInfoBuilder.mediatekPlatform = "";
			Crux.tryDecode("ro.sf.lcd_density");
			deviceInfoBuilder.lcdDensity = "";
			Crux.tryDecode("ro.product.name");
			deviceInfoBuilder.productName = "";
			Crux.tryDecode("ro.build.version.release");
			deviceInfoBuilder.versionRelease = "";
			String str2 = "";
			InputStream fileInputStream = null;
			// The lines of /proc/version are joined with no separator; if it can't be opened, the
			// kernel version is an empty string.
			try {
				fileInputStream = new FileInputStream("/proc/version");
			} catch (Throwable th) {
				Walnut.log((Object) th);
			}
			if (fileInputStream != null) {
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream), 8192);
				StringBuilder sb = new StringBuilder("");
				try {
					String readLine;
					while ((readLine = bufferedReader.readLine()) != null) {
						sb.append(readLine);
					}
				} catch (Throwable th20) {
					Walnut.log((Object) th20);
				} finally {
					try {
						bufferedReader.close();
					} catch (Throwable th21) {
						Walnut.log((Object) th21);
					}
					try {
						fileInputStream.close();
					} catch (Throwable th22) {
						Walnut.log((Object) th22);
					}
				}
				str2 = sb.toString();
			}
			deviceInfoBuilder.kernelVersion = str2 == null ? "" : str2;
			deviceInfoBuilder.isEmulator = false;
			deviceInfoBuilder.emulatorType = 0;

			// Vendor specific ROM properties are queried by manufacturer
			String romVersion = null;
			try {
				String manufacturer = Build.MANUFACTURER;
				if (!TextUtils.isEmpty(manufacturer)) {
					// Lowercasing with Locale.ENGLISH keeps the manufacturer match from shifting
					// under locales with other casing rules; the first matching name wins.
					String lower = manufacturer.toLowerCase(Locale.ENGLISH);
					if (lower.contains("huawei")) {
						Watermelon.getProperty("ro.build.version.emui");
						romVersion = "";
					} else if (lower.contains("xiaomi")) {
						Watermelon.getProperty("ro.miui.ui.version.name");
						romVersion = "";
					} else if (lower.contains("gionee")) {
						Watermelon.getProperty("ro.gn.extvernumber");
						Watermelon.getProperty("ro.build.display.id");
						romVersion = "";
					} else if (lower.contains("vivo")) {
						Watermelon.getProperty("ro.vivo.os.name");
						Watermelon.getProperty("ro.vivo.os.version");
						Watermelon.getProperty("ro.vivo.os.build.display.id");
						romVersion = "";
					} else if (lower.contains("meizu")) {
						Watermelon.getProperty("ro.build.display.id");
						romVersion = "";
					} else if (lower.contains("lenovo")) {
						Watermelon.getProperty("ro.lenovo.lvp.version");
						Watermelon.getProperty("ro.build.version.incremental");
						romVersion = "";
					} else if (lower.contains("letv")) {
						Watermelon.getProperty("ro.letv.eui");
						romVersion = "";
					}
				}
			} catch (Exception e) {
				Walnut.log((Object) e);
			}
			deviceInfoBuilder.romVersion = romVersion == null ? "" : romVersion;
			// Cygnus.loadIMEI is called with true and then with false, and a null from either
			// becomes an empty string.
			String primary = Cygnus.loadIMEI(true);
			deviceInfoBuilder.primaryImei = primary == null ? "" : primary;
			String secondary = Cygnus.loadIMEI(false);
			deviceInfoBuilder.secondaryImei = secondary == null ? "" : secondary;
			Cepheus.Builder builder = new Cepheus.Builder(1, 10001, 0);
			builder.header = deviceInfoBuilder;
			builder.footer = new TokenResult();
			Cepheus cepheus = new Cepheus(builder);
			Context appContext;
			synchronized (IoUtils.class) {
				appContext = IoUtils.context;
			}
			Chamaeleon doRequest = doRequest(appContext, cepheus);
			if (doRequest.isSuccess()) {
				PrileLia2 decoded = IoUtils.decodeStruct(doRequest.data, cepheus.footer, false);
				if (decoded instanceof TokenResult) {
					TokenResult tokenResult = (TokenResult) decoded;
					String str3 = tokenResult.token;
					try {
						// The token is set in memory, then written under key "g" in preferences
						// named prefix plus suffix; commit writes at once, and a failure here is
						// ignored.
						CanisMajor.token = str3;
						context.getSharedPreferences(CanisMajor.prefix + CanisMajor.suffix, 0).edit().putString("g", str3).commit();
					} catch (Throwable th27) {
					}
				} else {
					doRequest = Chamaeleon.fromCode(-11);
				}
			}
			return doRequest;
		}
	}
	/**
	 * sendRequest throws a RuntimeException while this is false.
	 */
	public final AtomicBoolean initialized = new AtomicBoolean(false);
	/**
	 * Target of the what=2 messages that sendRequest posts; sendRequest reads it without a null
	 * check.
	 */
	public RequestHandler handler;
	/**
	 * Holder whose create method builds a new Centaurus; getInstance goes through it.
	 */
	public static final GlobalCounter<Centaurus> instanceHolder;

	static {
		instanceHolder = new GlobalCounter<Centaurus>()
		{
			@Override
			public Centaurus create() {
				return new Centaurus();
			}
		};
	}

	public static Centaurus getInstance()
	{
		return instanceHolder.get();
	}

	/**
	 * Synchronized, so only one caller waits at a time on this instance. The wait lasts up to j
	 * milliseconds, and a j of 0 waits with no limit. If the callback runs before the wait starts,
	 * the stored result is returned without waiting.
	 */
	public final synchronized Chamaeleon sendRequest(int i, int i2, int i3, PrileLia2 header, PrileLia2 footer, byte[] payload, long j)
	{
		if (!this.initialized.get()) {
			throw new RuntimeException("Must call after initialized");
		}
		final Object obj = new Object();
		final AtomicReference<Chamaeleon> atomicReference = new AtomicReference<>();
		final AtomicBoolean atomicBoolean = new AtomicBoolean(false);
		final AtomicBoolean delivered = new AtomicBoolean(false);
		Chamaeleon.Builder builder = new Chamaeleon.Builder();
		// Code -4 stays as the answer if the wait ends before the callback stores a result.
		builder.code = (-4);
		atomicReference.set(new Chamaeleon(builder));
		Cepheus.Key callback = new Cepheus.Key()
		{
			public void onResult(Chamaeleon chamaeleon)
			{
				// Results arriving after the timeout are ignored
				if (!atomicBoolean.get()) {
					atomicReference.set(chamaeleon);
					// delivered is set under the same lock the caller holds while checking it, so
					// the notify can't slip between that check and the wait.
					synchronized (obj) {
						delivered.set(true);
						obj.notify();
					}
				}
			}
		};
		RequestHandler requestHandler = this.handler;
		Cepheus.Builder builder2 = new Cepheus.Builder(i, i2, i3);
		builder2.payload = payload;
		builder2.footer = (footer);
		builder2.header = (header);
		builder2.key = (callback);
		// what=2 sends the request to handleMessage's request branch on the handler's looper
		// thread.
		Message.obtain(requestHandler, 2, new Cepheus(builder2)).sendToTarget();
		synchronized (obj) {
			try {
				if (!delivered.get()) {
					obj.wait(j);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// Marking the wait as over makes any later callback skip storing its result.
		atomicBoolean.set(true);
		return atomicReference.get();
	}
}
