/*
 * Keeps a local SQLite log of deleted contacts, each row holding an encoded vCard blob, a display
 * name and a timestamp. The database path is chosen once when the class loads, and it is chosen
 * again if opening fails. Every public operation locks on the class, opens the database through
 * openDatabase, works on the ctdetb table and closes it again through closeDatabase, so no
 * connection is held between calls. openDatabase must run before any use of the database field,
 * because closeDatabase sets that field back to null.
 */
package contactcache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.AppContext;
import app.transfer.BackupItem;
import com.tencent.belnonor.dao.object.VCardCodec;
import com.tencent.wscl.wslib.platform.FileLog;
import contact.monitor.DeletedContactRecord;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ContactLogStore {

	public static final String TAG = "a";

	/**
	 * Holds the bare file name until resolveDbPath runs, or an absolute path under the external
	 * files directory once that directory can be used. It is static, so every instance and
	 * ContactLogHelper.removeDatabase see the same file.
	 */
	protected static String dbPath = "belnonor_contact_del.db";
	static {
		resolveDbPath();
	}

	// prefer the external files dir, fall back to the default database location
	private static void resolveDbPath() {
		File externalPath = null;
		try {
			// Any failure here leaves externalPath null and selects the bare name.
			externalPath = AppContext.context.getExternalFilesDir("");
		} catch (Throwable e) {
		}

		if (externalPath == null) {
			dbPath = "belnonor_contact_del.db";
		} else {
			String path = externalPath.getAbsolutePath();
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File dbFile = new File(path + File.separator + "belnonor_contact_del.db");
			// Creating an empty file first tests that the directory is writable; if creation fails
			// or throws, the bare name is used instead.
			if (!dbFile.exists()) {
				try {
					boolean success = dbFile.createNewFile();
					if (!success) {
						dbPath = "belnonor_contact_del.db";
					} else {
						dbPath = path + File.separator + "belnonor_contact_del.db";
					}
				} catch (IOException e) {
					dbPath = "belnonor_contact_del.db";
					e.printStackTrace();
				}
			} else {
				dbPath = path + File.separator + "belnonor_contact_del.db";
			}
		}
	}

	protected SQLiteDatabase database;
	protected SQLiteOpenHelper helper;
	protected Context context = null;

	public ContactLogStore(Context context) {
		this.context = context;
	}

	protected void openDatabase() {
		// Set to 1 only after the test query succeeds, so 0 means the database could not be opened
		// or the table could not be read.
		int checked = 0;
		if (database == null) {
			helper = new ContactLogHelper(context, dbPath, null, 1);
			try {
				database = helper.getWritableDatabase();
	
				Cursor cu = null;
				// Reads at most one row only to prove that ctdetb exists with these columns; a
				// missing table or column throws into the catch.
				cu = database.query("ctdetb", new String[] { "_id", "rwi", "time", "content", "extend" }, null, null, null, null, null, "1");
				if (cu != null)
					cu.close();
				checked = 1;
			} catch (Throwable t) {
				// Chooses dbPath again; a helper built after the next closeDatabase picks up the
				// new value.
				ContactLogStore.resolveDbPath();
				FileLog.logError(TAG, "init() = " + t.toString());
			}
			// table missing or unreadable: recreate the database
			if (database == null || checked == 0) {
				try {
					helper.close();
					// Deletes the database file, so getWritableDatabase creates it anew and
					// onCreate builds the table.
					resetDatabase();
					database = helper.getWritableDatabase();
				} catch (Throwable tt) {
					FileLog.logError(TAG, "init() 2 t = " + tt.toString());
				}
			}
		}
	}
	
	public int getCount() {
		synchronized(ContactLogStore.class) {
			int count = 0;
			openDatabase();
			try {
				Cursor cu = database.query("ctdetb", new String[] { "rwi" }, null, null, null, null, null, null);
				// Counts the rows returned by the query; an empty table or a failed query gives 0.
				if (cu != null && cu.moveToFirst()) {
					count = cu.getCount();
				}
				if (cu != null) {
					try {
						cu.close();
					} catch (Throwable e) {
						e.printStackTrace();
					}
					
				}
			} catch (Throwable e) {
				e.printStackTrace();
				count = 0;
			} finally {
				closeDatabase();
			}
			return count;
		}
	}
	
	public void resetDatabase() {
		synchronized(ContactLogStore.class) {
			// removeDatabase is a method of the helper, so a helper is built if none is open; it
			// is not closed here.
			if (helper == null)
				helper = new ContactLogHelper(context, dbPath, null, 1);
			try {
				((ContactLogHelper) helper).removeDatabase(context);
			} catch (Throwable tt) {
				FileLog.logError(TAG, "init() 2 t = " + tt.toString());
			}
		}
	}
	

	public void deleteRecords(List<String> rids) {
		synchronized(ContactLogStore.class) {
			openDatabase();
			try {
				if (database != null) {
					// With a null or empty list, both the arguments and the WHERE clause are null,
					// and SQLiteDatabase.delete then removes every row.
					String[] whereArgs = (rids == null || rids.size() <= 0) ? null : rids.toArray(new String[rids.size()]);
					database.delete("ctdetb", buildInClause("rwi", rids), whereArgs);
				}
	
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				closeDatabase();
			}
		}
	}

	/**
	 * Builds one placeholder per id. For column rwi and three ids, "?," is appended three times
	 * and the last comma becomes the closing parenthesis, giving "rwi IN (?,?,?)". A null or empty
	 * list returns null.
	 */
	private String buildInClause(final String rids, List<String> rwis) {
		if (rwis == null || rwis.size() <= 0)
			return null;
		int SIZE = rwis.size();
		StringBuilder sb = new StringBuilder(19 + 5 * SIZE);
		if (SIZE > 0) {
			sb.append(rids).append(" IN (");
			for (int i = 0; i < SIZE; i++) {
				sb.append('?').append(',');
			}
			sb.setCharAt(sb.length() - 1, ')');
		}
		return sb.toString();
	}

	public boolean addResults(List<DeletedContactRecord> contacts) {
		synchronized(ContactLogStore.class) {
			openDatabase();
			boolean b = true;
			try {
				VCardCodec vCard = VCardCodec.getVCard(1);
				// All inserts share one transaction. A null list or a failing insert throws into
				// the catch, which ends the transaction without marking it successful, so the
				// batch is rolled back and false is returned.
				database.beginTransaction();
				for (DeletedContactRecord contact : contacts) {
					ContentValues values = new ContentValues();
					// Only rwi, time and content are written, so extend stays null; time is the
					// moment of insertion.
					values.put("rwi", contact.displayName);
					values.put("time", System.currentTimeMillis());
					byte[] vcard = vCard.composeVcard(contact.source);
					values.put("content", vcard);
					database.insert("ctdetb", "_id", values);
				}
				database.setTransactionSuccessful();
				database.endTransaction();
			} catch (Exception e) {
				FileLog.logError(TAG, "addResult " + e.toString());
				b = false;
				if (database != null && database.inTransaction()) {
					database.endTransaction();
				}
			} finally {
				closeDatabase();
			}
			return b;
		}
	}

	protected void closeDatabase() {
		try {
			if (database != null) {
				// Closing the helper closes the database it opened. Nulling both fields makes the
				// next openDatabase build a fresh helper with the current dbPath.
				helper.close();
				database = null;
				helper = null;
			}
		} catch (Exception e) {
			FileLog.logError(TAG, "release(): e = " + e.toString());
		}
	}

	/**
	 * Appends to result without clearing it, newest first by _id and at most 1000 rows. Rows whose
	 * blob is empty or does not parse are skipped. After an error, the rows added so far stay in
	 * result.
	 */
	public void loadAllLogs(List<DeletedContactRecord> result) {
		synchronized(ContactLogStore.class) {
			openDatabase();
			Cursor c = null;
			try {
				
				c = database.query("ctdetb", null, null, null, null, null, "_id DESC", "1000");
				if (c != null && c.moveToFirst()) {
					VCardCodec vCard = VCardCodec.getVCard(1);
					while (!c.isAfterLast()) {
						byte[] content = c.getBlob(c.getColumnIndex("content"));
						if (content != null && content.length > 0) {
							BackupItem item = vCard.parseVcard(content);
							if (item != null) {
								DeletedContactRecord r = new DeletedContactRecord();
								r.source = item;
								r.displayName = c.getString(c.getColumnIndex("rwi"));
								r.createTime = c.getLong(c.getColumnIndex("time"));
								result.add(r);
							}
						}
						c.moveToNext();
					}
				}
			} catch (Throwable e) {
				FileLog.logError(TAG, "getAllLog e = " + e.toString());
			} finally {
				if (c != null) {
					try {
						c.close();
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
				closeDatabase();
			}
		}
	}
}
