/*
 * Keeps the app's settings in a SQLite table, one integer per key. Setting_Service is the way in:
 * it gets the shared helper from getInstance, reads a value with select and writes one with
 * update. On the first open of the database file, onCreate makes the table and inserts
 * SETTING_DEFAULTS. So a setting that defaults to on, such as auto update, reads 1 before the user
 * ever changes it.
 */
package com.example.netease.wyxh.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.netease.wyxh.Constants;

/**
 * The app's SQLite database; its setting table keeps one integer per Constants.SETTING_* key
 * (1 on, 0 off).
 */
public class MarketDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "market.db";

    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_SETTING = "setting";

    /**
     * 初次建表时写入的默认值
     */
    private static final Object[][] SETTING_DEFAULTS = {
            {Constants.SETTING_AUTO_INSTALL, 1},
            {Constants.SETTING_AUTO_UPDATE, 1},
            {Constants.SETTING_AUTO_DEL_PKG, 0},
            {Constants.SETTING_ROOT_AUTO_INSTALL, 0},
            {Constants.SETTING_RELATES_NOTIFY, 0},
            {Constants.SETTING_APP_UPDATE_NOTIFY, 1},
    };

    private static MarketDatabase mInstance;

    private Context mContext;

    private MarketDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * One helper, and so one open database, per application.
     */
    private static synchronized MarketDatabase getInstance(Context context) {
        // Keyed on the application context, so helpers requested from different screens share one
        // instance and no screen is kept alive.
        Context appContext = context.getApplicationContext();
        if (mInstance == null || mInstance.mContext != appContext) {
            mInstance = new MarketDatabase(appContext);
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_SETTING + " (key TEXT PRIMARY KEY, value INTEGER NOT NULL)");
        for (Object[] setting : SETTING_DEFAULTS) {
            // Each row is bound as arguments, key then value; for example, the auto update key
            // with 1.
            db.execSQL("INSERT INTO " + TABLE_SETTING + " (key, value) VALUES (?, ?)", setting);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Reads and writes the setting table.
     */
    public static class Setting_Service {

        private MarketDatabase mDatabase;

        public Setting_Service(Context context) {
            mDatabase = getInstance(context);
        }

        /**
         * @return the stored value, 0 when the key has none
         */
        public int select(String key) {
            Cursor cursor = mDatabase.getReadableDatabase().rawQuery(
                    "SELECT value FROM " + TABLE_SETTING + " WHERE key = ?", new String[]{key});
            try {
                // An empty result takes the 0 branch; closing in finally releases the cursor on
                // both paths.
                return cursor.moveToFirst() ? cursor.getInt(0) : 0;
            } finally {
                cursor.close();
            }
        }

        public void update(String key, int value) {
            // INSERT OR REPLACE writes a missing key and replaces an existing one through the
            // primary key. For example, update(SETTING_AUTO_UPDATE, 0) stops the splash screen
            // from starting the update check on the next launch.
            mDatabase.getWritableDatabase().execSQL(
                    "INSERT OR REPLACE INTO " + TABLE_SETTING + " (key, value) VALUES (?, ?)",
                    new Object[]{key, value});
        }
    }
}
