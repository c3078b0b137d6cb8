/*
 * Uploads an APK to the server in slices and resumes interrupted uploads. uploadApkFile first
 * looks up the package in pkgPosCache. With no cached batch, it sends an uploadFileReq packet that
 * describes the file and takes the list of slices (position and size) from the reply.
 * uploadFileBlocks then reads each slice from the APK, frames it with a header and an MD5 digest,
 * posts it to the upload-data URL with up to three attempts, and reports progress to the listener.
 * A batch that stops early is cached with the index of its current slice so the next call for that
 * package continues there, while a batch ending in 8193 is removed.
 */
package com.tencent.belnonor.sdk.apps.backup2;

import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.belnonor.sdk.apps.appmanager.SoftwareItem;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.util.ImeiUtil;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.sdk.net.http.RequestLimiter;
import com.tencent.wscl.wslib.codec.PacketCodec;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import app.jce.RecoverEntry;
import jce.UploadFileInfoReq;
import jce.UploadFileInfoResp;
import jce.UploadPacketInfoReq;
import jce.UploadPacketInfoResp;
import app.util.Md5Utils;

/**
 * 软件文件操作：上传
 */
public class SoftFileOperator {
    private SoftProgressListener listener = null;

    /**
     * Keyed by package name and holds unfinished batches. In each batch, resultCode is reused as
     * the next slice index and total holds the outcome of the batch.
     */
    private final Map<String, SoftRestoreBatch> pkgPosCache = new HashMap<String, SoftRestoreBatch>();

    public SoftFileOperator(SoftProgressListener listener) {
        this.listener = listener;
    }

    /**
     * 发送upload file request给server，目的是告诉serve某款应用需不需要上传，或则继续上传的起始位置
     */
    private byte[] buildUploadRequest(SoftwareItem app) {
        byte[] result = null;
        if (app == null) {
            return result;
        }
        UploadFileInfoReq uploadFileInfo = buildUploadFileInfo(app);
        if (uploadFileInfo == null) {
            return result;
        }
        com.qq.jce.wup.UniPacket _uniPacket = new com.qq.jce.wup.UniPacket(true);
        _uniPacket.setEncodeName("UTF-8");
        _uniPacket.setRequestId(1);
        _uniPacket.setServantName("upload");
        _uniPacket.setFuncName("uploadFileReq");
        _uniPacket.put("upload_file_info_req", uploadFileInfo);

        result = _uniPacket.encode();

        result = Base64Util.encode(result);
        return result;
    }

    /**
     * 创建上传文件请求需要的请求信息，这些信息Server要求上传时申明文件信息
     */
    private UploadFileInfoReq buildUploadFileInfo(SoftwareItem app) {
        UploadFileInfoReq result = new UploadFileInfoReq();
        result.account = AccountInfoFactory.getAccountInfo().getAccount();
        result.platform = 2;
        result.imei = ImeiUtil.getImei();
        result.model = PlatformInfo.getModel();
        result.fileId = StringUtil.nullToEmpty(app.getFileId());
        result.packageName = StringUtil.nullToEmpty(app.getPackageName());
        result.fileSize = app.getSize();
        // The network type is sent as a small integer code, built by getNetworkType.
        result.netType = getNetworkType();
        result.fileName = app.getPackageName() + ".apk";
        return result;
    }

    /**
     * 解析server回来的包，实际是要上传的文件的区间
     */
    @SuppressWarnings("unchecked")
    private ArrayList<RecoverEntry> parseUploadInfos(byte[] respData) {
        ArrayList<RecoverEntry> inUploadFileSliceInfo = null;
        if (respData == null) {
            return inUploadFileSliceInfo;
        }

        com.qq.jce.wup.UniPacket uniPacket = PacketCodec.decode(respData);
        if (uniPacket == null) {
            return inUploadFileSliceInfo;
        }

        UploadFileInfoResp uploadFileInfoResp = null;
        try {
            uploadFileInfoResp = uniPacket.getByClass("upload_file_info_resp", new UploadFileInfoResp());
        } catch (Exception e) {
            Logger.e("SoftFileOperator", "handleUploadResponse(), " + e.toString());
        }
        if (uploadFileInfoResp == null) {
            return inUploadFileSliceInfo;
        }

        inUploadFileSliceInfo = uploadFileInfoResp.slices;
        return inUploadFileSliceInfo;
    }

    /**
     * 解析上传数据块后服务器返回的结果，0表示成功，解析失败返回-1
     */
    private int parseUploadResult(byte[] respData) {

        if (respData == null) {
            Logger.e("SoftFileOperator", "handleUploadFileData Failed null == respData");
            return -1;
        }

        // The reply is decoded as a bare UniAttribute, the same form buildPacketHeader uses for
        // the request header.
        com.qq.jce.wup.UniAttribute revAttribute = PacketCodec.decodeAttribute(respData);
        if (revAttribute == null) {
            Logger.e("SoftFileOperator", "handleUploadFileData Failed null == revAttribute");
            return -1;
        }

        UploadPacketInfoResp resp = null;
        try {
            resp = (UploadPacketInfoResp) revAttribute.get("key_UploadPacketInfoResp");
        } catch (Exception e) {
            Logger.e("SoftFileOperator", "handleUploadFileData(), " + e.toString());
        }
        if (resp == null) {
            Logger.e("SoftFileOperator", "handleUploadFileData Failed null == resp");
            return -1;
        }

        return resp.result;
    }

    /**
     * Maps WIFI to 0, NET or WAP to 1, and any other type, including null, to 2.
     */
    private int getNetworkType() {
        int networkType = 2;
        NetworkType nType = NetworkUtil.getNetworkType();
        if (NetworkType.WIFI == nType) {
            networkType = 0;
        } else if (NetworkType.NET == nType || NetworkType.WAP == nType) {
            networkType = 1;
        }

        return networkType;
    }

    /**
     * 发送数据到服务器
     *
     * @param bytes data to be sent
     * @return 服务器返回数据
     */
    private byte[] sendHttpData2(byte[] bytes, String url) {
        byte[] result = null;
        if (bytes == null) {
            return result;
        }
        NetworkUtil connObj = null;
        try {
            connObj = openHttpConnection(url);
            if (connObj == null) {
                return result;
            }
            connObj.setRequestType(0);
            connObj.setBody(bytes);
            result = connObj.execute();
        } catch (Exception e) {
            Logger.e("SoftFileOperator", "sendHttpData(), " + e.toString());
        } finally {
            if (connObj != null) {
                connObj.close();
                RequestLimiter.getInstance().release(connObj);
            }
        }
        return result;
    }

    /**
     * 获取与服务器通信的连接
     *
     * @param urls http urls
     */
    private NetworkUtil openHttpConnection(String urls) {
        NetworkUtil connObj = null;

        try {
            connObj = RequestLimiter.getInstance().acquire(urls);
            if (connObj == null) {
                return connObj;
            }
        } catch (Exception e) {
            Logger.e("SoftFileOperator", "getHttpData(), " + e.toString());
            if (connObj != null) {
                connObj = null;
            }
        }
        return connObj;
    }

    /**
     * 上传apk文件，返回结果码；未完成的上传进度按包名缓存，下次从中断处继续
     */
    public int uploadApkFile(int taskItemID, SoftwareItem app,
                             AtomicLong traffic) {

        try {
            SoftRestoreBatch pkgPos = pkgPosCache.get(app.getPackageName());

            //取得软件文件实在文件的那些区间

            if (pkgPos == null || pkgPos.items == null || pkgPos.items.size() == 0) {

                ArrayList<RecoverEntry> pkgPosSize = buildUploadInfos(app);

                pkgPos = new SoftRestoreBatch();
                pkgPos.resultCode = 0;
                pkgPos.items = pkgPosSize;
            }

            // An empty or missing slice list returns 8194 before anything is cached, so the next
            // call asks the server again.
            if (pkgPos.items == null || pkgPos.items.size() == 0) {
                Logger.e("SoftFileOperator", "pkgPosSize is empty array");
                return 8194;
            }

            pkgPos = uploadFileBlocks(taskItemID, app, pkgPos, traffic);

            // Only a complete run removes the cache entry. Every other outcome stores the batch so
            // the next call resumes from its saved index.
            if (pkgPos.total == 8193) {
                pkgPosCache.remove(app.getPackageName());
            } else {
                pkgPosCache.put(app.getPackageName(), pkgPos);
            }
            return pkgPos.total;

        } catch (Exception e) {
            Logger.e("SoftFileOperator",
                    "uploadApkFiles(), " + e.toString());
            return 8194;
        }
    }

    /**
     * 把软件基本信息发送到服务器，解析服务器返回的需要上传的文件区间
     */
    private ArrayList<RecoverEntry> buildUploadInfos(SoftwareItem app) {
        byte[] infosFromByte = sendHttpData2(
                buildUploadRequest(app), PreferenceStore.getServerUrl());
        return parseUploadInfos(infosFromByte);
    }

    /**
     * 按服务器返回的区间逐块上传文件
     */
    private SoftRestoreBatch uploadFileBlocks(int taskItemID, SoftwareItem app,
                                              SoftRestoreBatch batch, AtomicLong traffic) {

        ArrayList<RecoverEntry> filePack = batch.items;
        // A missing app, slice list, path or file ends the batch with 8194 before any data is
        // read.
        if (null == app || null == filePack) {
            batch.total = 8194;
            return batch;
        }

        String fileFullPath = app.getApkPath();
        if (null == fileFullPath || 0 >= fileFullPath.length()) {
            batch.total = 8194;
            return batch;
        }

        File apkFile = new File(fileFullPath);
        if (null == apkFile || false == apkFile.exists()) {
            batch.total = 8194;
            return batch;
        }

        RandomAccessFile raFile = null;
        try {
            raFile = new RandomAccessFile(apkFile, "r");
        } catch (FileNotFoundException e) {
            Logger.e("SoftFileOperator",
                    "doUploadFile(), " + e.toString());
            batch.total = 8194;
            return batch;
        }

        Logger.i("SoftFileOperator", "doUploadFile for softsize = " + app.getSize());

        // 8193 stands unless a break or exception below sets another code. The end-of-file break leaves it
        // unchanged.
        int iRes = 8193;
        batch.total = iRes;
        int index = 0;
        int blockCount = 0;
        long pos = 0L;
        // Starts at 20 KB and is reallocated to each slice's exact size, because buildBlockPacket
        // sends the whole buffer.
        byte[] tmpdata = new byte[20 * 1024];
        try {
            long fileLength = raFile.length();
            for (index = batch.resultCode; index < filePack.size(); index++) {
                // Deselecting the app stops the loop before the next slice. resultCode keeps the
                // last index it was given, so a resumed call starts from that slice.
                if (false == app.isSelected()) {
                    batch.total = 8196;
                    break;
                }
                batch.resultCode = index;

                RecoverEntry pair = filePack.get(index);
                pos = pair.pos;
                int pkgSize = pair.size;
                Logger.i("SoftFileOperator",
                        "doUploadFile for index = " + blockCount + " pos=" + pos
                                + " pkgsize=" + pkgSize);
                // Rejects slices that fall outside the file. pos is checked against fileLength
                // first, so fileLength - pos cannot go negative. For example, with fileLength
                // 100000, pos 90000 and size 20480 the slice fails, because 20480 > 10000.
                if (pos < 0 || pkgSize < 0 || pos > fileLength || pkgSize > fileLength - pos) {
                    Logger.e("SoftFileOperator",
                            "slice out of file range, pos=" + pos + " pkgsize=" + pkgSize
                                    + " filelength=" + fileLength);
                    iRes = 8194;
                    batch.total = iRes;
                    break;
                }
                blockCount++;
                if (tmpdata.length != pkgSize) {
                    tmpdata = new byte[pkgSize];
                }
                try {
                    if (0 != pos) {
                        raFile.seek(pos);
                    }

                    int reallyRead = raFile.read(tmpdata, 0, pkgSize);
                    Logger.i("SoftFileOperator",
                            "doUploadFile for reallyRead=" + reallyRead);
                    if (-1 == reallyRead) {
                        break;
                    }
                    // 按照格式整理数据发送
                    byte[] dataBody = buildBlockPacket(app, pos, pkgSize, tmpdata);
                    boolean isUploadSuccess = false;
                    // Allows up to three sends per slice, and traffic counts the body of every
                    // attempt. A slice that fails twice and then succeeds adds its body length
                    // three times.
                    for (int uploadFileResendTime = 0; uploadFileResendTime < 3; uploadFileResendTime++) {
                        byte[] respData = sendHttpData2(dataBody,
                                PreferenceStore.getUploadDataUrl());
                        if (dataBody != null) {
                            traffic.addAndGet(dataBody.length);
                        }
                        int is_success = parseUploadResult(respData);
                        if (0 == is_success) {
                            isUploadSuccess = true;
                            break;
                        } else {
                            Logger.e("SoftFileOperator",
                                    "upload apk failed, is_success " + is_success
                                            + " retry time " + (uploadFileResendTime + 1));
                        }
                    }
                    if (!isUploadSuccess) {
                        Logger.e("SoftFileOperator", "upload apk failed");
                        iRes = 8194;
                        batch.total = iRes;
                        break;
                    }
                    // pos advances by the bytes actually read, and progress is pos*100/size in
                    // whole percent. For example, 40960 bytes of a 102400-byte file gives 40.
                    pos += reallyRead;
                    listener.onProgressChanged(taskItemID, app.getPackageName(), (int) (pos * 100 / app.getSize()));
                    Logger.i("SoftFileOperator", "UploadFileDataBody totalUploaded=" + pos + " \n");

                } catch (IOException e) {
                    Logger.e("SoftFileOperator",
                            "doUploadFile(), " + e.toString());
                    // An I/O error on one slice ends the batch; the stored index still points at
                    // this slice.
                    iRes = 8194;
                    batch.total = iRes;
                    break;
                }
            }
        } catch (Exception e) {
            // Any other exception ends the loop as a failure.
            Logger.e("SoftFileOperator",
                    "doUploadFile(), " + e.toString());
            iRes = 8194;
            batch.total = iRes;
        } finally {
            if (null != raFile) {
                try {
                    raFile.close();
                } catch (IOException e) {
                    Logger.e("SoftFileOperator",
                            "doUploadFile(), " + e.toString());
                }
            }
        }
        return batch;
    }

    /**
     * 按照约定的格式生成要发送的包
     */
    private byte[] buildBlockPacket(SoftwareItem app, long pos, int size, byte[] buffer) {
        if (null == app || null == buffer || 0 == buffer.length) {
            return null;
        }
        // 计算客户端的MD5值
        byte[] dataMD5 = Md5Utils.md5Digest(buffer);
        byte[] tmpAttr = buildPacketHeader(app, pos, size, dataMD5.length);
        if (null == tmpAttr) {
            return null;
        }
        byte[] result = new byte[4 + tmpAttr.length + buffer.length
                + dataMD5.length];
        System.arraycopy(StringUtil.intToBytes(tmpAttr.length), 0, result, 0,
                4);
        System.arraycopy(tmpAttr, 0, result, 4, tmpAttr.length);
        System.arraycopy(buffer, 0, result, 4 + tmpAttr.length,
                buffer.length);
        System.arraycopy(dataMD5, 0, result, 4 + tmpAttr.length
                + buffer.length, dataMD5.length);
        return result;
    }

    /**
     * 包头
     */
    private byte[] buildPacketHeader(SoftwareItem app, long pos, int size, int lenMD5) {
        UploadPacketInfoReq appInfo = new UploadPacketInfoReq();
        appInfo.fileId = app.getFileId();
        appInfo.pos = pos;
        appInfo.size = size;
        appInfo.checkType = "MD5";
        appInfo.checkSize = lenMD5;
        appInfo.flag = 0;
        appInfo.account = AccountInfoFactory.getAccountInfo().getAccount();
        appInfo.imei = ImeiUtil.getImei();

        com.qq.jce.wup.UniAttribute _uniPacket = new com.qq.jce.wup.UniAttribute();
        _uniPacket.useVersion3();
        _uniPacket.setEncodeName("UTF-8");
        _uniPacket.put("key_UploadPacketInfoReq", appInfo);

        return _uniPacket.encode();
    }
}
