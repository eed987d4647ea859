// Stand-in for the phone's media provider (a device part Robolectric lacks), for running and testing the app.
package com.phonemaster.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;

public class MediaProviderStub extends ContentProvider {

    public static final String AUTHORITY = "media";

    private static final int IMAGES = 1;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Only the external images table matches, so other media URIs throw here, unlike the
        // platform provider.
        MATCHER.addURI(AUTHORITY, "external/images/media", IMAGES);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _size INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        checkUri(uri);
        return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        checkUri(uri);
        ContentValues row = new ContentValues(values);
        String path = row.getAsString("_data");
        if (row.getAsLong("_size") == null && path != null) {
            row.put("_size", new File(path).length());
        }
        long id = db.insert("images", null, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Delete and update change nothing and return 0, unlike the platform provider.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static void checkUri(Uri uri) {
        if (MATCHER.match(uri) != IMAGES) {
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }
}
