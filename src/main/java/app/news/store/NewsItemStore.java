/*
 * Saves news feed items into a caller-named table of the news SQLite database and loads them back
 * in ascending sortid order. Every public method locks on the class object and calls ensureTable
 * to open the file and make sure the table and all its columns exist. It then does its work and
 * closes the database, so no connection outlives a call. toContentValues and readItems mirror each
 * other: NORMAL cards are spread over named columns, while other card kinds keep only objecttype,
 * sortid and a serialized payload in objectdata.
 */
package app.news.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.AppContext;
import app.news.util.SerializeUtil;
import com.tencent.belnonor.apps.news.object.NewsBaseInfoItem;
import com.tencent.belnonor.apps.news.object.NewsCardType;
import com.tencent.belnonor.apps.news.object.NewsContentType;
import com.tencent.belnonor.apps.news.object.NewsViewDataItem;
import com.tencent.wscl.wslib.platform.FileLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * <p>
 * 存储资讯在 本地数据库具体实现类
 * </p>
 */
public class NewsItemStore {
	private static final String TAG = "d";
	/**
	 * Both fields are non-null only inside one locked call; closeDatabase sets them back to null.
	 */
	private NewsDbHelper2 dbHelper = null;

	private SQLiteDatabase database = null;

	/**
	 * tableName matters only when database is null, which holds at the start of every call because
	 * closeDatabase clears it; the helper is then built for this table at version 9. The probe
	 * query below names every column and throws if the table or any column is missing, which
	 * leaves success false.
	 */
	private void ensureTable(String tableName) {
		if (database == null) {
			dbHelper = new NewsDbHelper2(AppContext.context,
					"news", null, 9, tableName);
			boolean success = false;
			Cursor cursor = null;
			try {
				database = dbHelper.getWritableDatabase();
				try {
					// Needed alongside the helper's onCreate, which runs only when the file is
					// new: a table name not yet in an existing file is created here. Errors are
					// only printed, so the probe decides whether the file is kept.
					database.execSQL(new StringBuilder()
					.append("CREATE TABLE IF NOT EXISTS ").append(tableName)
					.append(" (")
					.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")

					.append("isread").append(" INTEGER,")
					.append("title").append(" VARCHAR(200),")
					.append("url").append(" VARCHAR(500),")
					.append("newsid").append(" VARCHAR(500),")
					.append("source").append(" VARCHAR(100),")
					.append("vecpit").append(" VARCHAR(2000),")
					.append("desc").append(" VARCHAR(200),")
					.append("publishtime").append(" VARCHAR(100),")
					.append("commentnum").append(" INTEGER,")
					.append("categoryid").append(" INTEGER,")
					.append("displayStyle").append(" INTEGER,")
					.append("hasvedio").append(" INTEGER,")
					.append("sortid").append(" INTEGER,")
					.append("uitype").append(" INTEGER,")
					.append("CONTEXT").append(" VARCHAR(1000),")
					.append("sourcetype").append(" INTEGER,")
					.append("approvenum").append(" INTEGER,")
					.append("infotype").append(" INTEGER,")
					.append("topictitle").append(" VARCHAR(200),")
					.append("topicurl").append(" VARCHAR(500),")
					.append("qesurllist").append(" VARCHAR(1500),")
					.append("qesnames").append(" VARCHAR(500),")
					.append("isapprove").append(" INTEGER,")
					.append("showbtn").append(" INTEGER,")
					.append("objecttype").append(" INTEGER,")
					.append("objectdata").append(" BLOB,")
					.append("topiciconurl").append(" VARCHAR(500)")
					.append(")")
					.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

				// 试查一行，校验表结构是否完整
                cursor = database.query(tableName, new String[]{
                        "_id",
                        "displayStyle",
                        "categoryid",
                        "commentnum",
                        "desc",
                        "hasvedio",
                        "isread",
                        "newsid",
                        "publishtime",
                        "sortid",
                        "source",
                        "title",
                        "vecpit",
                        "uitype",
                        "CONTEXT",
                        "sourcetype",
                        "approvenum",
                        "infotype",
                        "topicurl",
                        "topictitle",
                        "qesnames",
                        "qesurllist",
                        "isapprove",
                        "showbtn",
                        "objecttype",
                        "objectdata",
                        "topiciconurl",

                }, null, null, null,
						null, null, "1");
				success = true;

			} catch (Throwable t) {
				FileLog.logError(TAG, "init() = " + t.toString());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// 打开失败或表结构异常时删除数据库后重新打开
			if (database == null || !success) {
				try {
					// dropTable removes the whole news file with every table in it;
					// getWritableDatabase then recreates the file, and onCreate builds only this
					// tableName.
					dropTable(tableName);
					database = dbHelper.getWritableDatabase();
				} catch (Throwable t) {

					FileLog.logError(TAG, "init() 2 t = " + t.toString());
				}
			}
		}
	}

	/**
	 * Deletes the entire news database file through the helper; tableName is used only when no
	 * helper exists yet and one has to be built.
	 */
	public void dropTable(String tableName) {
		synchronized (NewsItemStore.class) {
			if (dbHelper == null) {
				dbHelper = new NewsDbHelper2(AppContext.context,
						"news", null,
						9, tableName);
			}
			try {
				dbHelper.deleteDatabase(AppContext.context);
			} catch (Throwable t) {

				FileLog.logError(TAG, "init() 2 t = " + t.toString());
			}
		}
	}

	/**
	 * Empties tableName and returns the count from delete, closing the database afterwards.
	 */
	public int deleteItems(String tableName) {
		synchronized (NewsItemStore.class) {
			ensureTable(tableName);

			int result = database.delete(tableName, null, null);
			closeDatabase();
			return result;
		}
	}

	private void closeDatabase() {
		try {
			if (database != null) {
				dbHelper.close();
				database = null;
				dbHelper = null;
			}
		} catch (Exception e) {

			FileLog.logError(TAG, "release(): e = " + e.toString());
		}
	}


	/**
	 * 更新某个item的showbtn字段
	 */
	public void updateShowButton(final NewsViewDataItem item,
			String tableName) {
		synchronized (NewsItemStore.class) {
			ensureTable(tableName);
			try {
				// 需要更新的字段
				ContentValues values = new ContentValues();
				// Rows are matched on the newsid column, which toContentValues fills from
				// baseInfo.title, so the title acts as the item's key; if several rows share it,
				// all of them are updated.
				values.put("showbtn", item.baseInfo.isSelected);
				database.update(tableName, values, "newsid" + " =?",
						new String[] { item.baseInfo.title });
			} catch (Throwable t) {
				t.printStackTrace();
			} finally {
				closeDatabase();
			}
		}
	}
	/**
	 * 更新某个item的isapprove approvenum 字段
	 */
	public void updateApproval(final NewsViewDataItem item,
			String tableName) {
		synchronized (NewsItemStore.class) {
			ensureTable(tableName);
			try {
				// 需要更新的字段
				ContentValues values = new ContentValues();
				// isapprove and approvenum hold isAd and duration, the same columns
				// toContentValues writes them to and readItems reads them from.
				values.put("isapprove", item.baseInfo.isAd);
				values.put("approvenum", item.baseInfo.duration);

				database.update(tableName, values, "newsid" + " =?",
						new String[] { item.baseInfo.title });
			} catch (Throwable t) {
				t.printStackTrace();
			} finally {
				closeDatabase();
			}
		}
	}
	/**
	 * Inserts all items in one transaction. An item whose values come back empty (a NORMAL item
	 * whose conversion threw) is skipped, not inserted. If anything throws before
	 * setTransactionSuccessful, endTransaction in finally rolls back the whole batch and false is
	 * returned.
	 */
	public boolean insertItems(List<NewsViewDataItem> allItem, String tableName) {
		synchronized (NewsItemStore.class) {
			ensureTable(tableName);
			boolean ret = true;
			try {

				database.beginTransaction();
				for (NewsViewDataItem item : allItem) {
					ContentValues cv = toContentValues(item);
					if (cv.size() > 0) {
						database.insert(tableName, "_id", cv);
					}
				}
				database.setTransactionSuccessful();
			} catch (Exception e) {

				FileLog.logError(TAG, "addResult " + e.toString());
				ret = false;
			} finally {
				if (database != null && database.inTransaction()) {
					database.endTransaction();
				}
				closeDatabase();
			}
			return ret;
		}
	}

	/**
	 * 将需要添加到DB中的一个Item对象转换为ContentValue
	 */
	public static ContentValues toContentValues(final NewsViewDataItem item) {
		ContentValues values = new ContentValues();
		// For a NORMAL card each field goes to a fixed column that readItems reads back into the
		// same field: for example, viewCount goes to categoryid, title to newsid and url to title.
		// Changing one side needs the same change on the other.
		if (item.cardType == NewsCardType.NORMAL) {
			try {
				values.put("categoryid", item.baseInfo.viewCount);
				values.put("commentnum", item.baseInfo.commentCount);
				values.put("desc", item.baseInfo.category);
				values.put("displayStyle", item.baseInfo.displayStyle);
				// hasvedio stores isRead as 1 or 0, and readItems treats only 1 as true.
				values.put("hasvedio", item.baseInfo.isRead ? 1 : 0);
				values.put("isread", item.baseInfo.isTop);
				values.put("newsid", item.baseInfo.title);
				values.put("publishtime", item.baseInfo.tag);
				values.put("sortid", item.baseInfo.likeCount);

				values.put("source", item.baseInfo.author);
				values.put("title", item.baseInfo.url);
				values.put("url", item.baseInfo.source);
				values.put("CONTEXT", item.baseInfo.summary);
				values.put("sourcetype", item.baseInfo.priority);
				values.put("vecpit", joinList(item.baseInfo.imageList));

				values.put("uitype", item.baseInfo.position);
				values.put("isapprove", item.baseInfo.isAd ? 1 : 0);
				values.put("showbtn", item.baseInfo.isSelected ? 1 : 0);
				values.put("infotype",
						item.baseInfo.contentType.toInt());
				values.put("approvenum", item.baseInfo.duration);
				// Only QUESTION and TOPIC items write their extra columns; other content types
				// leave those columns null in the row.
				switch (item.baseInfo.contentType) {
				case QUESTION:
					values.put("qesurllist",
							joinList(item.baseInfo.tagList));
					values.put("qesnames",
							joinList(item.baseInfo.relatedList));
					break;
				case TOPIC:
					values.put("topictitle", item.baseInfo.extra);
					values.put("topicurl", item.baseInfo.extraUrl);
					values.put("topiciconurl", item.baseInfo.icon);
					break;
				}
				values.put("objecttype", item.cardType.toInt());
			} catch (Throwable t) {
				t.printStackTrace();
				// Clearing makes insertItems skip the item. For example, a null contentType throws
				// at toInt, and the item is then not stored at all rather than stored half-filled.
				values.clear();
			}
		} else {
			// Non-NORMAL cards keep their payload serialized in objectdata; sortid is stored as
			// well so queryItems orders them together with the normal items.
			values.put("objecttype", item.cardType.toInt());
			values.put("objectdata", SerializeUtil.toBytes(item.payload));
			values.put("sortid", item.baseInfo.likeCount);
		}
		return values;
	}

	private static String joinList(List<String> list) {
		StringBuilder b = new StringBuilder();
		if (list != null) {
			boolean first = true;
			for (String s : list) {
				if (first) {
					first = false;
				} else {
					b.append("@@");
				}
				b.append(s);
			}
		}
		return b.toString();
	}

	/**
	 * Fills allIds with the newsid value of every NORMAL row it reads, so the caller gets the
	 * stored keys along with the list. Returns null when the query or reading throws.
	 */
	public ArrayList<NewsViewDataItem> queryItems(String tableName,
			HashSet<String> allIds) {
		synchronized (NewsItemStore.class) {
			ensureTable(tableName);
			try {
				Cursor cursor = database.query(tableName, null, null, null,
						null, null, "sortid ASC", null);
				return readItems(cursor, allIds);
			} catch (Exception e) {

				FileLog.logError(TAG, "getAllLog e = " + e.toString());
			} finally {
				closeDatabase();
			}
			return null;
		}
	}

	private void splitInto(String source, List<String> dest) {
		if (!TextUtils.isEmpty(source)) {
			String split[] = source.split("@@");
			if (split != null) {
				for (String string : split) {
					dest.add(string);
				}
			}
		}
	}

	/**
	 * Returns null for a null cursor and an empty list for no rows, closing the cursor and
	 * database itself on that path; closeDatabase in the caller's finally then does nothing.
	 */
	private ArrayList<NewsViewDataItem> readItems(Cursor cursor,
			HashSet<String> allIds) {
		ArrayList<NewsViewDataItem> items = new ArrayList<NewsViewDataItem>();
		if (cursor == null) {
			return null;
		}
		if (cursor.moveToFirst() == false) {
			cursor.close();
			closeDatabase();
			return items;
		}
		do {
			NewsViewDataItem item = new NewsViewDataItem();
			item.baseInfo = new NewsBaseInfoItem();
			// Each row is read inside its own try, so a row that throws, for example a payload
			// that fails to deserialize, is left out and reading goes on with the next row.
			try {
				item.cardType = NewsCardType.fromInt(cursor
						.getInt(cursor.getColumnIndex("objecttype")));
				// Card types other than NORMAL and TWOCARD match no case and are not added to the
				// list.
				switch (item.cardType) {
				case NORMAL:
					item.baseInfo.title = cursor.getString(cursor
							.getColumnIndex("newsid"));
					item.baseInfo.author = cursor.getString(cursor
							.getColumnIndex("source"));
					item.baseInfo.source = cursor.getString(cursor
							.getColumnIndex("url"));
					item.baseInfo.url = cursor.getString(cursor
							.getColumnIndex("title"));
					item.baseInfo.isRead = cursor.getInt(cursor
							.getColumnIndex("hasvedio")) == 1 ? true : false;
					item.baseInfo.commentCount = cursor.getInt(cursor
							.getColumnIndex("commentnum"));
					item.baseInfo.isTop = cursor.getInt(cursor
							.getColumnIndex("isread")) == 1 ? true : false;

					item.baseInfo.displayStyle = cursor.getInt(cursor
							.getColumnIndex("displayStyle"));

					item.baseInfo.category = cursor.getString(cursor
							.getColumnIndex("desc"));
					item.baseInfo.viewCount = cursor.getInt(cursor
							.getColumnIndex("categoryid"));
					item.baseInfo.likeCount = cursor.getInt(cursor
							.getColumnIndex("sortid"));
					item.baseInfo.tag = cursor.getString(cursor
							.getColumnIndex("publishtime"));
					item.baseInfo.summary = cursor.getString(cursor
							.getColumnIndex("CONTEXT"));
					item.baseInfo.priority = cursor.getInt(cursor
							.getColumnIndex("sourcetype"));
					item.baseInfo.duration = cursor.getInt(cursor
							.getColumnIndex("approvenum"));
					if (item.baseInfo.duration < 0) {
						item.baseInfo.duration = 0;
					}
					item.baseInfo.imageList = new ArrayList<String>();
					splitInto(cursor.getString(cursor
							.getColumnIndex("vecpit")),
							item.baseInfo.imageList);
					// publishTime has no column of its own and is taken from the first joined
					// image, so vecpit a@@b gives imageList [a, b] and publishTime a.
					if (item.baseInfo.imageList.size() > 0) {
						item.baseInfo.publishTime = item.baseInfo.imageList.get(0);
					}
					item.baseInfo.position = cursor.getInt(cursor
							.getColumnIndex("uitype"));
					item.baseInfo.contentType = NewsContentType
									.fromInt(cursor.getInt(cursor
											.getColumnIndex("infotype")));
					// 新闻，话题，问答
					switch (item.baseInfo.contentType) {
					case QUESTION:
						item.baseInfo.relatedList = new ArrayList<>();
						splitInto(cursor.getString(cursor.getColumnIndex("qesnames")), item.baseInfo.relatedList);
						item.baseInfo.tagList = new ArrayList<>();
						splitInto(cursor.getString(cursor
								.getColumnIndex("qesurllist")),
								item.baseInfo.tagList);
						break;
					case TOPIC:
						item.baseInfo.extra = cursor.getString(cursor
								.getColumnIndex("topictitle"));
						item.baseInfo.extraUrl = cursor.getString(cursor
								.getColumnIndex("topicurl"));
						item.baseInfo.icon = cursor.getString(cursor
								.getColumnIndex("topiciconurl"));
						break;
					}
					item.baseInfo.isAd = cursor.getInt(cursor
							.getColumnIndex("isapprove")) == 1 ? true : false;
					item.baseInfo.isSelected = cursor.getInt(cursor
							.getColumnIndex("showbtn")) == 1 ? true : false;
					items.add(item);
					// Only NORMAL rows add a key to allIds; TWOCARD rows are written without a
					// newsid.
					allIds.add(item.baseInfo.title);
					break;
				case TWOCARD:
					// TWOCARD rows rebuild only payload and likeCount; the other baseInfo fields
					// keep the defaults of a new NewsBaseInfoItem.
					item.payload = (Serializable) SerializeUtil.fromBytes(cursor.getBlob(cursor.getColumnIndex("objectdata")));
					item.baseInfo.likeCount = cursor.getInt(cursor
							.getColumnIndex("sortid"));
					items.add(item);
					break;
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}

		} while (cursor.moveToNext());
		if (cursor != null) {
			cursor.close();
		}
		return items;
	}
}
