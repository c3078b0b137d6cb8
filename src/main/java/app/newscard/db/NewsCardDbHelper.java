/*
 * Creates and migrates a local SQLite table, NewsCardParam, holding news card data such as URLs,
 * colors, title, counts and item state. The column names live in static strings shared by the
 * CREATE statement in onCreate and the ALTER statements in onUpgrade, so both always agree on a
 * name. onCreate builds the full current schema at once, while onUpgrade adds only the columns
 * introduced after the stored version. Before adding a column, onUpgrade asks hasColumn, which
 * reads the table's column names from an empty query result, so a column already present is never
 * added twice.
 */
package app.newscard.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/*
 * @Description[中文描述]:本地化数据库类
 */
public class NewsCardDbHelper extends SQLiteOpenHelper {

    // 日志TAG
    static final String TAG = "b";

    // 表字段定义
    static String columnId = "id";//id
    static String columnUiType = "uiType";//uiType
    static String columnJumpUrl = "jumpUrl";//跳转链接
    static String columnPictureUrl = "pictureUrl";//图片地址
    static String columnPublishTime = "publishTime";//发布时间
    static String columnBgStartColor = "bgStartColor";//背景起始色
    static String columnBgEndColor = "bgEndColor";//背景结束色
    static String columnTextColor = "textColor";//字体颜色
    static String columnTitle = "title";//标题
    static String columnArticleItems = "articleItemString";//栏目条目数据
    /**
     * The string value is the real column name stored in existing databases; changing it would
     * make hasColumn miss the old column and add a second one.
     */
    static String columnIsVideo = "isvedio";//是否是视频
    static String columnSubtitle = "subtitle";//副标题
    static String columnLike = "like";//点赞数
    static String columnComment = "comment";//评论数
    static String columnHotDiscussionNum = "hotdiscussionnum";//热议数
    static String columnHotDescription = "hotdescription";//热门文案
    static String columnVoteItem = "voteitem";
    static String columnBtn = "btn";
    static String columnCommonUrl = "commonurl";
    static String columnHasApprove = "hasapprove";//条目的点赞状态
    /**
     * Added at schema version 5, the newest column handled by onUpgrade.
     */
    static String columnHasPositionId = "haspositionid";//条目的位置id

    /**
     * 构造方法
     */
    public NewsCardDbHelper(Context context, String name,
                            SQLiteDatabase.CursorFactory factory, int version) {
        // SQLiteOpenHelper compares version with the one stored in the file: a new file runs
        // onCreate, and a lower stored version runs onUpgrade.
        super(context, name, factory, version);
    }

    /**
     * 创建数据库时执行
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //新建table
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS NewsCardParam(" +
                        columnId + " INT NOT NULL UNIQUE," +
                        columnUiType + " INT," +
                        columnJumpUrl + " VARCHAR," +
                        columnPictureUrl + " VARCHAR," +
                        columnPublishTime + " CHAR," +
                        columnBgStartColor + " INT," +
                        columnBgEndColor + " INT," +
                        columnTextColor + " INT," +
                        columnTitle + " CHAR," +
                        columnArticleItems + " TEXT," +
                        columnIsVideo + " INT," +
                        columnSubtitle + " TEXT," +
                        columnLike + " INT," +
                        columnComment + " INT," +
                        columnHotDiscussionNum + " INT," +
                        columnHotDescription + " TEXT," +
                        columnVoteItem + " TEXT," +
                        columnBtn + " TEXT," +
                        columnCommonUrl + " TEXT," +
                        columnHasApprove + " INT," +
                        columnHasPositionId + " INT" +
                        ")");
    }

    /**
     * The version blocks are independent ifs, not else-ifs, so every step above oldVersion runs in
     * order; for example oldVersion 3 skips the first two blocks and adds only hasapprove and
     * haspositionid, while oldVersion 1 runs all four.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any failure is logged and rethrown, so the upgrade is rolled back and the new version is
        // not recorded.
        try {
            // 升级数据库：逐个判断字段是否存在，不存在则增加
            if (oldVersion < 2) {
                // ALTER TABLE ADD fails on a column that already exists, so each add is guarded by
                // a schema check.
                if (!hasColumn(db, "NewsCardParam", columnIsVideo)) {
                    db.execSQL("ALTER TABLE NewsCardParam ADD " + columnIsVideo + "  INT");
                }
            }
            // Version 3 introduced eight columns at once, each checked on its own so that a partly
            // migrated table still completes.
            if (oldVersion < 3) {
                if (!hasColumn(db, "NewsCardParam", columnSubtitle)) {
                    db.execSQL("ALTER TABLE NewsCardParam ADD " + columnSubtitle + "  TEXT");
                }
                if (!hasColumn(db, "NewsCardParam", columnLike)) {
                    db.execSQL("ALTER TABLE NewsCardParam ADD " + columnLike + "  INT");
                }
                if (!hasColumn(db, "NewsCardParam", columnComment)) {
                    db.execSQL("ALTER TABLE NewsCardParam ADD " + columnComment + "  INT");
                }
                if (!hasColumn(db, "NewsCardParam", columnHotDiscussionNum)) {
                    db.execSQL("ALTER TABLE NewsCardParam ADD " + columnHotDiscussionNum + "  INT");
                }
                if (!hasColumn(db, "NewsCardParam", columnHotDescription)) {
                    db.execSQL("ALTER TABLE NewsCardParam ADD " + columnHotDescription + "  TEXT");
                }
                if (!hasColumn(db, "NewsCardParam", columnVoteItem)) {
                    db.execSQL("ALTER TABLE NewsCardParam ADD " + columnVoteItem + "  TEXT");
                }
                if (!hasColumn(db, "NewsCardParam", columnBtn)) {
                    db.execSQL("ALTER TABLE NewsCardParam ADD " + columnBtn + "  TEXT");
                }
                if (!hasColumn(db, "NewsCardParam", columnCommonUrl)) {
                    db.execSQL("ALTER TABLE NewsCardParam ADD " + columnCommonUrl + "  TEXT");
                }
            }
            // Version 4 adds the per-item approve state.
            if (oldVersion < 4) {
                if (!hasColumn(db, "NewsCardParam", columnHasApprove)) {
                    db.execSQL("ALTER TABLE NewsCardParam ADD " + columnHasApprove + "  INT");
                }
            }
            // Version 5 adds the item position id.
            if(oldVersion < 5){
                if ( !hasColumn(db, "NewsCardParam", columnHasPositionId)){
                    db.execSQL("ALTER TABLE NewsCardParam ADD " + columnHasPositionId + "  INT");
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 判断表内是否有指定column
     *
     * @return true-有这个column；false-无这个column
     */
    private static boolean hasColumn(SQLiteDatabase db, String tableName, String columnName) {
        // Stays false when the query throws, so a failing check is reported as a missing column
        // and the following ALTER decides the outcome.
        boolean isExist = false;
        Cursor cursor = null;
        try {
            // LIMIT 0 not to return any data
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            // Column names come from the table schema even when the result has zero rows;
            // getColumnIndex gives -1 when the name is absent.
            if (cursor != null && cursor.getColumnIndex(columnName) != -1) {
                isExist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on both the success and the exception path, and an error while
            // closing is only logged so it does not replace the result.
            if (cursor != null && !cursor.isClosed()) {
                try {
                    cursor.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        return isExist;
    }

}
