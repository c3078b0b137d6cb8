/*
 * Bridges sync entities and a bookmark database through one static BookmarkDbAdapter, with entity
 * ids carried as strings that must parse as ints. On the way in, add and update walk the entity's
 * property cursor and turn property names into column values. On the way out, query builds an
 * entity from a row's title and url. getInstance must run before any instance method, because it
 * sets the static adapter and context those methods read. queryBatch and the list form of add loop
 * over their single-item counterparts.
 */
package com.tencent.qqpim.sdk.sync.qqbookmark;

import android.content.ContentValues;
import android.content.Context;

import com.tencent.browser.bookmark.data.BookmarkDbAdapter;
import com.tencent.browser.bookmark.data.BookmarkIdReader;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.IDao;
import com.tencent.qqpim.sdk.entity.BookmarkEntity;
import com.tencent.qqpim.sdk.entity.BookmarkProperty;
import com.tencent.qqpim.sdk.interfaces.IEntity;
import com.tencent.qqpim.sdk.interfaces.IQueryCondition;
import com.tencent.qqpim.sdk.utils.StringUtils;
import com.tencent.qqpim.sdk.utils.log.SdkLogger;
import com.tencent.tccsync.ITccSyncDbAdapter;

import java.util.List;

public class QQBrowserBookmarkDao implements IDao {
	
	private static QQBrowserBookmarkDao instance = null;
	
	/**
	 * Shared by every instance method and replaced on each getInstance call, so the adapter made
	 * from the most recent context is the one in use.
	 */
	private static BookmarkDbAdapter dbAdapter = null;
	
	/**
	 * Read only by getAllEntityId.
	 */
	private static Context context = null;

	// Recreates the database adapter on every call; the DAO itself is a singleton
	protected static QQBrowserBookmarkDao getInstance(Context ct) {
		dbAdapter = new BookmarkDbAdapter(ct, "root", null, true);
		context = ct;
		
		if (instance == null) {
			instance = new QQBrowserBookmarkDao(ct);
		}
		return instance;
	}
	
	public static IDao getIDao(Context ct) {
		return getInstance(ct);
	}
	
	/**
	 * The argument is ignored; all state lives in the static fields set by getInstance.
	 */
	public QQBrowserBookmarkDao(Context ct) {
	}
	
	@Override
	public IDao.ENUM_IDaoReturnValue delete(String entityId) {
		int id = -1;
		try {
			// A non-numeric id such as "abc" returns ACTION_FAILED before the database is touched;
			// success also needs the adapter to report more than zero rows deleted.
			id = Integer.valueOf(entityId).intValue();
		} catch (NumberFormatException e) {
			SdkLogger.e("QQBrowserBookmarkDao", "delete(), " + e.toString());
			return IDao.ENUM_IDaoReturnValue.ACTION_FAILED;
		}
		if (dbAdapter.delete(id) > 0) {
			return IDao.ENUM_IDaoReturnValue.ACTION_SUCCEED;
		} else {
			return IDao.ENUM_IDaoReturnValue.ACTION_FAILED;
		}
	}

	@Override
	public IDao.ENUM_IDaoReturnValue delete(String[] entityId) {
		return null;
	}

	@Override
	public IDao.ENUM_IDaoReturnValue deleteAll() {
		return IDao.ENUM_IDaoReturnValue.ACTION_FAILED;
	}

	@Override
	public boolean isExisted(String entityId) {
		int id = -1;
		try {
			id = Integer.valueOf(entityId).intValue();
		} catch (NumberFormatException e) {
			SdkLogger.e("QQBrowserBookmarkDao", "isExisted(), " + e.toString());
			return false;
		}
		// A lookup that finds nothing gives null and so false; otherwise the answer comes from
		// exists() on the returned object.
		BookmarkDbAdapter bookmark = dbAdapter.getBookmark(id);
		if (bookmark == null) {
			return false;
		} else {
			return bookmark.exists();
		}
	}

	@Override
	public List query() {
		return null;
	}

	@Override
	public List getAllEntityId(String[] requiredFields, boolean sortByAgent) {
		// Both arguments are ignored; ids come straight from the reader using the stored context.
		return BookmarkIdReader.getAllIds(context);
	}

	@Override
	public IEntity query(String entityId) {
		int id = -1;
		try {
			id = Integer.valueOf(entityId).intValue();
		} catch (NumberFormatException e) {
			SdkLogger.e("QQBrowserBookmarkDao", "query(), " + e.toString());
			return null;
		}
		BookmarkEntity result;
		BookmarkDbAdapter bookmark = dbAdapter.getBookmark(id);
		if (bookmark == null) {
			result = null;
		} else {
			result = new BookmarkEntity();
			BookmarkProperty property = new BookmarkProperty();
			// Field 0 holds the property name and field 2 its value, the same layout add and
			// update read back.
			property.setField(0, "TITLE");
			property.setField(2, bookmark.title);
			result.addProperty(property);
			property = new BookmarkProperty();
			property.setField(0, "URL");
			property.setField(2, bookmark.url);
			result.addProperty(property);
			property = new BookmarkProperty();
			property.setField(0, "BROWSERSOURCE");
			// The source is a fixed string, the same for every row.
			property.setField(2, "MQQ");
			result.addProperty(property);
			// The caller's string is kept as the id, so "007" stays "007" even though row 7 was
			// looked up.
			result.setId(entityId);
		}
		return result;
	}

	@Override
	public IEntity query(String entityId, IQueryCondition t) {
		return null;
	}
	
	@Override
	public String add(IEntity obj) {
		String result;
		if (obj == null) {
			result = null;
		} else {
			// Rewinding first means an entity whose cursor was already walked still has all its
			// properties read.
			obj.moveToFirst();
			ContentValues cValues = new ContentValues();
			while (false == obj.isAfterLast()) {
				BookmarkProperty property = obj.getCurrentProperty();
				final String type = property.getField(0);
				// Names other than these four are skipped, and a repeated name overwrites the
				// earlier value because put replaces the key.
				if (type.equals("TITLE")) {
					cValues.put("title", property.getField(2));
				} else if (type.equals("URL")) {
					cValues.put("url", property.getField(2));
				} else if (type.equals("IS_FOLDER")) {
					cValues.put("folder", property.getField(2));
				} else if (type.equals("CREATED_TIME")) {
					cValues.put("created", property.getField(2));
				}
				obj.moveToNext();
			}
			int tempId = dbAdapter.insert(cValues);
			// The adapter signals a failed insert with -1, which becomes a null id.
			if (-1 == tempId) {
				result = null;
			} else {
				result = String.valueOf(tempId);
			}
		}
		return result;
	}
	
	@Override
	public boolean add(List list, List id, int[] result) {
		// The three arguments run in parallel: id gets one entry per item (null on failure), and
		// result must hold at least list.size() slots; per-item status goes there while the method
		// itself returns true.
		int len = list.size();
		for (int i = 0; i < len; i++) {
			String newId = add((IEntity) list.get(i));
			id.add(newId);
			if (newId == null) {
				result[i] = ITccSyncDbAdapter.OperationReturnValue.TCC_ERR_DATA_COMMAND_FAILED.toInt();
			} else {
				result[i] = ITccSyncDbAdapter.OperationReturnValue.TCC_ERR_NONE.toInt();
			}
		}
		return true;
	}

	@Override
	public IDao.ENUM_IDaoReturnValue update(IEntity obj) {
		IDao.ENUM_IDaoReturnValue result;
		// A missing or empty id, a non-numeric id, and a false return from the adapter's update
		// all give ENTITY_NOT_FOUND.
		if (obj == null || obj.getId() == null || "".equals(obj.getId())) {
			result = IDao.ENUM_IDaoReturnValue.ENTITY_NOT_FOUND;
		} else {
			obj.moveToFirst();
			int id;
			try {
				id = Integer.valueOf(obj.getId()).intValue();
			} catch (NumberFormatException e) {
				SdkLogger.e("QQBrowserBookmarkDao", "update(), " + e.toString());
				return IDao.ENUM_IDaoReturnValue.ENTITY_NOT_FOUND;
			}
			ContentValues cValues = new ContentValues();
			while (false == obj.isAfterLast()) {
				BookmarkProperty property = obj.getCurrentProperty();
				final String proMsg = property.getField(0);
				if (proMsg.equals("TITLE")) {
					cValues.put("title", property.getField(2));
				} else if (proMsg.equals("URL")) {
					cValues.put("url", property.getField(2));
				} else if (proMsg.equals("IS_FOLDER")) {
					cValues.put("folder", property.getField(2));
				} else if (proMsg.equals("CREATED_TIME")) {
					cValues.put("created", property.getField(2));
				}
				obj.moveToNext();
			}
			if (dbAdapter.update(id, cValues)) {
				result = IDao.ENUM_IDaoReturnValue.ACTION_SUCCEED;
			} else {
				result = IDao.ENUM_IDaoReturnValue.ENTITY_NOT_FOUND;
			}
		}
		return result;
	}
	
	@Override
	public boolean update(List list, int[] result) {
		return true;
	}

	@Override
	public String queryNameById(String id) {
		return null;
	}
	
	@Override
	public int queryNumber() {
		return dbAdapter.getCount();
	}

	@Override
	public IEntity[] queryBatch(String[] cursor) {
		IEntity[] result = null;
		if (cursor == null) {
			result = null;
		} else {
			result = new BookmarkEntity[cursor.length];
			for (int i = 0; i < result.length; i++) {
				// The output keeps the input's length and order, so {"3", "", null} gives
				// {query("3"), null, null}; a null input array gives null.
				if (null == cursor[i] || StringUtils.isEmpty(cursor[i])) {
					result[i] = null;
				} else {
					result[i] = query(cursor[i]);
				}
			}
		}
		return result;
	}

}
