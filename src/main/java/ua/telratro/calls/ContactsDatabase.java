/*
 * Keeps one process-wide SQLite helper and one writable connection, and offers row-level reads and
 * writes on table BDC, where each contact row carries a size, a grp and a numeric place within
 * that pair. getInstance must run before any other method, because it is the only path that opens
 * the shared static connection that every query and update uses. Single-value lookups return 0 or
 * null when no row matches, while the two Cursor-returning queries leave closing the cursor to the
 * caller.
 */
package ua.telratro.calls;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ContactsDatabase extends SQLiteOpenHelper {
    /**
     * Assigned by the constructor and guarded by getInstance, so the Context passed on the first
     * call is the one the helper keeps.
     */
    private static ContactsDatabase instance;
    /**
     * Writable connection opened once by openDatabase; every read and write below goes through it.
     */
    private static SQLiteDatabase database;

    private ContactsDatabase(Context context) {
        // Database name BDW at schema version 1; raising the version makes SQLiteOpenHelper call
        // onUpgrade, which drops every row.
        super(context, "BDW", null, 1);
        instance = this;
    }

    public static ContactsDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new ContactsDatabase(context);
            // Runs only on first creation and depends on instance already being set, since
            // openDatabase reads it.
            openDatabase();
        }
        return instance;
    }

    private static void openDatabase() {
        if (database == null) {
            database = instance.getWritableDatabase();
        }
    }

    public int getPlace(String size, String grp, String id) {
        int result = 0;
        // With _id the primary key at most one row matches; an unknown id or a mismatched size or
        // grp leaves the result at 0.
        Cursor c = database.query("BDC", new String[]{"place"}, "size = ? and grp = ? and _id = ?", new String[]{size, grp, id}, null, null, null);
        if (c.moveToFirst()) {
            result = c.getInt(0);
        }
        if (c != null && !c.isClosed()) c.close();
        return result;
    }

    public Cursor queryContacts(String size, String grp) {
        try {
            // Sorted by place ascending so row order follows the saved positions; the caller must
            // close the returned cursor.
            return database.query("BDC", new String[]{"name", "fone", "foto_image"}, "size = ? and grp = ?", new String[]{size, grp}, null, null, "place asc");
        } catch (NullPointerException e) {
            return null;
        }
    }

    public void deleteContact(long index) {
        // index is a long, so it is appended straight into the where clause with no bound
        // arguments.
        database.delete("BDC", "_id = " + index, null);
    }

    public void updatePlace(long index, String new_pos) {
        ContentValues args = new ContentValues();
        // place is an integer column, so numeric text such as "3" is stored as the integer 3
        // through SQLite type affinity.
        args.put("place", new_pos);
        database.update("BDC", args, "_id=" + index, null);
    }

    public void updatePhoto(long index, byte[] new_photo) {
        ContentValues args = new ContentValues();
        args.put("foto_image", new_photo);
        database.update("BDC", args, "_id=" + index, null);
    }

    public void insertContact(String name, String fone, String foto, String grp, int place, byte[] fotoimage, String size) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("fone", fone);
        cv.put("foto", foto);
        cv.put("foto_image", fotoimage);
        cv.put("grp", grp);
        cv.put("place", place);
        cv.put("size", size);
        // _id comes from autoincrement, so a new row is found later by its size, grp and place
        // through getContactId.
        database.insert("BDC", null, cv);
    }

    public byte[] getPhoto(String index) {
        byte[] photo = null;
        String where = "_id = ?";
        // Returns null when no row has this id, and also when the row exists but its foto_image is
        // NULL.
        Cursor c = database.query("BDC", new String[]{"foto_image"}, where, new String[]{index}, null, null, null);
        if (c.moveToFirst()) {
            photo = c.getBlob(0);
        }
        if (c != null && !c.isClosed()) c.close();
        return photo;
    }

    public long getContactId(String size, String grp, String place) {
        long result = 0;
        Cursor c = database.query("BDC", new String[]{"_id"}, "size = ? and grp = ? and place = ?", new String[]{size, grp, place}, null, null, null);
        if (c.moveToFirst()) {
            result = c.getInt(0);
        }
        if (c != null && !c.isClosed()) c.close();
        return result;
    }

    public Cursor queryByGroup(String size, String grp) {
        // Selects every column, unlike queryContacts, ordered by place; the caller closes the
        // cursor.
        return database.query("BDC", null, "size = ? and grp = ?", new String[]{size, grp}, null, null, "place asc");
    }

    public int getMaxPlace(String size, String grp) {
        int result = 0;
        // MAX over a group with no rows still yields one row holding NULL, so moveToFirst succeeds
        // even for an empty group.
        Cursor c = database.query("BDC", new String[]{"MAX(place)"}, "size = ? and grp = ?", new String[]{size, grp}, null, null, null);
        if (c.moveToFirst()) {
            result = c.getInt(0);
        }
        if (c != null && !c.isClosed()) c.close();
        return result;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not yet exist, before the first query on a fresh
        // install.
        DatabaseSchema.createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DatabaseSchema.upgradeTables(db, oldVersion, newVersion);
    }
}
