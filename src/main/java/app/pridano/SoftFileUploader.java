/*
 * Uploads an app's APK to a server in packets and lets an interrupted upload resume.
 * uploadApkFiles2 first asks the server, through an encrypted request sent to the base URL, for
 * the packet list with each packet's offset and size. doUploadFile2 then reads each packet from
 * the APK, wraps it with a header and a digest, and posts it to the upload URL with up to three
 * tries. Per-package progress is kept in uploadedSizes between calls, so a later call for the same
 * package starts at the packet that stopped. Each HTTP call borrows a connection from
 * RequestLimiter and returns it in a finally block.
 */
package app.pridano;

import BELNONOR.RecoverItemData;
import BELNONOR.UploadFileInfoReq;
import BELNONOR.UploadFileInfoResp;
import BELNONOR.UploadPacketInfoReq;
import BELNONOR.UploadPacketInfoResp;

import account.AccountApiProvider;

import app.device.ConfigFacade;
import app.util.Md5Utils;
import app.util.WupUtils;

import com.qq.jce.wup.UniAttribute;
import com.qq.jce.wup.UniPacket;
import com.qq.jce.wup.UniAttribute;

import com.tencent.belnonor.sdk.net.http.RequestLimiter;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;
import app.recommend.fetch.SharkNetworkManager;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 上传一批文件
 *
 */
public class SoftFileUploader {

	/**
	 * Called without a null check after each accepted packet; a null listener makes that call
	 * throw, and doUploadFile2 turns the exception into 8194.
	 */
	private PridaNoProgressListener listener = null;

    public SoftFileUploader(PridaNoProgressListener listener) {
        this.listener = listener;
    }

	/**
	 * Keyed by package name; holds the packet list and the index reached, so a stopped upload can
	 * resume. The entry is dropped once a run ends with 8193.
	 */
	private final Map<String, RecoverQueryResult> uploadedSizes = new HashMap<String, RecoverQueryResult>();

    public int uploadApkFiles2(int index, LocalAppInfo appInfo, AtomicLong uploadedApkTotalSize) {
        try {
            // A cached entry with packets is reused as it is, keeping its total; otherwise the
            // packet list is fetched anew and counting starts at packet 0.
            RecoverQueryResult result = uploadedSizes.get(appInfo.getPackageName());
            if (result == null ||
                    result.items == null || result.items.size() == 0) {
                //生成上传需要的数据项
                ArrayList<RecoverItemData> items = getUploadPackets(appInfo);
                result = new RecoverQueryResult();
                result.total = 0;
                result.items = items;
            }
            // A null or empty packet list from the server skips the upload and falls through to
            // 8194.
            if (result.items != null && result.items.size() != 0) {
                result = doUploadFile2(index, appInfo, result, uploadedApkTotalSize);
                // Any code other than 8193 keeps the entry so the next call resumes at
                // result.total. Example: packets 0 to 4, packet 2 fails all tries; total stays 2,
                // 8194 is returned, and the next call starts again at packet 2.
                if (result.pageIndex == 8193) {
                    uploadedSizes.remove(appInfo.getPackageName());
                } else {
                    uploadedSizes.put(appInfo.getPackageName(), result);
                }
                return result.pageIndex;
            } else {
                FileLog.logError("SoftFileOperator", "pkgPosSize is empty array");
            }
        } catch (Exception e) {
            FileLog.logError("SoftFileOperator", "uploadApkFiles(), " + e.toString());
        }
        // Reached on an empty packet list or any exception; the cache is left as it was.
        return 8194;
    }

    private ArrayList<RecoverItemData> getUploadPackets(LocalAppInfo item) {
        byte[] buffer = buildUploadRequest(item);
        byte[] respData = sendHttpData2(buffer, ConfigFacade.getBaseUrl(), "uploadFileReq");
        return parseUploadResponse(respData);
    }

    /**
     * Returns null when there is no data, the packet cannot be decoded, or the response key is
     * missing or unreadable; the caller treats null like an empty list.
     */
    private ArrayList<RecoverItemData> parseUploadResponse(byte[] data) {
        if (data == null) {
            return null;
        }
        UniPacket reqAtt = WupUtils.decodePacket(data);
        if (reqAtt == null) {
            return null;
        }
        UploadFileInfoResp resp = null;
        try {
            resp = reqAtt.getByClass("upload_file_info_resp", new UploadFileInfoResp());
        } catch (Exception e) {
            FileLog.logError("SoftFileOperator", "handleUploadResponse(), " + e.toString());
        }
        if (resp == null) {
            return null;
        }
        return resp.items;
    }

    /**
     * -1 stands for no reply or one that cannot be decoded; otherwise the server's result is
     * returned, and the caller counts only 0 as accepted.
     */
    private int parseUploadDataResponse(byte[] data) {
		if (data == null) {
			FileLog.logError("SoftFileOperator", "handleUploadFileData Failed null == respData");
			return -1;
		}

		UniAttribute revAttribute = WupUtils.decodeResponsePacket(data);
		if (revAttribute == null) {
			FileLog.logError("SoftFileOperator", "handleUploadFileData Failed null == revAttribute");
			return -1;
		}

		UploadPacketInfoResp resp = null;
        try {
            resp = (UploadPacketInfoResp) revAttribute.get("key_UploadPacketInfoResp");
        } catch (Exception e) {
            FileLog.logError("SoftFileOperator", "handleUploadFileData(), " + e.toString());
        }
        if (resp == null) {
            FileLog.logError("SoftFileOperator", "handleUploadFileData Failed null == resp");
            return -1;
        }
		return resp.result;
	}

	private RecoverQueryResult doUploadFile2(int index, LocalAppInfo appInfo, RecoverQueryResult result, AtomicLong uploadedApkTotalSize) {
        //获取分包数据
        ArrayList<RecoverItemData> items = result.items;
        // These checks return 8194 before the loop without touching result.total, so the cached
        // position survives for a later call.
        if (appInfo == null || items == null) {
            result.pageIndex = 8194;
            return result;
        }

        String path = appInfo.getApkPath();
        if (path == null || path.length() <= 0) {
            result.pageIndex = 8194;
            return result;
        }
        File file = new File(path);
        if (!file.exists()) {
            result.pageIndex = 8194;
            return result;
        }
        RandomAccessFile fp = null;
        try {

            fp = new RandomAccessFile(file, "r");
        } catch (FileNotFoundException e) {
            FileLog.logError("SoftFileOperator", "doUploadFile(), " + e.toString());
            result.pageIndex = 8194;
            return result;
        }
        FileLog.logInfo("SoftFileOperator", "doUploadFile for softsize = " + appInfo.getSize());
        // The default buffer is 20 KiB and is replaced whenever a packet's size differs: a
        // 4096-byte packet gets a new 4096-byte array, and a following 20480-byte one allocates
        // again.
        byte[] body = new byte[20 * 1024];

        // 8193 is set before the loop and stays only if every remaining packet was sent or the
        // file ended early; each other way out of the loop overwrites it with 8194 or 8196.
        result.pageIndex = 8193;
        int index_1 = 0;
        try {
            for (int i = result.total; i < items.size(); ++i) {
                if (!appInfo.isSystemApp()) {
                    result.pageIndex = 8196;
                    break;
                }
                // Written before the packet is processed, so a packet whose sends all fail leaves
                // total at that packet and the next call retries it.
                result.total = i;
                RecoverItemData item = items.get(i);
                long post = item.offset;
                int pkgsize = item.size;

                FileLog.logInfo("SoftFileOperator", "doUploadFile for index = " + index_1 + " pos=" + post + " pkgsize=" + pkgsize);
                ++index_1;
                // 分包大小不是默认大小时按分包大小重新分配缓冲区
                if (body.length != pkgsize) {
                    body = new byte[pkgsize];
                }

                try {
                    // A fresh RandomAccessFile starts at position 0, so offset 0 needs no seek.
                    if (0 != post)
                        fp.seek(post);

                    int reallyRead = fp.read(body, 0, pkgsize);
                    FileLog.logInfo("SoftFileOperator", "doUploadFile for reallyRead=" + reallyRead);
                    // -1 means the file ended before this offset; the loop stops with 8193 still
                    // set.
                    if (-1 != reallyRead) {
                        byte[] packetBytes = buildUploadPacket(appInfo, post, pkgsize, body);
                        boolean uploadOk = false;
                        // Each of the up to three tries adds the whole packet length to
                        // uploadedApkTotalSize, so the counter measures bytes sent, failed tries
                        // included: a 20600-byte packet that needs two tries adds 41200.
                        for (int retryTime = 0; retryTime < 3; ++retryTime) {
                            byte[] bytes = sendHttpData2(packetBytes, ConfigFacade.getUploadUrl(), "key_UploadPacketInfoReq");
                            if (packetBytes != null) {
                                uploadedApkTotalSize.addAndGet((long) packetBytes.length);
                            }
                            int resp = parseUploadDataResponse(bytes);
                            if (resp == 0) {
                                uploadOk = true;
                                break;
                            } else {
                                FileLog.logError("SoftFileOperator", "upload apk failed, " + "is_success " + resp
                                        + " retry time " + (retryTime + 1));
                            }
                        }

                        if (!uploadOk) {
                            FileLog.logError("SoftFileOperator", "upload apk failed");
                            result.pageIndex = 8194;
                            break;
                        } else {
                            // Progress is offset plus bytes read, over the app size: offset 40960,
                            // 20480 bytes read and size 102400 give 60. A size of 0 would throw
                            // ArithmeticException, which the outer catch turns into 8194.
                            long totalUploaded = post + reallyRead;
                            listener.onProgress(index, appInfo.getPackageName(), (int) (totalUploaded * 100 / appInfo.getSize()));
                            FileLog.logInfo("SoftFileOperator", "UploadFileDataBody totalUploaded=" + totalUploaded + " \n");
                        }
                    } else {
                        break;
                    }
                } catch (IOException e) {
                    FileLog.logError("SoftFileOperator", "doUploadFile(), " + e.toString());
                    // A packet that cannot be read ends the file as failed; total still points at it.
                    result.pageIndex = 8194;
                    break;
                }
            }
        } catch (Exception e) {
            FileLog.logError("SoftFileOperator", "doUploadFile(), " + e.toString());
            result.pageIndex = 8194;
        } finally {
            // The file is closed on every path once it has been opened, including breaks and
            // exceptions.
            if (fp != null) {
                try {
                    fp.close();
                } catch (IOException e) {
                    FileLog.logError("SoftFileOperator", "doUploadFile(), " + e.toString());
                }
            }
        }

        return result;
    }

    private byte[] buildUploadPacket(LocalAppInfo appInfo, long offset, int size, byte[] body) {
        // A null packet makes sendHttpData2 return null and the response parse return -1, so all
        // three tries fail.
        if (appInfo == null || body == null || body.length == 0) {
            return null;
        }

        byte[] hbody = Md5Utils.md5Digest(body);
        byte[] head = buildUploadPacketInfo(appInfo, offset, size, hbody.length);
        if (head == null) {
            return null;
        }
        // Layout is a 4-byte header length, the header, the body, then the body's digest; with a
        // 100-byte header, a 20480-byte body and a 16-byte digest the buffer is 20600 bytes.
        byte[] uploadBuffer = new byte[4 + head.length + body.length + hbody.length];
        byte[] head_len = StringUtil.intToBytes(head.length);
        System.arraycopy(head_len, 0, uploadBuffer, 0, 4);
        System.arraycopy(head, 0, uploadBuffer, 4, head.length);
        System.arraycopy(body, 0, uploadBuffer, 4 + head.length, body.length);
        System.arraycopy(hbody, 0, uploadBuffer, 4 + head.length + body.length, hbody.length);

        return uploadBuffer;
    }

    private byte[] buildUploadPacketInfo(LocalAppInfo appInfo, long offset, int size, int hashlen) {
        UploadPacketInfoReq req = new UploadPacketInfoReq();
        req.title = appInfo.getTitle();

        //分包post
        req.offset = offset;
        req.size = size;
        //hash的类型
        req.digestType = "MD5";
        //hash的长度，因为传输的时候是在 head head_len body hbody 整个字段中传输，所以我们加入hash长度
        req.digestLength = hashlen;

        req.flag = 0;
        req.account = AccountApiProvider.getAccount().getAccount();
        req.guid = SharkNetworkManager.getInstance().getGuidLegacy();
        //构建packet数据
        UniAttribute packetWriter = new UniAttribute();
        // Encoded under key_UploadPacketInfoReq, the same key parseUploadDataResponse reads the
        // reply under.
        packetWriter.useVersion3();
        packetWriter.setEncodeName("UTF-8");
        packetWriter.put("key_UploadPacketInfoReq", req);
        return packetWriter.encode();
    }

    private byte[] buildUploadRequest(LocalAppInfo appInfo) {
        if (appInfo == null) {
            return null;
        }
        UploadFileInfoReq infoReq = buildUploadFileInfo(appInfo);
        if (infoReq == null) {
            return null;
        }
        // The file-info request goes as a UniPacket for servant upload and function uploadFileReq,
        // and is encrypted with the default key before sending.
        UniPacket packet = new UniPacket(true);
        ((UniAttribute) packet).setEncodeName("UTF-8");
        packet.setRequestId(1);
        packet.setServantName("upload");
        packet.setFuncName("uploadFileReq");
        packet.put("upload_file_info_req", infoReq);
        byte[] reqData = packet.encode();
        return EncryptTool.encryptBytesWithDefaultKey(reqData);
    }

    private UploadFileInfoReq buildUploadFileInfo(LocalAppInfo appInfo) {
        UploadFileInfoReq req = new UploadFileInfoReq();
        req.account = AccountApiProvider.getAccount().getAccount();
        req.type = 2;
        req.guid = SharkNetworkManager.getInstance().getGuidLegacy();
        req.platform = PlatformInfo.getPlatform();
        // Title and package name are sent as empty strings when null, but fileName concatenates
        // the raw name, so a null package name gives null.apk.
        req.title = StringUtil.nullToEmpty(appInfo.getTitle());
        req.packageName = StringUtil.nullToEmpty(appInfo.getPackageName());
        req.size = appInfo.getSize();
        req.networkType = getNetworkType();
        req.fileName = appInfo.getPackageName() + ".apk";
        return req;
    }

	private byte[] sendHttpData2(byte[] sendData, String url, String fuc) {
		if (sendData == null) {
			return null;
		}
		
		NetworkUtil network = null;

		try {
			// Returns null when no connection can be obtained or any step throws; a borrowed
			// connection is closed and released in finally in every case.
			network = getHttpData2(url);
			if (network == null) {
				return null;
			}

			network.setMethod(0);
			network.send(sendData, sendData.length);
			return network.getResponseBody();
		} catch (Exception e) {
			FileLog.logError("SoftFileOperator", "sendHttpData(), " + e.toString());
		} finally {
			if (network != null) {
				network.close();
				RequestLimiter.getInstance().releaseRequest(network);
			}
		}
		return null;
	}

	private int getNetworkType() {
		NetworkType netType = NetworkUtil.getNetworkType();
		// WIFI maps to 0, NET and WAP to 1, anything else to 2.
		int nRet = 2;
		if (NetworkType.WIFI == netType) {
			nRet = 0;
		} else if (NetworkType.NET == netType || NetworkType.WAP == netType) {
			nRet = 1;
		}
		return nRet;
	}

    private NetworkUtil getHttpData2(String url) {
        NetworkUtil network = null;
		try {
			// An exception from the limiter is logged and yields null, the same as when no
			// connection is available.
			network = RequestLimiter.getInstance().acquireRequest(url);
			if (network == null) {
				return null;
			}
		} catch (Exception e) {
			FileLog.logError("SoftFileOperator", "getHttpData(), " + e.toString());
		}
		return network;
	}
}
