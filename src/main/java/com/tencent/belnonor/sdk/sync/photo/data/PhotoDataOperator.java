/*
 * Collects a description of each local contact that has a photo, for a sync request. It asks the
 * system contact DAO for the ids of contacts with photos, loads those contacts in batches of 100
 * with a photo-only filter, and turns each non-dirty one into a PhotoItem holding its id, the MD5
 * hex of its PHOTO raw data and an empty URL. Each entry of a loaded batch is reported to the
 * ProgressListener. When caching is requested, the photo bytes of one loaded batch are kept in a
 * map that getPhotoMap returns afterwards, so getPhotoMap is read after getPhotoItems2.
 */
package com.tencent.belnonor.sdk.sync.photo.data;

import android.content.Context;

import com.tencent.belnonor.sdk.contract.SyncItem;
import com.tencent.qqpim.sdk.dao.DaoFactory;
import com.tencent.belnonor.sdk.sync.contact.SYSContactDao;
import com.tencent.qqpim.sdk.model.VcardProperty;
import com.tencent.qqpim.sdk.model.contact.ContactData;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import protocol.PhotoItem;
import app.util.Md5Utils;

/**
 * 用于操作联系人照片
 *
 */
public class PhotoDataOperator {

    private final Context context;

    /**
     * Called for each entry of every loaded batch with no null check, so it must be set whenever
     * any contact has a photo.
     */
    private ProgressListener listener = null;

    private Map<String, byte[]> photoMap = null;//缓存的照片数据,key为联系人id,value是照片二进制数据

    public PhotoDataOperator(Context c, ProgressListener progressListener) {
        this.context = c;
        this.listener = progressListener;
    }

    /**
     * 获取本地有照片的联系人生成的打包信息
     * @param cachePhotos   是否要缓存照片数据
     * @return
     */
    public ArrayList<PhotoItem> getPhotoItems2(boolean cachePhotos) {
        //生成对象
        ArrayList<PhotoItem> photoItems = new ArrayList<PhotoItem>();
        // 获取系统联系人DAO
        SYSContactDao contactDao = (SYSContactDao) DaoFactory.getDaoByType(1, context);

        //单独获取有照片的联系人ID
        long getAllEntityIdWithPhotoStartTime = System.currentTimeMillis();
        List<String> contactIds = contactDao.getAllEntityIdWithPhoto();
        long getAllEntityIdWithPhotoTimeTimediff = System.currentTimeMillis() - getAllEntityIdWithPhotoStartTime;
        Logger.i("SyncPhotoDataOperator", "getPhotoItems(),getAllEntityIdWithPhoto time=" + getAllEntityIdWithPhotoTimeTimediff);
        // Returns an empty list rather than null when no contact has a photo.
        if (contactIds == null || contactIds.size() == 0) {
            return photoItems;
        }
        int total = contactIds.size();
        // Ceiling division: 250 ids give 2 + 1 = 3 batches, and 200 ids give exactly 2.
        int batchSize = total / 100 + ((total % 100 == 0) ? 0 : 1);
        SyncItem[] cacheContacts = null;
        int current = 0;
        for (int i = 1; i <= batchSize; i++) {
            //分批读取
            int readSize = 0;
            if (i == batchSize) { // last one
                // The last batch takes the remainder, or a full 100 when the count divides evenly;
                // with 250 ids it is a batch of 50 starting at index 200.
                readSize = total % 100 == 0 ? 100 : total % 100;
            } else {
                readSize = 100;
            }
            int startIndex = (i - 1) * 100;
            // subList's end index is exclusive, so each batch covers startIndex up to startIndex +
            // readSize, and the last one ends exactly at total.
            List<String> oneBatchOfIds = contactIds.subList(startIndex, startIndex + readSize);
            SyncItem[] someContactsBatch = contactDao.queryBatch(oneBatchOfIds.toArray(new String[oneBatchOfIds.size()]), SyncItem.FilterType.FILTER_CONTACT_ONLY_PHOTO);//获取一批联系人(根据联系人id列表)
            // A batch that loads nothing is skipped without progress calls, so current can finish
            // below total.
            if (someContactsBatch == null || someContactsBatch.length == 0) {
                continue;
            }
            //缓存起来
            if (cachePhotos) {
                int loadedSize = someContactsBatch.length;
                if (cacheContacts == null || cacheContacts.length == 0) {
                    cacheContacts = new SyncItem[loadedSize];
                    System.arraycopy(someContactsBatch, 0, cacheContacts, 0, loadedSize);
                } else {
                    //只保留数量最多的一批
                    if (loadedSize > cacheContacts.length) {
                        // A later batch replaces the kept one only when it is strictly larger, so
                        // with equal sizes the earlier batch stays; with 250 ids the first batch
                        // of 100 is kept over the second 100 and the final 50.
                        cacheContacts = new SyncItem[loadedSize];
                        System.arraycopy(someContactsBatch, 0, cacheContacts, 0, loadedSize);
                    }
                }
            }
            //遍历每一个联系人
            for (SyncItem aContactItem : someContactsBatch) {
                //进度
                ++current;
                // Progress counts every entry of the batch, including null and dirty ones that
                // produce no item, against the total number of ids.
                listener.onProgress(current, total);
                //联系人对象判空
                if (aContactItem == null) {
                    continue;
                }
                ContactData contactEntry = (ContactData) aContactItem;
                //读到脏数据,则不上传照片
                if (contactEntry.isDirty()) {
                    continue;
                }
                //创建对应的照片对象
                PhotoItem photoItem = new PhotoItem();
                photoItem.id = aContactItem.getKey();//id
                byte[] photoBytes = getPhoto(contactEntry);
                // A contact without photo data still gets an item, with an empty md5.
                String photoMD5 = photoBytes == null ? "" : Md5Utils.md5HexOfBytes(photoBytes);//照片二进制数据生成md5
                photoItem.md5 = photoMD5;
                Logger.i("SyncPhotoDataOperator", "getPhotoItems photoMd5= " + photoMD5 + " id=" + aContactItem.getKey());
                // The URL is sent empty; the items the engine reads back from the response carry
                // the URLs it posts to and downloads from.
                photoItem.url = "";
                //将照片对象添加到本地列表中
                photoItems.add(photoItem);
            }
        }
        Logger.i("SyncPhotoDataOperator", "getPhotoItems(),photoItems.size=" + photoItems.size());

        if (cachePhotos) {//不缓存时photoMap为null
            // The map is built from the kept batch only.
            photoMap = buildPhotoMap(cacheContacts);
        }
        return photoItems;
    }

    /**
     * 根据联系人数组生成联系人Id到照片的map映射
     *
     * @param contactItems
     * @return
     */
    private Map<String, byte[]> buildPhotoMap(SyncItem[] contactItems) {
        // Returns null, not an empty map, when given no contacts; null contacts and empty keys are
        // skipped, a contact with no PHOTO property maps to null, and a repeated key keeps the
        // last photo.
        Map<String, byte[]> photoMap = null;
        if (contactItems == null || contactItems.length == 0) {
            return photoMap;
        }
        if (contactItems != null && contactItems.length > 0) {
            photoMap = new HashMap<String, byte[]>();
            for (SyncItem contactItem : contactItems) {
                if (contactItem == null) {
                    continue;
                }
                ContactData contactEntry = (ContactData) contactItem;
                String id = contactEntry.getKey();
                if (StringUtil.isEmpty(id)) {
                    continue;
                }
                photoMap.put(id, getPhoto(contactEntry));
            }
        }
        return photoMap;
    }

    /**
     * 获取缓存的照片map
     *
     * @return
     */
    public Map<String, byte[]> getPhotoMap() {
        // Null until a getPhotoItems2(true) call has loaded at least one batch.
        return photoMap;
    }

    /**
     * The picture of a contact read with FILTER_CONTACT_ONLY_PHOTO: the raw data of its PHOTO
     * property, or null when it has none.
     */
    private static byte[] getPhoto(ContactData contact) {
        VcardProperty photo = contact.getProperty("PHOTO");
        return photo == null ? null : photo.getRawData();
    }

    /**
     * Receives scan progress as (current, total), where total is the number of contact ids that
     * have a photo.
     */
    public interface ProgressListener {
        void onProgress(int current, int total);
    }
}
