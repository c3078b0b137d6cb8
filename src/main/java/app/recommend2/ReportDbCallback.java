/*
 * Defines the ep_recommend_report table with a reportContext column and a data blob column. On any
 * version change, up or down, it drops and recreates the table, which discards every stored
 * report.
 */
package app.recommend2;

public class ReportDbCallback extends RecommendDbConfig {
    @Override
    public void onCreate(datastore.Database db) {
        db.execSQL("create table if not exists ep_recommend_report(reportContext string, data blob)");
    }

    @Override
    public void onUpgrade(datastore.Database db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS ep_recommend_report");
        db.execSQL("create table if not exists ep_recommend_report(reportContext string, data blob)");
    }

    @Override
    public void onDowngrade(datastore.Database db, int oldVersion, int newVersion) {
        // Downgrades take the same drop-and-recreate path as upgrades.
        onUpgrade(db, oldVersion, newVersion);
    }
}
