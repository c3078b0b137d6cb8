/*
 * Runs one contact-photo sync round against the server through a PhotoTransport. startSync stores
 * the settings and sync type. runSync then scans local photos with PhotoDataOperator, with scan
 * progress coming back through onProgress, and posts the encoded request. It decodes the response
 * into upload and download lists, uploads each listed photo in chunks of the server's package
 * size, downloads and writes each listed photo, and reports a result code. State is shared across
 * these steps: cachedPhotos is filled during the request and read during upload, uploaded seeds
 * the download progress count, transferred sums bytes, and cancel sets a flag checked after the
 * request and before each photo.
 */
package com.tencent.belnonor.sdk.sync.photo.data.engine;

import android.content.Context;
import android.os.Bundle;

import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.dao.DaoFactory;
import com.tencent.belnonor.sdk.net.http.HttpBase;
import com.tencent.belnonor.sdk.net.http.HttpDownloader;
import com.tencent.qqpim.sdk.stat.EventDelegate;
import com.tencent.belnonor.sdk.sync.contact.SYSContactDao;
import com.tencent.qqpim.sdk.sync.datasync.SyncSettings;
import com.tencent.belnonor.sdk.sync.photo.data.PhotoDataOperator;
import com.tencent.belnonor.sdk.sync.photo.transport.PhotoTransport;
import com.tencent.wscl.wslib.common.ProtocolUtil;
import com.tencent.wscl.wslib.platform.Logger;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import protocol.PhotoItem;
import protocol.PhotoResp;
import app.util.Md5Utils;

/**
 * 联系人照片同步
 *
 */
public class PhotoSyncEngine implements HttpBase.DownloadProgressListener, PhotoDataOperator.ProgressListener {

    private PhotoTransport transport = null;

    private Context context = null;
    private SyncSettings session = null;
    /**
     * Sync type sent with the request; it is 202 until startSync sets another.
     */
    private int syncType = 202;

    private int total;
    private int uploaded = 0;
    private int downloaded = 0;

    /**
     * Set by cancel and cleared at the start of each runSync.
     */
    private boolean cancelled = false;

    /**
     * Running byte count: sizes of uploaded photos plus the bytes reported by each successful
     * download.
     */
    private long transferred = 0;

    /**
     * Photo bytes by contact id from the scan, or null when caching was off or nothing was cached;
     * upload falls back to the contact DAO for ids it lacks.
     */
    private Map<String, byte[]> cachedPhotos = null;

    public PhotoSyncEngine(Context c, PhotoTransport t) {
        this.context = c;
        transport = t;
    }

    /**
     * 设置同步参数
     *
     * @param settings
     * @param aSyncType
     */
    public void startSync(SyncSettings settings, int aSyncType) {
        // Only stores the settings; nothing is sent until runSync.
        session = settings;
        syncType = aSyncType;
        setTransferred(0);
    }

    /**
     * 执行照片同步:请求服务器后按应答上传和下载照片
     *
     * @return int
     */
    public int runSync() {
        // Counters and the cancelled flag are reset on every run.
        setCancelled(false);
        transferred = 0;
        setDownloaded(0);
        setUploaded(0);

        // Filled by transport.sendRequest with the HTTP response code.
        AtomicInteger httpStatus = new AtomicInteger();//响应码
        // Codes used here: 0 for success, -1 for no valid response or an upload failure, -5 for
        // cancelled, and -6 for an undecodable or rejected response or a missing DAO.
        int syncRet = -1;//同步结果码
        transport.start();
        // Stage 0 is reported before the request and stage 3 after it; later calls put a
        // percentage in the same first argument.
        transport.reportUploadProgress(0, 0, 0);
        byte[] rsp = requestPhotoSync(httpStatus, session, syncType);//获取响应内容
        transport.reportUploadProgress(3, 0, 0);
        // check http connection
        if (rsp == null || httpStatus.get() != HttpURLConnection.HTTP_OK) {
            // Returns -1 for a missing body or any status other than 200.
            return syncRet;
        }
        // check need to stop
        if (isCancelled()) {
            // A cancel issued during the scan or the request is noticed here, before the response
            // is decoded.
            syncRet = -5;
            return syncRet;
        }
        //解析服务器返回结果
        PhotoResp photoResp = parseResponse(rsp);
        if (photoResp == null) {
            syncRet = -6;
            return syncRet;
        }

        //获取上传列表
        ArrayList<PhotoItem> needUploadList = photoResp.uploadList;
        //获取下载列表
        ArrayList<PhotoItem> needDownloadList = photoResp.downloadList;
        //获取需要上传的数量
        int needUploadSize = needUploadList == null ? 0 : needUploadList.size();
        //获取需要下载的数量
        int needDownloadSize = needDownloadList == null ? 0 : needDownloadList.size();

        //获取总的需要上传和需要下载的数量
        int totalSize = needUploadSize + needDownloadSize;
        Logger.i("SyncPhotoEngine", "syncContactPhoto totalSize=" + totalSize + " needUploadSize=" + needUploadSize + " needDownloadSize=" + needDownloadSize);
        // The progress total is uploads plus downloads, so both phases share one scale.
        transport.reportUploadProgress(3, 0, totalSize);
        if (needUploadSize > 0) {
            // The server's packageSize becomes the chunk length for every photo post.
            syncRet = uploadPhotos(context, session, needUploadList, totalSize, photoResp.packageSize);//上传照片到云端
        }

        if (needDownloadSize > 0) {
            // When downloads run, their result replaces the upload result unless the uploads failed.
            int downloadRet = downloadPhotos(context, session, needDownloadList, totalSize);//从云端将照片拉取下来,写到本地
            if (needUploadSize == 0 || syncRet == 0) {
                syncRet = downloadRet;
            }
        }
        //只有拿到有效应答时才汇报结果
        transport.reportResult(syncRet);
        return syncRet;
    }

    /**
     * Returns 0 when every listed photo that has bytes and a URL posts with 200, -1 on the first
     * failed post, -5 when cancelled, and -6 without a DAO or list; items without bytes or URL are
     * skipped and not counted.
     */
    private int uploadPhotos(Context context, SyncSettings settings, ArrayList<PhotoItem> needUploadList, int totalSize, int unitSize) {
        Logger.i("SyncPhotoEngine", "uploadContactPhoto start");
        //联系人数据库操作对象
        SYSContactDao contactDao = (SYSContactDao) DaoFactory.getDaoByType(1, context);
        if (contactDao == null || needUploadList == null) {
            return -6;
        }
        int total = needUploadList.size();
        setTotal(total);
        Logger.i("SyncPhotoEngine", "uploadContactPhoto total count need upload= " + total + " packageSize=" + unitSize);
        transport.reportUploadProgress(3, 0, totalSize);

        int ret = 0;
        if (cachedPhotos != null) {
            Logger.i("SyncPhotoEngine", "cachedContactWithPhotoMap size=" + cachedPhotos.size());
        } else {
            Logger.i("SyncPhotoEngine", "cachedContactWithPhotoMap is null");
        }
        int uploadSize = 0;
        int getPhotoTime = 0;
        for (PhotoItem photoItem : needUploadList) {
            if (isCancelled()) {
                return -5;
            }
            String photoUploadURL = photoItem.url;
            String id = photoItem.id;
            byte[] photo = null;
            long getPhotoStartTime = System.currentTimeMillis();
            // Checks the cache first and the DB second; a null cache entry, from a contact with no
            // PHOTO property, also falls through to the DAO.
            if (cachedPhotos != null) {
                photo = cachedPhotos.get(id);
            }
            if (photo == null) {//缓存未开启或者缓存中没有
                photo = contactDao.getContactPhoto(id);
                Logger.i("SyncPhotoEngine", "get photo from db,id=" + id);
            } else {
                Logger.i("SyncPhotoEngine", "get photo from cache,id=" + id);
            }
            getPhotoTime += (int) (System.currentTimeMillis() - getPhotoStartTime);
            if (photo == null) {
                Logger.i("SyncPhotoEngine", "uploadContactPhoto not photo, id=" + id);
                continue;
            }
            if (photoUploadURL == null || photoUploadURL.length() <= 0) {
                Logger.i("SyncPhotoEngine", "uploadContactPhoto not url, id=" + id);
                continue;
            }
            String photoMd5 = Md5Utils.md5HexOfBytes(photo);
            Logger.i("SyncPhotoEngine", "uploadContactPhoto photoSize=" + photo.length + "photoMd5= " + photoMd5);
            EventDelegate.finishEvents();
            // Returns 200 only if every chunk posted with 200.
            int postCode = postPhotoInPackages(photoUploadURL, photo, unitSize);
            EventDelegate.setVisible(true);
            Logger.i("SyncPhotoEngine", "uploadContactPhoto ret= " + postCode);
            if (HttpURLConnection.HTTP_OK == postCode) {
                // This adds the photo size for each uploaded photo.
                transferred += photo.length;
                uploadSize++;
                setUploaded(uploadSize);
                // Percent of all work, topping out at 97: 3 of 10 gives 3 * 97 / 10 = 29, and 10
                // of 10 gives 97.
                transport.reportUploadProgress(uploadSize * 97 / totalSize, uploadSize, totalSize);
            } else {
                // The first failed post stops the remaining uploads.
                return -1;
            }
        }
        Logger.i("SyncPhotoEngine", "getPhotoTime=" + getPhotoTime);
        return ret;
    }

    /**
     * Writes each downloaded photo into its contact by updating the existing photo or, failing
     * that, adding one. Returns 0 unless the DAO is missing (-6) or the run is cancelled (-5), so
     * a failed download or write does not change the result.
     */
    private int downloadPhotos(Context context, SyncSettings settings, ArrayList<PhotoItem> photoItems, int totalSize) {
        int ret = -1;
        SYSContactDao outerDao = (SYSContactDao) DaoFactory.getDaoByType(1, context);
        SYSContactDao contactDao = outerDao;
        if (contactDao == null) {
            ret = -6;
            return ret;
        }
        HttpDownloader hd = new HttpDownloader(this.context);
        // In-memory mode: each photo is read with getBuffer and emptied with clearBuffer before
        // the next download.
        hd.setInMemory(true);
        AtomicLong downloadBytes = new AtomicLong();
        int total = photoItems.size();
        Logger.i("SyncPhotoEngine", "downloadPhoto total count need download= " + total);
        ret = 0;
        int noMD5 = 0;
        int noURL = 0;

        // This pass only counts items missing an MD5 or URL for the log; it filters nothing.
        for (PhotoItem photo : photoItems) {
            if (photo != null) {
                String md5 = photo.md5;
                String photoDownloadURL = photo.url;
                if (md5 == null || md5.length() == 0) {
                    noMD5++;
                }
                if (photoDownloadURL == null || photoDownloadURL.length() == 0) {
                    noURL++;
                }
            }
        }
        Logger.i("SyncPhotoEngine", "downloadPhoto(),noMd5=" + noMD5);
        Logger.i("SyncPhotoEngine", "downloadPhoto(),noUrl=" + noURL);
        setTotal(total);
        transport.reportUploadProgress(3, 0, totalSize);

        // Download progress continues from the upload count: with 4 uploaded and 10 in total, the
        // first successful download reports 5 * 97 / 10 = 48.
        int current = uploaded;
        for (PhotoItem photoItem : photoItems) {
            if (isCancelled()) {
                return -5;
            }
            String photoDownloadURL = photoItem.url;
            String id = photoItem.id;
            if (photoDownloadURL == null || photoDownloadURL.length() <= 0) {
                Logger.i("SyncPhotoEngine", "uploadContactPhoto not url, id=" + id);
                continue;
            }
            EventDelegate.finishEvents();
            boolean downloaderRet = hd.download(photoDownloadURL, false, downloadBytes);
            EventDelegate.setVisible(true);
            Logger.i("SyncPhotoEngine", "downloadPhoto downloadSize = " + downloadBytes);
            if (downloaderRet) {
                // Adds the byte count the downloader left in downloadBytes for this download.
                transferred += downloadBytes.get();
                Logger.i("SyncPhotoEngine", "downloadPhoto total count current all download = " + transferred);
                //拿到下载到的照片二进制数据
                byte[] photo = hd.getBuffer();
                if (photo != null) {
                    boolean success = contactDao.updateContactPhoto(id, photo);//能更新则更新
                    Logger.i("SyncPhotoEngine", "downloadPhoto updateSuccess= " + success + " id=" + id);
                    if (!success) {//不能更新则添加
                        String photoId = contactDao.addContactPhoto(id, photo);
                        if (photoId != null) {
                            success = true;
                        }
                        Logger.i("SyncPhotoEngine", "downloadPhoto addContactPhoto photoId= " + photoId);
                    }
                    if (success) { // 只有写入成功才算成功下载一个照片
                        increaseDownloaded();
                    }
                }
                hd.clearBuffer();

                // current advances on every successful download, even when writing to the contact
                // fails, while downloaded counts only written photos.
                current++;
                transport.reportUploadProgress(current * 97 / totalSize, current, totalSize);
            }
        }
        return ret;
    }

    /**
     * 请求返回后解析应答数据
     *
     * @param response
     * @return
     */
    private PhotoResp parseResponse(byte[] response) {
        //解析响应内容
        PhotoResp photoResp = (PhotoResp) ProtocolUtil.decode(response, new PhotoResp());
        // Null when decoding fails or the server's result field is non-zero, which runSync turns
        // into -6.
        if (photoResp == null) {// 客户端解析响应包失败
            photoResp = null;
        } else if (photoResp.result != 0) {// 服务器返回处理错误
            Logger.i("SyncPhotoEngine", "syncContactPhoto photoResp.result= " + photoResp.result);
            photoResp = null;
        }
        return photoResp;
    }

    /**
     * 分包方式提交PKG包
     *
     * @param url
     * @param buffer
     * @param unitSize
     * @return
     */
    public int postPhotoInPackages(String url, byte[] buffer, int unitSize) {
        // A null buffer returns 0, which callers do not treat as 200.
        if (buffer == null) {
            return 0;
        }
        Logger.i("SyncPhotoEngine", "postContactPhotoByDividPackage pkgSize= " + unitSize + " url=" + url);
        //发送包总大小
        int total = buffer.length;
        //开始偏移量
        int startpos = 0;
        //判断是否需要分包
        if (startpos + unitSize >= total) {
            Logger.i("SyncPhotoEngine", "postContactPhotoByDividPackage upload in one package url=" + url);
            // A photo no larger than unitSize goes in a single post to the bare URL, without
            // startpos or len parameters.
            return this.transport.postPackage(url, buffer, startpos, buffer.length);
        }
        //发送状态码
        int ret = HttpURLConnection.HTTP_OK;
        //逐包发送
        do {
            // Each chunk URL carries its offset and the full photo length, not the chunk length.
            String urlTemp = url + "?startpos=" + startpos + "&len=" + total;
            ret = this.transport.postPackage(urlTemp, buffer, startpos, unitSize);
            if (ret == HttpURLConnection.HTTP_OK) {
                startpos = startpos + unitSize;
            } else {
                break;
            }
        } while (startpos + unitSize < total);
        // The loop stops once another full chunk would reach the end, so the tail is sent here.
        // For example, 2500 bytes in 1000-byte chunks post offsets 0 and 1000 in the loop and then
        // 500 bytes from 2000; 2000 bytes post offset 0 in the loop and then 1000 bytes from 1000
        // here.
        int needUploadAtFinalBatch = total - startpos;
        if (ret == HttpURLConnection.HTTP_OK && needUploadAtFinalBatch > 0) {
            String urlTemp = url + "?startpos=" + startpos + "&len=" + total;
            return this.transport.postPackage(urlTemp, buffer, startpos, needUploadAtFinalBatch);
        }
        // When a chunk fails, its status is returned and the tail is not sent.
        return ret;
    }

    /**
     * 发送照片同步请求
     *
     * @param httpStatus
     * @param session
     * @return
     */
    private byte[] requestPhotoSync(AtomicInteger httpStatus, SyncSettings session, int syncType) {
        //生成打包请求对象
        PhotoDataOperator photoDataOperator = new PhotoDataOperator(context, this);
        //获取本地的打包描述列表
        ArrayList<PhotoItem> photoItems = photoDataOperator.getPhotoItems2(
            ((213 != syncType) &&
            (204 != syncType)));
        // Photos are cached unless syncType is 213 or 204. For those types the operator, new on
        // each call, caches nothing, so getPhotoMap returns null.
        cachedPhotos = photoDataOperator.getPhotoMap();//上传时先尝试从缓存中获取照片
        byte[] data = null;
        // getPhotoItems2 always returns a list, so the request is sent even when the list is
        // empty.
        if (photoItems != null) {//如果照片列表不为空
            byte[] postAppData = PhotoRequestBuilder.encodeRequest(context, session, photoItems, syncType);//打包

            //调用传输层发送请求
            data = transport.sendRequest(PreferenceStore.getPhotoSyncUrl(), postAppData, httpStatus);
        }

        return data;
    }

    @Override
    public void onSaveState(Bundle outState) {

    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {

    }

    private void setTotal(int total) {
        this.total = total;
    }

    /**
     * 取消同步
     */
    public void cancel() {
        // Only sets the flag; running work stops at the next check, after the request or before
        // the next photo.
        setCancelled(true);
    }

    private void setCancelled(boolean isCancelled) {
        cancelled = isCancelled;
    }

    private boolean isCancelled() {
        return cancelled;
    }

    private void setUploaded(int uploaded) {
        this.uploaded = uploaded;
    }

    public int getUploaded() {
        return uploaded;
    }

    private void setDownloaded(int downloaded) {
        this.downloaded = downloaded;
    }

    private void increaseDownloaded() {
        ++downloaded;
    }

    public int getDownloaded() {
        return downloaded;
    }

    private void setTransferred(long transferred) {
        this.transferred = transferred;
    }

    /**
     * 扫描进度更新
     */
    @Override
    public void onProgress(int current, int total) {
        // Called by PhotoDataOperator for each scanned contact and forwarded to the transport as
        // scan progress.
        Logger.i("SyncPhotoEngine", "onScanProgressChanged " + current + "/" + total);
        if (transport != null) {
            transport.reportScanProgress(current, total);
        }
    }
}
