// Stand-in for the host's contacts provider (authority com.android.contacts), which Robolectric does
// not have: it serves what was inserted into it from SQLite tables, honouring the selection, its
// arguments and the sort order. Contacts are rows of content://com.android.contacts/contacts
// (_id, display_name, has_phone_number), a photo is the data15 column of contacts/<id>/photo and
// phone numbers are rows of CommonDataKinds.Phone.CONTENT_URI (contact_id, data1).
package ua.telratro.calls.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ContactsProviderStub extends ContentProvider {

    public static final String AUTHORITY = "com.android.contacts";

    private static final int CONTACTS = 1;
    private static final int PHOTO = 2;
    private static final int PHONES = 3;

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        matcher.addURI(AUTHORITY, "contacts", CONTACTS);
        matcher.addURI(AUTHORITY, "contacts/#/photo", PHOTO);
        matcher.addURI(AUTHORITY, "data/phones", PHONES);
        database = SQLiteDatabase.create(null);
        database.execSQL("create table contacts(_id integer primary key, display_name text, has_phone_number integer)");
        database.execSQL("create table photo(contact_id integer, data15 blob)");
        database.execSQL("create table phones(_id integer primary key autoincrement, contact_id integer, data1 text)");
        return true;
    }

    private String table(Uri uri) {
        switch (matcher.match(uri)) {
            case CONTACTS:
                return "contacts";
            case PHOTO:
                return "photo";
            case PHONES:
                return "phones";
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (matcher.match(uri) == PHOTO) {
            selection = "contact_id = ?";
            selectionArgs = new String[]{uri.getPathSegments().get(1)};
        }
        return database.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** A photo is inserted into contacts/<id>/photo with its data15 value. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (matcher.match(uri) == PHOTO) {
            row.put("contact_id", Long.parseLong(uri.getPathSegments().get(1)));
        }
        return ContentUris.withAppendedId(uri, database.insert(table(uri), null, row));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return database.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return database.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
