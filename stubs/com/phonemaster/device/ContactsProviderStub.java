// Stand-in for the phone's contacts provider (a device part Robolectric lacks), for running and testing the app.
package com.phonemaster.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

public class ContactsProviderStub extends ContentProvider {

    public static final String AUTHORITY = "com.android.contacts";

    private static final int CONTACTS = 1;
    private static final int RAW_CONTACTS = 2;
    private static final int DATA = 3;
    private static final int PHONES = 4;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(AUTHORITY, "data", DATA);
        MATCHER.addURI(AUTHORITY, "data/phones", PHONES);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // Rows live in an in-memory database and are lost whenever the provider is created again;
        // the device provider keeps them.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT)");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                + " contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
            // Phone rows hold only data table columns, while the platform's phones query also
            // joins contact columns such as display_name.
            case PHONES:
                String where = "mimetype = ?";
                if (selection != null) {
                    where += " AND (" + selection + ")";
                }
                int extra = selectionArgs == null ? 0 : selectionArgs.length;
                String[] args = new String[extra + 1];
                args[0] = Phone.CONTENT_ITEM_TYPE;
                if (extra > 0) {
                    System.arraycopy(selectionArgs, 0, args, 1, extra);
                }
                return db.query("data", projection, where, args, null, null, sortOrder);
            default:
                throw new IllegalArgumentException("Unsupported query URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                return insertRawContact();
            case DATA:
                return insertData(values);
            default:
                throw new IllegalArgumentException("Unsupported insert URI: " + uri);
        }
    }

    private Uri insertRawContact() {
        // The passed values are ignored and each raw contact gets a contact of its own; the
        // platform stores account values and may join raw contacts into one contact.
        long contactId = db.insert("contacts", "display_name", new ContentValues());
        ContentValues raw = new ContentValues();
        raw.put("contact_id", contactId);
        long rawId = db.insert("raw_contacts", null, raw);
        return ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawId);
    }

    private Uri insertData(ContentValues values) {
        Long rawId = values.getAsLong("raw_contact_id");
        if (rawId == null) {
            throw new IllegalArgumentException("raw_contact_id is required");
        }
        long contactId;
        Cursor c = db.query("raw_contacts", new String[] {"contact_id"}, "_id = ?",
                new String[] {String.valueOf(rawId)}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                throw new IllegalArgumentException("No raw contact with id " + rawId);
            }
            contactId = c.getLong(0);
        } finally {
            c.close();
        }
        ContentValues row = new ContentValues(values);
        row.put("contact_id", contactId);
        long id = db.insert("data", null, row);

        if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
            String name = values.getAsString("data1");
            if (name == null) {
                name = values.getAsString("data2");
                String family = values.getAsString("data3");
                if (family != null) {
                    name = name == null ? family : name + " " + family;
                }
            }
            ContentValues contact = new ContentValues();
            contact.put("display_name", name);
            db.update("contacts", contact, "_id = ?", new String[] {String.valueOf(contactId)});
        }
        return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        switch (MATCHER.match(uri)) {
            // Removes only contacts rows, leaving their raw contacts and data, which the platform
            // deletes too.
            case CONTACTS:
                return db.delete("contacts", selection, selectionArgs);
            case RAW_CONTACTS:
                Cursor c = db.query("raw_contacts", new String[] {"_id"}, selection, selectionArgs,
                        null, null, null);
                try {
                    while (c.moveToNext()) {
                        db.delete("data", "raw_contact_id = ?", new String[] {c.getString(0)});
                    }
                } finally {
                    c.close();
                }
                return db.delete("raw_contacts", selection, selectionArgs);
            default:
                throw new IllegalArgumentException("Unsupported delete URI: " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and returns 0, unlike the platform.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
