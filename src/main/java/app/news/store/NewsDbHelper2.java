/*
 * Opens the news SQLite database and, when the file is first created, builds one news-item table
 * whose name is passed in. The table has columns for item text, counts, flags, @@-joined string
 * lists and a serialized BLOB. Upgrades between versions are handed to NewsDbSchema.upgradeTables,
 * and deleteDatabase removes the whole news file.
 */
package app.news.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NewsDbHelper2 extends SQLiteOpenHelper {
	/**
	 * Only the table named here is built by onCreate; NewsItemStore runs the same CREATE TABLE IF
	 * NOT EXISTS itself for tables added to a file that already exists.
	 */
	private String tableName;

	public NewsDbHelper2(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version, String tableName) {
		super(context, name, factory, version);
		this.tableName = tableName;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// This column list must match the copy in NewsItemStore.ensureTable and the columns
			// its probe query names; otherwise the probe fails and the whole file is deleted.
			db.execSQL(new StringBuilder()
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
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int upgradeFrom, int upgradeTo) {
		NewsDbSchema.upgradeTables(db, upgradeFrom, upgradeTo);
	}

	public boolean deleteDatabase(Context context) {
		return context.deleteDatabase("news");
	}
}
