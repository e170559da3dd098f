/*
 * Creates and migrates the SQLite store for saved account rows in table userurl. onCreate builds
 * the full schema at once. onUpgrade instead adds the columns an older table may lack, and uses
 * hasColumn to probe the live table first so that each ALTER runs only when its column is absent.
 */
package com.caldatec.login;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UrlDbHelper extends SQLiteOpenHelper {

    public UrlDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table userurl(id integer primary key autoincrement, setid integer not null, comm varchar(100), url text not null, username varchar(20), userpass varchar(100), interstr text DEFAULT '', onlinehold int DEFAULT 0, qh int DEFAULT 0, sendurl text DEFAULT '', szyxdoorkey varchar(200) DEFAULT '');");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version increase runs the same column checks, so one upgrade pass covers every older
        // layout this code knows.
        if (oldVersion < newVersion) {
            // The presence of sendurl decides whether all four of these columns are added together
            // as one group.
            if (!hasColumn(db, "userurl", "sendurl")) {
                db.execSQL("ALTER TABLE userurl ADD COLUMN interstr text DEFAULT ''");
                db.execSQL("ALTER TABLE userurl ADD COLUMN onlinehold int DEFAULT 0");
                db.execSQL("ALTER TABLE userurl ADD COLUMN qh int DEFAULT 0");
                db.execSQL("ALTER TABLE userurl ADD COLUMN sendurl text DEFAULT ''");
            }
            // szyxdoorkey is checked on its own, so a table that already has the four columns
            // above still gains this one.
            if (!hasColumn(db, "userurl", "szyxdoorkey")) {
                db.execSQL("ALTER TABLE userurl ADD COLUMN szyxdoorkey varchar(200) DEFAULT ''");
            }
        }
    }

    /*判断字段是否存在*/
    private boolean hasColumn(SQLiteDatabase db, String table, String column) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // LIMIT 0 returns no rows, but the cursor still carries the table's column names, so
            // the check never reads any data.
            cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
            // getColumnIndex gives -1 for an unknown column, so result is true only when the
            // column exists; any query failure leaves it false.
            result = null != cursor && -1 != cursor.getColumnIndex(column);
        } catch (Exception e) {
            // Ignore
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }
}
