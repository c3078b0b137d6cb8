/*
 * Separates imported bookmarks into those whose URL is already known and those to add. A URL set
 * is filled from the bookmark DAO on the first non-empty call and kept for the object's life.
 * Every item checked also puts its URL into the set, so a URL seen twice in one import, or again
 * in a later call on the same object, counts as a repeat after the first time.
 */
package com.tencent.transfer.services.localdata.merger.bookmark;

import app.transfer.BackupItem;
import app.transfer.ContactDao;
import com.tencent.transfer.services.dataprovider.dao.bookmark.SYSBookmarkDao;
import contact.vcard.ContactHelper;
import com.tencent.transfer.services.localdata.merger.IRemoveRepeatList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BookmarkRepeatHelp implements IRemoveRepeatList {

    /**
     * Null until the first non-empty call, which is the only call that reads currentDao; null URLs
     * from the DAO are not added.
     */
    private Set mBookmarkUrlSet = null;

    @Override
    public List removeRepeat(ContactDao currentDao, List dataList, List addList) {
        SYSBookmarkDao dao = null;
        List repeatList = null;

        //1、提取当前数据库对应的字段
        if (dataList == null || dataList.size() == 0) {
            // Nothing is classified and addList is left untouched; addList must be non-null
            // otherwise.
            return null;
        }
        if (mBookmarkUrlSet == null) {
            mBookmarkUrlSet = new HashSet();
            dao = (SYSBookmarkDao) currentDao;
            List urlList = dao.getAllUrl();
            String url = null;
            if (urlList != null && urlList.size() > 0) {
                for (int i = 0; i < urlList.size(); i++) {
                    url = (String) urlList.get(i);
                    if (url != null) {
                        mBookmarkUrlSet.add(url);
                    }
                }
            }
        }

        //2、重复列表
        repeatList = new ArrayList();
        if (mBookmarkUrlSet == null || mBookmarkUrlSet.size() == 0) {
            for (int i = 0; i < dataList.size(); i++) {
                BackupItem entity = (BackupItem) dataList.get(i);
                if (isEqual(mBookmarkUrlSet, entity)) {
                    repeatList.add(entity);
                } else {
                    addList.add(entity);
                }
            }
        } else {
            for (int i = 0; i < dataList.size(); i++) {
                BackupItem entity = (BackupItem) dataList.get(i);
                if (isEqual(mBookmarkUrlSet, entity)) {
                    repeatList.add(entity);
                } else {
                    addList.add(entity);
                }
            }
        }
        return repeatList;
    }

    private boolean isEqual(Set bookmarkUrlSet, BackupItem entity) {
        // Set.add returns false when the URL is already present, so the test and the recording
        // happen in one step. For example, with {a} loaded, items a, b, b give repeat, add,
        // repeat.
        return !bookmarkUrlSet.add(ContactHelper.getPropertyValue(entity, "URL"));
    }

}
