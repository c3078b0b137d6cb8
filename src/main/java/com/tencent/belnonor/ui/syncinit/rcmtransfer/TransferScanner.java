/*
 * Collects what the device holds for a transfer: images and videos read from MediaStore, documents
 * and other files from the file scanner, and one recommended app fetched over the network.
 * startScan launches the image scan, the video scan and the recommendation request on the
 * background executor. Each of these stores its result in fields that the getters read later, so a
 * caller must let that work finish before relying on them. scanFiles runs on the caller's thread
 * and returns items coded for FileTypeAdapter. The earliest times the scans record feed
 * getCappedTime.
 */
package com.tencent.belnonor.ui.syncinit.rcmtransfer;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.obterel.protocol.ObterelProtocolManager;
import com.tencent.belnonor.filescanner.FileScanManager;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.wscl.wslib.platform.FileLog;
import app.AppContext;
import executor.BackgroundExecutor;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import filecache.FileCategoryItem;
import app.gallery.ImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TransferScanner {

    /**
     * Set at construction and read only by getDownloadUrl, which uses it to pick one of two fixed
     * links.
     */
    private boolean isInitialTransfer;

    public TransferScanner(boolean isInitialTransfer) {
        this.isInitialTransfer = isInitialTransfer;
    }

    /**
     * The image and video scans run on the background executor and return at once. Each scan
     * publishes its list and total when done, so getters called right after this see empty results.
     */
    public void startScan() {
        scanImages();
        scanVideos();
        requestRecommendApp();
    }

    public long getCappedTime() {
        // Starts from the current time and lowers it to each recorded earliest time, skipping any
        // field still at UNSET_TIME. Example: with image earliest 500, file earliest 300 and the
        // rest unset, the result is 300. With every field unset, the result is the current time.
        long cappedTime = System.currentTimeMillis();
        if (imageEarliestTime != UNSET_TIME && cappedTime > imageEarliestTime) {
            cappedTime = imageEarliestTime;
        }
        if (docEarliestTime != UNSET_TIME && cappedTime > docEarliestTime) {
            cappedTime = docEarliestTime;
        }
        if (audioEarliestTime != UNSET_TIME && cappedTime > audioEarliestTime) {
            cappedTime = audioEarliestTime;
        }
        if (videoEarliestTime != UNSET_TIME && cappedTime > videoEarliestTime) {
            cappedTime = videoEarliestTime;
        }
        if (fileEarliestTime != UNSET_TIME && cappedTime > fileEarliestTime) {
            cappedTime = fileEarliestTime;
        }
        return cappedTime;
    }

    public void scanImages() {
        // Clearing the list and total on the calling thread means the getters return an empty list
        // and zero until the background run publishes its result.
        images = new ArrayList<ImageInfo>();
        imageTotalSize = 0l;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final ContentResolver cr = AppContext.context.getContentResolver();
                // Returning here, before the try, leaves in place the empty list and zero total
                // set above.
                if (cr == null) {
                    return;
                }
                // The selection has three =? placeholders, bound in order to the three
                // IMAGE_MIME_TYPES entries, so a row matches if its MIME type equals any of them.
                // Rows come back oldest modified first.
                String[] filterImageFormat = IMAGE_MIME_TYPES;
                List<ImageInfo> scanned = new ArrayList<ImageInfo>();
                long totalSize = 0L;
                Cursor cursor = null;
                try {
                    cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                            MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or "
                                    + MediaStore.Images.Media.MIME_TYPE + "=?", filterImageFormat, "date_modified  asc");
                    // This return sits inside the try, so the finally block still runs and
                    // publishes an empty list and a zero total.
                    if (cursor == null) {
                        return;
                    }
                    int dataIdx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    int widthIdx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH);
                    int heightIdx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT);
                    int dateIdx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED);
                    int dateTakenIdx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);

                    while (cursor.moveToNext()) {
                        ImageInfo img = new ImageInfo();

                        img.path = cursor.getString(dataIdx);
                        File defaultFile = new File(img.path);
                        // Size comes from the file on disk, not from the table, and File.length
                        // gives 0 for a missing file. The size is added to the total before the
                        // skip check below, so skipped rows still count toward it.
                        img.size = defaultFile.length();
                        totalSize += img.size;

                        // The row's width and height are used only when the width column index is
                        // positive. A zero in either value still sends the image to the bounds
                        // decode below.
                        if (widthIdx > 0) {
                            img.width = cursor.getInt(widthIdx);
                            img.height = cursor.getInt(heightIdx);
                        }

                        if (img.width == 0 || img.height == 0) {
                            // inJustDecodeBounds makes BitmapFactory read only the header to fill
                            // outWidth and outHeight, without loading pixels. The decode is
                            // skipped for empty files.
                            BitmapFactory.Options opt = new BitmapFactory.Options();
                            opt.inJustDecodeBounds = true;
                            if (img.size > 0) {
                                BitmapFactory.decodeFile(img.path, opt);
                            }
                            img.width = opt.outWidth;
                            img.height = opt.outHeight;
                        }

                        // File.lastModified returns 0 when it cannot read the time. In that case
                        // the table's DATE_MODIFIED, stored in seconds, is scaled to milliseconds,
                        // so 1500 becomes 1500000.
                        img.modifiedTime = defaultFile.lastModified();
                        if (img.modifiedTime == 0L) {
                            img.modifiedTime = cursor.getLong(dateIdx) * 1000;
                        }

                        FileLog.logInfo(LOG_TAG, "照片路径：" + img.path);
                        // A nonpositive taken time falls back to the modified time, so the range
                        // update below always works with a real time.
                        img.takenTime = cursor.getLong(dateTakenIdx);
                        if (img.takenTime <= 0) {
                            img.takenTime = img.modifiedTime;
                        }

                        // UNSET_TIME marks an empty range, so the first row sets both ends and
                        // later rows widen them. The range also includes rows that are skipped
                        // below for bad size or dimensions.
                        if (imageEarliestTime == TransferScanner.UNSET_TIME) {
                            imageEarliestTime = img.takenTime;
                        }
                        if (imageLatestTime == TransferScanner.UNSET_TIME) {
                            imageLatestTime = img.takenTime;
                        }
                        if (img.takenTime < imageEarliestTime) {
                            imageEarliestTime = img.takenTime;
                        }
                        if (img.takenTime > imageLatestTime) {
                            imageLatestTime = img.takenTime;
                        }

                        // 兼容奇怪的大小为0的图片，暂时跳过
                        if (img.size <= 0 || img.width <= 0 || img.height <= 0) {
                            continue;
                        }

                        scanned.add(img);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    // Assigned in finally, so a result is published even after an exception: the
                    // rows gathered up to that point and their total. The volatile fields make the
                    // new values visible to other threads.
                    images = scanned;
                    imageTotalSize = totalSize;
                }
            }
        });
    }

    public void scanVideos() {
        // As with images, the list and total are cleared here, so readers see empty values until
        // the background run finishes.
        videos = new ArrayList<ImageInfo>();
        videoTotalSize = 0l;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                long t = System.currentTimeMillis();
                final ContentResolver cr = AppContext.context.getContentResolver();
                String[] videoFilterFormat = VIDEO_MIME_TYPES;
                List<ImageInfo> scanned = new ArrayList<ImageInfo>();
                long totalSize = 0L;
                Cursor videoCursor = null;
                try {
                    // Three =? placeholders take the three VIDEO_MIME_TYPES entries, and rows come
                    // back oldest modified first.
                    videoCursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            null, MediaStore.Video.Media.MIME_TYPE + "=? or "
                                    + MediaStore.Video.Media.MIME_TYPE + "=? or "
                                    + MediaStore.Video.Media.MIME_TYPE + "=?",
                            videoFilterFormat, "date_modified asc");
                    if (videoCursor == null) {
                        return;
                    }

                    int dataIdx = videoCursor.getColumnIndex(MediaStore.Video.Media.DATA);
                    int videoNameIdx = videoCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
                    int videoSizeIdx = videoCursor.getColumnIndex(MediaStore.Video.Media.SIZE);
                    int videoWidthIdx = videoCursor.getColumnIndex(MediaStore.Video.Media.WIDTH);
                    int videoHeightIdx = videoCursor.getColumnIndex(MediaStore.Video.Media.HEIGHT);
                    int videoTimeIdx = videoCursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED);
                    int videoDateTakenIdx = videoCursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
                    int videoLatitudeIdx = videoCursor.getColumnIndex(MediaStore.Video.Media.LATITUDE);
                    int videoLongitudeIdx = videoCursor.getColumnIndex(MediaStore.Video.Media.LONGITUDE);
                    int videoBucketIdIdx = videoCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
                    int videoDurationIdx = videoCursor.getColumnIndex(MediaStore.Video.Media.DURATION);

                    while (videoCursor.moveToNext()) {
                        ImageInfo img = new ImageInfo();
                        img.path = videoCursor.getString(dataIdx);
                        img.displayName = videoCursor.getString(videoNameIdx);
                        File file = new File(img.path);
                        img.size = file.length();
                        totalSize += img.size;

                        // Width and height are copied when the column is found. Unlike images, a
                        // zero value neither triggers a decode nor excludes the video.
                        if (videoWidthIdx > 0) {
                            img.width = videoCursor.getInt(videoWidthIdx);
                            img.height = videoCursor.getInt(videoHeightIdx);
                        }
                        File f = new File(img.path);
                        // Same fallback as for images: a zero from File.lastModified is replaced
                        // by DATE_MODIFIED seconds times 1000.
                        img.modifiedTime = f.lastModified();
                        if (img.modifiedTime == 0l) {
                            img.modifiedTime = videoCursor.getLong(videoTimeIdx) * 1000;
                        }

                        FileLog.logInfo(LOG_TAG, "视频路径:" + img.path);

                        // The taken time is capped at the modified time, so taken 900 with
                        // modified 800 gives 800. A zero taken time is kept as it is, unlike in
                        // the image scan.
                        img.takenTime = videoCursor.getLong(videoDateTakenIdx);
                        if (img.takenTime > img.modifiedTime) {
                            img.takenTime = img.modifiedTime;
                        }

                        // Same sentinel range update as for images, and it also counts videos that
                        // are skipped below.
                        if (videoEarliestTime == TransferScanner.UNSET_TIME) {
                            videoEarliestTime = img.takenTime;
                        }
                        if (videoLatestTime == TransferScanner.UNSET_TIME) {
                            videoLatestTime = img.takenTime;
                        }
                        if (img.takenTime < videoEarliestTime) {
                            videoEarliestTime = img.takenTime;
                        }
                        if (img.takenTime > videoLatestTime) {
                            videoLatestTime = img.takenTime;
                        }

                        // 兼容奇怪的大小为0的视频，暂时跳过
                        if (img.size <= 0) {
                            continue;
                        }

                        scanned.add(img);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (videoCursor != null) {
                        videoCursor.close();
                    }
                    // Published in finally, as in the image scan, so an exception or a null cursor
                    // still leaves a list and a total for the getters.
                    videos = scanned;
                    videoTotalSize = totalSize;
                }
            }
        });
    }

    public void requestRecommendApp() {
        // Moves off the calling thread first, then asks for the guid asynchronously.
        // loadRecommendApp runs on whatever thread delivers the callback, and its result lands in
        // recommendApp rather than reaching the caller.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                    @Override
                    public void onGuid(String guid) {
                        loadRecommendApp(guid);
                    }
                });
            }
        });
    }

    /**
     * Requests recommendations for a single app id with the given guid and keeps the first result,
     * replacing its certSignature with the link from getDownloadUrl. On a null or empty response
     * it returns the previously stored app, which is null if no request has succeeded yet.
     */
    public RcmAppInfo loadRecommendApp(String guid) {
        List<String> targetAppIds = new ArrayList();
        targetAppIds.add("com.tencent.transfer");
        List<RcmAppInfo> resultList = ObterelProtocolManager.requestRecommendList(targetAppIds, guid);
        if (resultList != null && !resultList.isEmpty()) {
            recommendApp = resultList.get(0);
            recommendApp.certSignature = getDownloadUrl();
        }
        return recommendApp;
    }

    public String getDownloadUrl() {
        // The constructor's flag picks which of the two fixed links is returned.
        if (isInitialTransfer) {
            return "https://tools.example/j/tbchushi-huanji";
        } else {
            return "https://tools.example/j/tbcebianlan-huanji";
        }
    }

    /**
     * Reads the field set by loadRecommendApp, so it stays null until a request has returned a
     * non-empty list.
     */
    public RcmAppInfo getRecommendApp() {
        return recommendApp;
    }

    /**
     * Returns the list last published by scanImages; while a scan is running, that is the empty
     * list set when the scan started.
     */
    public List<ImageInfo> getImages() {
        return images;
    }

    public long getImageTotalSize() {
        return imageTotalSize;
    }

    public List<ImageInfo> getVideos() {
        return videos;
    }

    public long getVideoTotalSize() {
        return videoTotalSize;
    }

    public List<ImageInfo> getOtherFiles() {
        return otherFiles;
    }

    public long getDocTotalSize() {
        return docTotalSize;
    }

    public long getVideoSelectedSize() {
        return videoSelectedSize;
    }

    public long getImageSelectedSize() {
        return imageSelectedSize;
    }

    /**
     * Filled only by scanFiles, so it stays zero until that method has run.
     */
    public long getFileCount() {
        return fileCount;
    }

    public long getFileTotalSize() {
        return fileTotalSize;
    }

    public List<FileCategoryItem> scanFiles() {
        // Document files are added first and other files second, but the sort below reorders them
        // together by time.
        ArrayList<LocalFileInfo> wordFilesArr = FileScanManager.getDocumentFiles();
        ArrayList<LocalFileInfo> apkFileArr = FileScanManager.getOtherFiles();
        List<LocalFileInfo> localFiles = new ArrayList<LocalFileInfo>();
        localFiles.addAll(wordFilesArr);
        localFiles.addAll(apkFileArr);

        List<FileCategoryItem> items = new ArrayList<>();
        // Newest first, nulls last
        Collections.sort(localFiles, new Comparator<LocalFileInfo>() {

            @Override
            public int compare(LocalFileInfo lhs, LocalFileInfo rhs) {
                if ((lhs == null) && (rhs == null)) {
                    return 0;
                }
                if (lhs == null) {
                    return 1;
                } else if (rhs == null) {
                    return -1;
                }
                // Compares by the sign of the long difference instead of casting it to int, which
                // could flip the sign for large gaps. Example: lhs.time 100 and rhs.time 200 give
                // diff 100, so lhs sorts after rhs and newer entries come first.
                long diff = rhs.time - lhs.time;
                if (diff > 0) {
                    return 1;
                } else if (diff < 0) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        for (LocalFileInfo fileinfo : localFiles) {
            String name = fileinfo.name;

            // Entries with a null or empty name are left out of the counts, the time range and the
            // returned items.
            if (TextUtils.isEmpty(name)) {
                continue;
            }

            // Count and size add to whatever earlier calls stored, since nothing here resets them.
            fileCount += 1;
            fileTotalSize += fileinfo.size;

            // Same sentinel range update as in the media scans, taken over every named file.
            if (fileEarliestTime == TransferScanner.UNSET_TIME) {
                fileEarliestTime = fileinfo.time;
            }
            if (fileLatestTime == TransferScanner.UNSET_TIME) {
                fileLatestTime = fileinfo.time;
            }
            if (fileinfo.time < fileEarliestTime) {
                fileEarliestTime = fileinfo.time;
            }

            if (fileinfo.time > fileLatestTime) {
                fileLatestTime = fileinfo.time;
            }
            // Lowercased so the extension checks see a single case; the lowercased name is also
            // what becomes the item's title.
            name = name.toLowerCase();
            // The checks run in this order and the first match wins, so a name that passes two
            // tests takes the earlier code. Every code used here has a matching icon case in
            // FileTypeAdapter.
            if (com.tencent.belnonor.filescanner.FileExtensions.isWordDoc(name)) {
                FileCategoryItem item = new FileCategoryItem();
                item.typeCode = 4;
                item.title = name;
                items.add(item);
            } else if (com.tencent.belnonor.filescanner.FileExtensions.isSpreadsheet(name)) {
                FileCategoryItem item = new FileCategoryItem();
                item.typeCode = 5;
                item.title = name;
                items.add(item);
            } else if (com.tencent.belnonor.filescanner.FileExtensions.isPresentation(name)) {
                FileCategoryItem item = new FileCategoryItem();
                item.typeCode = 6;
                item.title = name;
                items.add(item);
            } else if (com.tencent.belnonor.filescanner.FileExtensions.isPdf(name)) {
                FileCategoryItem item = new FileCategoryItem();
                item.typeCode = 7;
                item.title = name;
                items.add(item);
            } else if (com.tencent.belnonor.filescanner.FileExtensions.isText(name)) {
                FileCategoryItem item = new FileCategoryItem();
                item.typeCode = 5;
                item.title = name;
                items.add(item);
            } else if (com.tencent.belnonor.filescanner.FileExtensions.isArchive(name)) {
                FileCategoryItem item = new FileCategoryItem();
                item.typeCode = 10;
                item.title = name;
                items.add(item);
            } else if (com.tencent.belnonor.filescanner.FileExtensions.isAudio(name)) {
                FileCategoryItem item = new FileCategoryItem();
                item.typeCode = 11;
                item.title = name;
                items.add(item);
            } else if (com.tencent.belnonor.filescanner.FileExtensions.isMindMap(name)) {
                FileCategoryItem item = new FileCategoryItem();
                item.typeCode = 12;
                item.title = name;
                items.add(item);
            } else if (com.tencent.belnonor.filescanner.FileExtensions.isApk(name)) {
                FileCategoryItem item = new FileCategoryItem();
                item.typeCode = 13;
                item.title = name;
                items.add(item);
            } else {
                // A name that no test matched gets code 14, which FileTypeAdapter shows with the
                // file_other drawable.
                FileCategoryItem item = new FileCategoryItem();
                item.typeCode = 14;
                item.title = name;
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Volatile because the background scan replaces the whole list, and readers on other threads
     * must see the new reference.
     */
    private volatile List<ImageInfo> images = new ArrayList<ImageInfo>();
    private volatile long imageTotalSize;
    private long imageEarliestTime = TransferScanner.UNSET_TIME;
    private long imageLatestTime = TransferScanner.UNSET_TIME;

    private volatile List<ImageInfo> videos = new ArrayList<ImageInfo>();
    private volatile long videoTotalSize;
    private long videoEarliestTime = TransferScanner.UNSET_TIME;
    private long videoLatestTime = TransferScanner.UNSET_TIME;

    private List<ImageInfo> otherFiles = new ArrayList<ImageInfo>();
    private long otherEarliestTime = TransferScanner.UNSET_TIME;
    private long otherLatestTime = TransferScanner.UNSET_TIME;

    private long docTotalSize;
    private long docEarliestTime = TransferScanner.UNSET_TIME;
    private long docLatestTime = TransferScanner.UNSET_TIME;

    private long audioEarliestTime = TransferScanner.UNSET_TIME;
    private long audioLatestTime = TransferScanner.UNSET_TIME;

    private long videoSelectedSize = 0;
    private long imageSelectedSize = 0;

    private long fileCount;
    private long fileTotalSize;
    private long fileEarliestTime = TransferScanner.UNSET_TIME;
    private long fileLatestTime = TransferScanner.UNSET_TIME;

    /**
     * Exactly three entries, one per =? placeholder in the video query; adding or removing a type
     * means changing that selection string as well.
     */
    public static final String[] VIDEO_MIME_TYPES = new String[]{
            "video/mp4",
            "video/mov",
            "video/3gp"
    };
    /**
     * Exactly three entries, one per =? placeholder in the image query, which must change along
     * with this array.
     */
    public static final String[] IMAGE_MIME_TYPES = new String[]{
            "image/jpeg",
            "image/jpg",
            "image/png"
    };
    private RcmAppInfo recommendApp;

    /**
     * Sentinel for a time range with no entries yet. getCappedTime and the scans check for it
     * before treating a field as a real time.
     */
    private static long UNSET_TIME = -1L;
    private static final String LOG_TAG = "d";
}
