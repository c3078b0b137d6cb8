/*
 * Creates the ep_recommend_info table that RecommendInfoCache uses, with a string primary key, an
 * expire time and a serialized data blob. Any version change, up or down, drops the table and
 * recreates it empty, so all cached rows are lost.
 */
package app.recommend2;

import datastore.Database;

public class RecommendInfoDbHelper extends RecommendDbConfig {
    public RecommendInfoDbHelper() {
    }

    @Override
    public void onCreate(Database database) {
        database.execSQL("create table if not exists ep_recommend_info(_cidInfo string primary key, expire long, data blob)");
    }

    @Override
    public void onUpgrade(Database database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS ep_recommend_info");
        database.execSQL("create table if not exists ep_recommend_info(_cidInfo string primary key, expire long, data blob)");
    }

    @Override
    public void onDowngrade(Database database, int oldVersion, int newVersion) {
        this.onUpgrade(database, oldVersion, newVersion);
    }
}
