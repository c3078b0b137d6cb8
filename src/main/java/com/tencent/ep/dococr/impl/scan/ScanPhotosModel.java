package com.tencent.ep.dococr.impl.scan;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import bitmap.BitmapCache;

import storage.FileSaver;

import document.ScanDocument;
import document.ScanPage;

import util.FileCleaner;
import util.FilterConfig;

import service.ServiceLocator;

import executor.BackgroundExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 扫描图片的model 类
 */
public class ScanPhotosModel implements Parcelable {
    /**
     * Copied to and from ScanDocument.type and carried through the parcel; nothing else in this
     * class reads it.
     */
    private int type = 0;
    /**
     * Ordinal of ScanDocument.ScanType, kept as an int so the parcel can store it; -1 means no
     * scan type has been set.
     */
    private int scanTypeIndex = -1;
    private long createTime = 0;
    private long updateTime = 0;
    private String name = "";
    private List<PhotoData> photos = new ArrayList<>();

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Maps the stored ordinal back to the enum; any negative index gives null instead of an array
     * lookup.
     */
    public ScanDocument.ScanType getScanType() {
        if (scanTypeIndex < 0) {
            return null;
        }
        return ScanDocument.ScanType.values()[scanTypeIndex];
    }

    public int getTypeCode() {
        ScanDocument.ScanType scanType = getScanType();
        if (scanType == null) {
            return 9999;
        }
        switch (scanType) {
            case TYPE_SCAN:
                return 8;
            case TYPE_WORD:
                return 5;
            default:
                return 9999;
        }
    }

    /**
     * Stores only the ordinal, so a null argument throws NullPointerException, and reordering the
     * enum changes what earlier saved or parcelled indexes decode to.
     */
    public void setScanType(ScanDocument.ScanType scanType) {
        this.scanTypeIndex = scanType.ordinal();
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<PhotoData> getPhotos() {
        return photos;
    }

    public void setPhotos(List<PhotoData> photos) {
        this.photos = photos;
    }

    public ScanPhotosModel() {

    }

    /**
     * Reads in the same order writeToParcel writes: type, scanTypeIndex, createTime, updateTime,
     * name, then the photo list rebuilt with PhotoData.CREATOR.
     */
    protected ScanPhotosModel(Parcel in) {
        type = in.readInt();
        scanTypeIndex = in.readInt();
        createTime = in.readLong();
        updateTime = in.readLong();
        name = in.readString();
        photos = in.createTypedArrayList(PhotoData.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the wire format; any change must be mirrored in the parcel
     * constructor above.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(scanTypeIndex);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeString(name);
        dest.writeTypedList(photos);
    }

    /**
     * 生成文档数据，并把图片保存到文档目录下
     */
    public ScanDocument toDocument() {
        // The update time is stamped in seconds before anything else, because both the folder name
        // and the document's updateTime come from it.
        setUpdateTime(new Date().getTime() / 1000L);
        // The folder name is the update time plus a random 0–99 offset, so with an update time of
        // 1000 and a draw of 42 the folder is named "1042"; two saves in the same second can still
        // land on the same name.
        String dirPath = FileSaver.getDocumentDir("" + (getUpdateTime() + (int) (Math.random() * 100.0)));
        ScanDocument document = new ScanDocument();
        document.dirPath = dirPath;
        // The id is a random UUID with its dashes removed (32 hex characters), followed by a
        // random number from 0 to 99.
        document.id = UUID.randomUUID().toString().replaceAll("-", "") + (int) (Math.random() * 100.0);
        document.name = getName();
        document.createTime = getCreateTime();
        document.updateTime = getUpdateTime();
        document.scanType = getScanType();
        document.typeCode = getTypeCode();
        // Photos whose file copy fails are skipped, so the document can have fewer pages than the
        // model has photos.
        document.pages = createPages(dirPath);
        // For type code 5 every page is given the document's id, replacing the random id
        // createPages set on it.
        if (getTypeCode() == 5 && document.pages != null) {
            // 文档模式下所有页面使用文档的 id
            Iterator<ScanPage> iterator = document.pages.iterator();
            while (iterator.hasNext()) {
                iterator.next().id = document.id;
            }
        }
        return document;
    }

    /**
     * 把每张照片复制到文档目录并生成页面数据
     */
    public CopyOnWriteArrayList<ScanPage> createPages(String dirPath) {
        // For each photo in list order, copies one image file into dirPath under a fresh
        // BitmapCache name with a ".jpg" suffix, and builds a page only if the copy returns true.
        CopyOnWriteArrayList<ScanPage> pages = new CopyOnWriteArrayList<>();
        for (int i = 0; i < photos.size(); i++) {
            PhotoData data = photos.get(i);
            String fileName = BitmapCache.generateName();
            String imagePath = dirPath + File.separator + fileName + ".jpg";
            int typeCode = getTypeCode();
            // 文档模式保存滤镜处理后的图片，否则保存原图
            if (typeCode == 5 ? FileSaver.copyFile(data.getDisplayPath(), imagePath) : FileSaver.copyFile(data.getCroppedPath(), imagePath)) {
                ScanPage page = new ScanPage();
                page.filterType = 1;
                page.id = UUID.randomUUID().toString().replaceAll("-", "") + (int) (Math.random() * 100.0);
                page.imagePath = imagePath;
                // The frame is stored as text from Frame.toString: four "{x, y}" pairs joined by
                // "|", all zeros if the frame lacks a corner.
                page.frameInfo = data.getFrame().toString();
                page.rotation = data.getRotation();
                page.rawPath = data.getRawPath();
                Filter filter = data.getFilter();
                // Filter.getType already replaces a stored 0 with the configured default, so this
                // branch falls back to FilterConfig only if getType still yields 0.
                if (filter.getType() != 0) {
                    page.filterType = filter.getType();
                } else {
                    page.filterType = FilterConfig.getInstance().getDefaultFilterType();
                }
                if (typeCode == 5) {
                    page.typeCode = 5;
                }
                // Integer progress is scaled to a fraction, e.g. the Filter default of 50 becomes
                // 0.5F; fromPage multiplies it back by 100.
                page.filterProgress = filter.getProgress() / 100.0F;
                String processedPath = data.getProcessedPath();
                String originalPath = data.getOriginalPath();
                // Both paths are copied only as a pair; if either is empty, the page keeps its own
                // defaults for both.
                if (!processedPath.isEmpty() && !originalPath.isEmpty()) {
                    page.processedPath = processedPath;
                    page.originalPath = originalPath;
                }
                pages.add(page);
                // The thumbnail always comes from the display path, whichever source file was
                // copied above, and is skipped when that bitmap cannot be loaded.
                Bitmap bitmap = BitmapCache.load(data.getDisplayPath());
                if (bitmap != null) {
                    BitmapCache.writeToFile(FileSaver.getThumbnailPath(page), bitmap);
                }
            }
        }
        return pages;
    }

    /**
     * Copies the document's header fields and builds one PhotoData per page in page order;
     * document.pages must not be null, and setScanType throws if document.scanType is null.
     */
    public static ScanPhotosModel fromDocument(ScanDocument document) {
        ScanPhotosModel model = new ScanPhotosModel();
        model.setType(document.type);
        model.setScanType(document.scanType);
        model.setCreateTime(document.createTime);
        model.setUpdateTime(document.updateTime);
        model.setName(document.name);
        List<PhotoData> photos = new ArrayList<>();
        model.setPhotos(photos);
        List<ScanPage> pages = document.pages;
        for (int i = 0; i < pages.size(); i++) {
            photos.add(PhotoData.fromPage(pages.get(i)));
        }
        return model;
    }

    public static final Creator<ScanPhotosModel> CREATOR = new Creator<ScanPhotosModel>() {
        @Override
        public ScanPhotosModel createFromParcel(Parcel in) {
            return new ScanPhotosModel(in);
        }

        @Override
        public ScanPhotosModel[] newArray(int size) {
            return new ScanPhotosModel[size];
        }
    };

    /**
     * 照片数据，包含：
     * 1. 图片的像素信息，宽，高等
     * 2. 图片 frame 去截图的frame 信息
     * 3. 图片原始的地址，剪裁后的地址，算法处理后图片的地址
     */
    public static class PhotoData implements Parcelable {
        /**
         * Each PhotoData looks up the executor when it is constructed, including during
         * unparcelling; it is used only by the clear methods and is not written to the parcel.
         */
        private final BackgroundExecutor cacheService = ServiceLocator.get(BackgroundExecutor.class);

        private int index = 0;
        private int width = 0;
        private int height = 0;
        /**
         * Set to a dash-free random UUID by the public constructor, or to the page id by fromPage.
         */
        private String uuid;
        private String rawPath = "";
        private String processedPath = "";
        private String originalPath = "";
        private String croppedPath = "";
        private String filteredPath = "";
        private String displayPath = "";
        private String previewPath = "";
        /**
         * Degrees, changed only through rotate; fromPage builds it from the page's stored
         * rotation.
         */
        private int rotation = 0;
        private Frame frame = new Frame();
        private Filter filter = new Filter(0);

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getRawPath() {
            return rawPath;
        }

        public void setRawPath(String uuid) {
            this.rawPath = uuid;
        }

        public String getProcessedPath() {
            return processedPath;
        }

        public void setProcessedPath(String processedPath) {
            this.processedPath = processedPath;
        }

        public String getOriginalPath() {
            return originalPath;
        }

        public void setOriginalPath(String originalPath) {
            this.originalPath = originalPath;
        }

        public String getCroppedPath() {
            return croppedPath;
        }

        public void setCroppedPath(String uuid) {
            this.croppedPath = uuid;
        }

        public String getFilteredPath() {
            return filteredPath;
        }

        public void setFilteredPath(String filteredPath) {
            this.filteredPath = filteredPath;
        }

        public String getDisplayPath() {
            return displayPath;
        }

        public void setDisplayPath(String uuid) {
            this.displayPath = uuid;
        }

        public String getPreviewPath() {
            return previewPath;
        }

        public void setPreviewPath(String uuid) {
            this.previewPath = uuid;
        }

        public int getRotation() {
            return rotation;
        }

        /**
         * Adds the angle and wraps with Java's %, so 270 + 90 gives 0, but a negative total stays
         * negative, e.g. 0 + -90 gives -90.
         */
        public void rotate(int angle) {
            this.rotation = (this.getRotation() + angle) % 360;
        }

        public Frame getFrame() {
            return frame;
        }

        public void setFrame(Frame frame) {
            this.frame = frame;
        }

        public Filter getFilter() {
            return filter;
        }

        public void setFilter(Filter filter) {
            this.filter = filter;
        }

        public PhotoData() {
            this.uuid = UUID.randomUUID().toString().replaceAll("-", "");
        }

        /**
         * Must read the same fields in the same order as writeToParcel below; frame and filter are
         * read as nested Parcelables.
         */
        protected PhotoData(Parcel in) {
            index = in.readInt();
            width = in.readInt();
            height = in.readInt();
            uuid = in.readString();
            rawPath = in.readString();
            processedPath = in.readString();
            originalPath = in.readString();
            croppedPath = in.readString();
            this.filteredPath = in.readString();
            displayPath = in.readString();
            previewPath = in.readString();
            rotation = in.readInt();
            frame = in.readParcelable(Frame.class.getClassLoader());
            filter = in.readParcelable(Filter.class.getClassLoader());
        }

        public static final Creator<PhotoData> CREATOR = new Creator<PhotoData>() {
            @Override
            public PhotoData createFromParcel(Parcel in) {
                return new PhotoData(in);
            }

            @Override
            public PhotoData[] newArray(int size) {
                return new PhotoData[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Each bitmap getter loads a different path: this one the cropped path, the next the
         * filtered path, then the display path and the preview path; each returns whatever
         * BitmapCache.load gives.
         */
        public Bitmap getOriginalBitmap() {
            return BitmapCache.load(getCroppedPath());
        }

        public Bitmap getCroppedBitmap() {
            return BitmapCache.load(getFilteredPath());
        }

        public Bitmap getFilteredBitmap() {
            return BitmapCache.load(getDisplayPath());
        }

        public Bitmap getPreviewBitmap() {
            return BitmapCache.load(getPreviewPath());
        }

        /**
         * 重置原图框选区域
         */
        public void resetFrame() {
            // Skips only when both sizes are 0; with just one of them 0 a degenerate frame is
            // still built.
            int w = getWidth();
            int h = getHeight();
            if (w == 0 && h == 0) {
                return;
            }

            // The new frame covers the full image: corners at (0,0), (w,0), (0,h) and (w,h), so a
            // 800×600 photo gives (800,600) as bottom-right.
            Frame frame = new Frame();
            frame.setTopLeft(new Coordinate(0, 0));
            frame.setTopRight(new Coordinate(w, 0));
            frame.setBottomLeft(new Coordinate(0, h));
            frame.setBottomRight(new Coordinate(w, h));
            setFrame(frame);
        }

        /**
         * 保持bitmap
         */
        public void cacheBitmap(Bitmap bitmap) {
            // The display path also serves as the cache key: the first call saves the bitmap and
            // records the key returned, later calls overwrite the entry under that same key.
            if (bitmap == null) return;
            String uuid = getDisplayPath();
            if (TextUtils.isEmpty(uuid)) {
                uuid = BitmapCache.save(bitmap);
                setDisplayPath(uuid);
            } else {
                BitmapCache.update(uuid, bitmap);
            }
        }

        /**
         * 清除原图的缓存
         */
        public void clearOriginalBitmap() {
            // Width and height are zeroed first, even when there is no file to delete, so
            // resetFrame does nothing until new sizes are set.
            setHeight(0);
            setWidth(0);
            if (TextUtils.isEmpty(getCroppedPath())) {
                return;
            }

            // 后台删除文件
            final String path = getCroppedPath();
            setCroppedPath(null);
            cacheService.execute(new Runnable() {
                @Override
                public void run() {
                    FileCleaner.delete(new File(path));
                }
            }, "CLEAR_ORIGINAL_BITMAP_CACHE");
        }

        /**
         * 清除裁剪图的缓存
         */
        public void clearCroppedBitmap() {
            // Same pattern as clearOriginalBitmap for the filtered path, but the image sizes are
            // left unchanged.
            if (TextUtils.isEmpty(getFilteredPath())) {
                return;
            }

            // 后台删除文件
            final String path = getFilteredPath();
            setFilteredPath(null);
            cacheService.execute(new Runnable() {
                @Override
                public void run() {
                    FileCleaner.delete(new File(path));
                }
            }, "CLEAR_CROPPED_BITMAP_CACHE");
        }

        /**
         * 清除滤镜的缓存
         */
        public void clearFilteredBitmap() {
            // Same pattern for the display path; afterwards cacheBitmap will save a new cache
            // entry instead of updating the old one.
            if (TextUtils.isEmpty(getDisplayPath())) {
                return;
            }

            // 后台删除文件
            final String path = getDisplayPath();
            setDisplayPath(null);
            cacheService.execute(new Runnable() {
                @Override
                public void run() {
                    FileCleaner.delete(new File(path));
                }
            }, "CLEAR_FILTER_BITMAP_CACHE");
        }

        /**
         * 清除所有bitmap
         */
        public void clearAllBitmaps() {
            // Clears the display, filtered and cropped paths in that order; each deletion runs in
            // the background, so the files may still exist when this returns.
            clearFilteredBitmap();
            clearCroppedBitmap();
            clearOriginalBitmap();
        }

        /**
         * Wire order: the int and string fields, then rotation, then the frame and filter as
         * nested Parcelables.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(index);
            dest.writeInt(width);
            dest.writeInt(height);
            dest.writeString(uuid);
            dest.writeString(rawPath);
            dest.writeString(processedPath);
            dest.writeString(originalPath);
            dest.writeString(croppedPath);
            dest.writeString(this.filteredPath);
            dest.writeString(displayPath);
            dest.writeString(previewPath);
            dest.writeInt(rotation);
            dest.writeParcelable(frame, flags);
            dest.writeParcelable(filter, flags);
        }

        /**
         * Restores only index, uuid, preview path, filter and rotation; width, height and the
         * other paths keep their empty defaults, so the cropped, filtered and display bitmap
         * getters have no file to load.
         */
        public static PhotoData fromPage(ScanPage page) {
            PhotoData data = new PhotoData();
            data.setIndex(page.index);
            data.setUuid(page.id);
            // The preview path is whatever BitmapCache.cacheFile returns for the page's thumbnail
            // file.
            data.setPreviewPath(BitmapCache.cacheFile(FileSaver.getThumbnailPath(page)));
            Filter filter = new Filter(page.filterType);
            // Reverses createPages' scaling with truncation, e.g. 0.5 becomes 50 and 0.499 becomes
            // 49.
            filter.setProgress((int) (page.filterProgress * 100));
            data.setFilter(filter);
            // Starting from 0, the stored rotation wraps through rotate, so 450 would become 90.
            data.rotate(page.rotation);
            return data;
        }
    }

    /**
     * 图像边框坐标
     */
    public static class Frame implements Parcelable {
        /**
         * Any corner may be null; callers check isComplete, or getOrderedCorners returns null,
         * before relying on all four.
         */
        private Coordinate topLeft, topRight, bottomLeft, bottomRight;

        public Frame() {

        }

        public Coordinate getTopLeft() {
            return this.topLeft;
        }

        public void setTopLeft(Coordinate topLeft) {
            this.topLeft = topLeft;
        }

        public Coordinate getTopRight() {
            return this.topRight;
        }

        public void setTopRight(Coordinate topRight) {
            this.topRight = topRight;
        }

        public Coordinate getBottomLeft() {
            return this.bottomLeft;
        }

        public void setBottomLeft(Coordinate bottomRight) {
            this.bottomLeft = bottomRight;
        }

        public Coordinate getBottomRight() {
            return this.bottomRight;
        }

        public void setBottomRight(Coordinate bottomRight) {
            this.bottomRight = bottomRight;
        }

        /**
         * 重新计算坐标，按照从左上角开始计算
         *
         * @param center           旋转中心
         * @param angle            旋转角度
         * @param originWidth      x 方向偏移
         * @param originHeight     y 方向偏移
         * @param originImageSize  坐标最小值
         * @param rotatedImageSize 坐标最大值
         */
        public void rotateCornersStartingTopLeft(Point center, int angle, int originWidth,
                                                 int originHeight, Point originImageSize, Point rotatedImageSize) {
            // Rotates each present corner about the center, then moves the results to new slots:
            // old top-right becomes top-left, old bottom-right becomes top-right, old top-left
            // becomes bottom-left and old bottom-left becomes bottom-right.
            Coordinate newTL = null, newTR = null, newBL = null, newBR = null;
            if (topRight != null) {
                newTR = rotateCoordinate(this.topRight, center, angle, originWidth, originHeight, originImageSize, rotatedImageSize);
            }

            if (bottomRight != null) {
                newBR = rotateCoordinate(this.bottomRight, center, angle, originWidth, originHeight, originImageSize, rotatedImageSize);
            }
            if (bottomLeft != null) {
                newBL = rotateCoordinate(this.bottomLeft, center, angle, originWidth, originHeight, originImageSize, rotatedImageSize);
            }
            if (this.topLeft != null) {
                newTL = rotateCoordinate(this.topLeft, center, angle, originWidth, originHeight, originImageSize, rotatedImageSize);
            }

            // A missing source corner leaves its target slot as it was instead of setting it to
            // null.
            if (newTR != null) {
                this.setTopLeft(newTR);
            }
            if (newBR != null) {
                this.setTopRight(newBR);
            }
            if (newTL != null) {
                this.setBottomLeft(newTL);
            }
            if (newBL != null) {
                this.setBottomRight(newBL);
            }
        }

        /**
         * 重新计算坐标，按照从左下角开始计算
         *
         * @param center           旋转中心
         * @param angle            旋转角度
         * @param originWidth      x 方向偏移
         * @param originHeight     y 方向偏移
         * @param originImageSize  坐标最小值
         * @param rotatedImageSize 坐标最大值
         */
        public void rotateCornersStartingBottomLeft(Point center, int angle, int originWidth,
                                                    int originHeight, Point originImageSize, Point rotatedImageSize) {
            // Same rotation as rotateCornersStartingTopLeft with another slot mapping: old
            // bottom-left goes to top-left, old top-left to top-right, old top-right to
            // bottom-right and old bottom-right to bottom-left.
            Coordinate newTL = null, newTR = null, newBL = null, newBR = null;
            if (bottomLeft != null) {
                newTL = rotateCoordinate(this.bottomLeft, center, angle, originWidth, originHeight, originImageSize, rotatedImageSize);
            }

            if (this.topLeft != null) {
                newTR = rotateCoordinate(this.topLeft, center, angle, originWidth, originHeight, originImageSize, rotatedImageSize);
            }
            if (topRight != null) {
                newBR = rotateCoordinate(this.topRight, center, angle, originWidth, originHeight, originImageSize, rotatedImageSize);
            }

            if (bottomRight != null) {
                newBL = rotateCoordinate(this.bottomRight, center, angle, originWidth, originHeight, originImageSize, rotatedImageSize);
            }

            if (newTL != null) {
                this.setTopLeft(newTL);
            }
            if (newTR != null) {
                this.setTopRight(newTR);
            }
            if (newBL != null) {
                this.setBottomLeft(newBL);
            }
            if (newBR != null) {
                this.setBottomRight(newBR);
            }
        }

        /**
         * 将原图处理为选择框，边角将在四个顶角
         */
        public void resetToBitmap(Bitmap bitmap) {
            // Puts the corners at the bitmap's edges, e.g. (0,0), (640,0), (0,480) and (640,480)
            // for a 640×480 bitmap; a null bitmap throws.
            setTopLeft(new Coordinate(0, 0));
            setTopRight(new Coordinate(bitmap.getWidth(), 0));
            setBottomLeft(new Coordinate(0, bitmap.getHeight()));
            setBottomRight(new Coordinate(bitmap.getWidth(), bitmap.getHeight()));
        }

        /**
         * 将选框调整为左上，右上，右下，左下的顺序
         */
        public List<Coordinate> getOrderedCorners() {
            // Ignores the stored labels and orders the corners by position; the four inputs are
            // copied, so the frame itself is not changed.
            if (topLeft != null && topRight != null && bottomLeft != null && bottomRight != null) {
                Coordinate cTopLeft = new Coordinate(topLeft.getX(), topLeft.getY());
                Coordinate cTopRight = new Coordinate(topRight.getX(), topRight.getY());
                Coordinate cBottomLeft = new Coordinate(bottomLeft.getX(), bottomLeft.getY());
                Coordinate cBottomRight = new Coordinate(bottomRight.getX(), bottomRight.getY());

                ArrayList<Coordinate> corners = new ArrayList<Coordinate>();
                corners.add(cTopLeft);
                corners.add(cTopRight);
                corners.add(cBottomRight);
                corners.add(cBottomLeft);
                // After sorting by y, the two smallest-y points form the top pair and the other
                // two the bottom pair, and each pair is then sorted by x.
                corners = sortByY(corners);

                ArrayList<Coordinate> topGroup = new ArrayList<Coordinate>();
                topGroup.add(corners.get(0));
                topGroup.add(corners.get(1));

                ArrayList<Coordinate> bottomGroup = new ArrayList<Coordinate>();
                bottomGroup.add(corners.get(2));
                bottomGroup.add(corners.get(3));

                topGroup = sortByX(topGroup);
                bottomGroup = sortByX(bottomGroup);

                Coordinate newTopLeft = topGroup.get(0);
                Coordinate newTopRight = topGroup.get(1);
                // From the bottom pair the larger-x point is added first, so the list runs
                // clockwise: for (0,0), (100,0), (100,200), (0,200) it returns (0,0), (100,0),
                // (100,200), (0,200).
                Coordinate newBottomLeft = bottomGroup.get(1);
                Coordinate newBottomRight = bottomGroup.get(0);

                List<Coordinate> orderedCorners = new ArrayList<>();
                orderedCorners.add(newTopLeft);
                orderedCorners.add(newTopRight);
                orderedCorners.add(newBottomLeft);
                orderedCorners.add(newBottomRight);
                return orderedCorners;
            } else {
                return null;
            }
        }

        /**
         * Sorts the list in place in ascending x and returns the same list; equal x values compare
         * as 1, not 0.
         */
        private ArrayList<Coordinate> sortByX(ArrayList<Coordinate> corners) {
            Collections.sort(corners, new Comparator<Coordinate>() {
                public int compare(Coordinate lhs, Coordinate rhs) {
                    return compareByX(lhs, rhs);
                }

                public int compareByX(Coordinate lhs, Coordinate rhs) {
                    return lhs.getX() >= rhs.getX() ? 1 : -1;
                }
            });
            return corners;
        }

        /**
         * Same in-place ascending sort as sortByX, on y.
         */
        private ArrayList<Coordinate> sortByY(ArrayList<Coordinate> corners) {
            Collections.sort(corners, new Comparator<Coordinate>() {
                public int compare(Coordinate lhs, Coordinate rhs) {
                    return compareByY(lhs, rhs);
                }

                public int compareByY(Coordinate lhs, Coordinate rhs) {
                    return lhs.getY() >= rhs.getY() ? 1 : -1;
                }
            });
            return corners;
        }

        /**
         * Standard rotation about center: x' = cx + dx·cos − dy·sin and y' = cy + dx·sin + dy·cos,
         * then the offsets are added and the result is clamped between originSize and rotatedSize
         * on each axis.
         */
        private Coordinate rotateCoordinate(Coordinate point, Point center,
                                            double angle, int originWidth, int originHeight,
                                            Point originSize, Point rotatedSize) {

            // A zero angle returns the same object with no offset or clamping, as does a null
            // point or center.
            if (point == null || center == null || angle == 0) {
                return point;
            }

            double pointX = point.x;
            double pointY = point.y;
            double originX = center.x;
            double originY = center.y;
            double radianAngle = Math.toRadians(angle);
            double x, y;
            double newX, newY;
            // Example: point (10,0), center (0,0), angle 90 gives dx = 10, dy = 0, so x' ≈ 0 and
            // y' = 10 before the offset and clamp.
            x = pointX - originX;
            newX = x * Math.cos(radianAngle);
            y = pointY - originY;
            newX -= y * Math.sin(radianAngle);
            newX += originX;
            // The offset is added before clamping, so a corner pushed past the bounds sticks to
            // the edge, e.g. x = 700 with a maximum of 640 becomes 640.
            newX = Math.min(Math.max(originSize.x, newX + originWidth), rotatedSize.x);

            newY = x * Math.sin(radianAngle);
            newY += y * Math.cos(radianAngle);
            newY += originY;
            newY = Math.min(Math.max(originSize.y, newY + originHeight), rotatedSize.y);

            return new Coordinate(newX, newY);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            // Prints the ordered corners in list order, which is clockwise from top-left; an
            // incomplete frame prints four "{0.0, 0.0}" pairs.
            List<Coordinate> orderedCorners = getOrderedCorners();
            double lx, ly, rx, ry, tx, ty, bx, by;
            lx = ly = rx = ry = tx = ty = bx = by = 0;
            if (orderedCorners != null && orderedCorners.size() == 4) {
                Coordinate topLeft = orderedCorners.get(0);
                Coordinate topRight = orderedCorners.get(1);
                lx = topLeft.getX();
                ly = topLeft.getY();
                rx = topRight.getX();
                ry = topRight.getY();
            }

            if (orderedCorners != null && orderedCorners.size() == 4) {
                Coordinate bottomRight = orderedCorners.get(2);
                Coordinate bottomLeft = orderedCorners.get(3);
                tx = bottomLeft.getX();
                ty = bottomLeft.getY();
                bx = bottomRight.getX();
                by = bottomRight.getY();
            }

            // For the rectangle in the getOrderedCorners example this gives "{0.0, 0.0}|{100.0,
            // 0.0}|{100.0, 200.0}|{0.0, 200.0}", the form stored in ScanPage.frameInfo.
            return "{" + lx + ", " + ly + "}" + "|" + "{" + rx + ", " + ry + "}" + "|" +
                    "{" + bx + ", " + by + "}" + "|" + "{" + tx + ", " + ty + "}";
        }

        /**
         * Reads the corners in write order (top-left, top-right, bottom-left, bottom-right);
         * writeParcelable lets null corners come back as null.
         */
        protected Frame(Parcel in) {
            topLeft = in.readParcelable(Coordinate.class.getClassLoader());
            topRight = in.readParcelable(Coordinate.class.getClassLoader());
            bottomLeft = in.readParcelable(Coordinate.class.getClassLoader());
            bottomRight = in.readParcelable(Coordinate.class.getClassLoader());
        }

        public static final Creator<Frame> CREATOR = new Creator<Frame>() {
            @Override
            public Frame createFromParcel(Parcel in) {
                return new Frame(in);
            }

            @Override
            public Frame[] newArray(int size) {
                return new Frame[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(topLeft, flags);
            dest.writeParcelable(topRight, flags);
            dest.writeParcelable(bottomLeft, flags);
            dest.writeParcelable(bottomRight, flags);
        }

        /**
         * True only when all four corners are set, the same condition getOrderedCorners requires.
         */
        public boolean isComplete() {
            return topLeft != null && topRight != null && bottomRight != null && bottomLeft != null;
        }
    }

    /**
     * 坐标
     */
    public static class Coordinate implements Parcelable {
        /**
         * Immutable, so getOrderedCorners and rotateCoordinate always make new instances instead
         * of changing existing ones.
         */
        private final double x, y;

        public Coordinate(double x, double y) {
            this.x = x;
            this.y = y;
        }

        public double getX() {
            return x;
        }

        public double getY() {
            return y;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return "Coordinate{" +
                    "x=" + x +
                    ", y=" + y +
                    '}';
        }

        /**
         * Wire format is x then y as doubles, matching the parcel constructor.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeDouble(x);
            dest.writeDouble(y);
        }

        protected Coordinate(Parcel in) {
            x = in.readDouble();
            y = in.readDouble();
        }

        public static final Creator<Coordinate> CREATOR = new Creator<Coordinate>() {
            @Override
            public Coordinate createFromParcel(Parcel in) {
                return new Coordinate(in);
            }

            @Override
            public Coordinate[] newArray(int size) {
                return new Coordinate[size];
            }
        };
    }

    /**
     * 滤镜类型及强度
     */
    public static class Filter implements Parcelable {
        /**
         * A type of 0 means not chosen yet; progress starts at 50, which createPages turns into
         * 0.5.
         */
        private int type = 0;
        private int progress = 50;

        /**
         * Lazily replaces 0 with the configured default and stores it, so toString or
         * writeToParcel called before the first getType still show 0.
         */
        public int getType() {
            if (this.type == 0) {
                setType(FilterConfig.getInstance().getDefaultFilterType());
            }
            return type;
        }

        public void setType(int filterType) {
            this.type = filterType;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        /**
         * Goes through setType, so passing 0 keeps the default unresolved until getType is called.
         */
        public Filter(int type) {
            setType(type);
        }

        /**
         * Assigns the fields directly, so a parcelled 0 stays 0 until getType is called.
         */
        protected Filter(Parcel in) {
            type = in.readInt();
            progress = in.readInt();
        }

        public static final Creator<Filter> CREATOR = new Creator<Filter>() {
            @Override
            public Filter createFromParcel(Parcel in) {
                return new Filter(in);
            }

            @Override
            public Filter[] newArray(int size) {
                return new Filter[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return "Filter{" +
                    "type=" + type +
                    ", progress=" + progress +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(type);
            dest.writeInt(progress);
        }

        /**
         * Goes through getType, so an unset type is first resolved to the default; types 1 to 5
         * have fixed display labels and any other code gives an empty string.
         */
        public String getLabel() {
            switch (getType()) {
                case 5:
                    return "灰度";
                case 3:
                    return "黑白";
                case 2:
                    return "高亮";
                case 4:
                    return "高亮并锐化";
                case 1:
                    return "原图";
                default:
                    return "";
            }
        }
    }
}
