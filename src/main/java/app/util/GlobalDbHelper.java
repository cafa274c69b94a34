/*
 * Holds the app-wide FinalDb for global.db behind a lazily created singleton. init must be called
 * with a context before getDatabase returns anything but null. init opens the database at schema
 * version 2 and registers upgradeListener, which FinalDb calls when an existing database has an
 * older version.
 */
package app.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import net.tsz.afinal.FinalDb;

public class GlobalDbHelper {

    private AppLogger logger = AppLogger.getInstance();

    private Context context;
    private static GlobalDbHelper instance;
    private FinalDb database = null;

    private GlobalDbHelper() {
    }

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized GlobalDbHelper getInstance() {
        if (instance == null) {
            instance = new GlobalDbHelper();
        }

        return instance;
    }

    public FinalDb getDatabase() {
        return database;
    }

    /**
     * 升级数据库表结构
     */
    private FinalDb.DbUpdateListener upgradeListener = new FinalDb.DbUpdateListener() {

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            logger.info("oldVersion=" + oldVersion + ", newVersion=" + newVersion);

            // Only an upgrade from version 1 changes anything: it adds the same four integer
            // columns to both tables. Any other old version passes through unchanged.
            if (oldVersion == 1) {
                // 杜比音频
                db.execSQL("alter table DramaHistory add column dolby integer");
                // 多音轨
                db.execSQL("alter table DramaHistory add column mtrack integer");
                // 外挂字幕语言
                db.execSQL("alter table DramaHistory add column msub integer");
                // 分辨率
                db.execSQL("alter table DramaHistory add column resolution integer");

                // 杜比音频
                db.execSQL("alter table DramaFavorite add column dolby integer");
                // 多音轨
                db.execSQL("alter table DramaFavorite add column mtrack integer");
                // 外挂字幕语言
                db.execSQL("alter table DramaFavorite add column msub integer");
                // 分辨率
                db.execSQL("alter table DramaFavorite add column resolution integer");
            }
        }
    };

    public void init(Context context) {
        this.context = context;
        // Version 2 here is the target that onUpgrade receives as newVersion; a database at a
        // lower version triggers the listener on open.
        this.database = FinalDb.create(context, "global.db", false, 2, upgradeListener);
    }

}
