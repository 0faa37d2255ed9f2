/*
 * Holds the DDL for table BDC and rebuilds it on upgrade, discarding every stored contact and
 * photo.
 */
package ua.telratro.calls;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DatabaseSchema {

    /**
     * foto holds text while foto_image holds the photo bytes; place orders rows within each size
     * and grp pair.
     */
    private static final String DATABASE_CREATE_BDC = "create table BDC(_id integer primary key autoincrement, name text, fone text, foto text, foto_image BLOB, grp text, place integer, size text);";

    public static void createTables(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE_BDC);
    }

    public static void upgradeTables(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w(DatabaseSchema.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        // Dropping first lets createTables run without failing on a table that already exists.
        database.execSQL("DROP TABLE IF EXISTS BDC");
        DatabaseSchema.createTables(database);
    }
}
