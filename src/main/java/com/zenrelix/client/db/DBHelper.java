/*
 * Keeps the signed-in user's profile in a SQLite table. createUser empties and refills the table
 * inside one transaction, so at most one row exists, and getUser reads that row back with a limit
 * of one. Each call opens the database and closes it again before returning.
 */
package com.zenrelix.client.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenrelix.client.models.User;

/**
 * Local database holding the signed-in user in a table of one row.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "zenrelix_client.db";
    /**
     * Raising this runs onUpgrade on existing installs, which drops and recreates the user table,
     * so the stored user is lost.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_USER = "user";
    private static final String KEY_ID = "id";
    private static final String KEY_FIRST_NAME = "first_name";
    private static final String KEY_LAST_NAME = "last_name";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_CONTACT = "contact";
    private static final String KEY_PICTURE = "picture";
    private static final String KEY_MEMBERSHIP_DATE = "membership_date";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is declared INTEGER PRIMARY KEY, so it also serves as the SQLite rowid.
        db.execSQL("CREATE TABLE " + TABLE_USER + " (" + KEY_ID + " INTEGER PRIMARY KEY, "
                + KEY_FIRST_NAME + " TEXT, " + KEY_LAST_NAME + " TEXT, " + KEY_EMAIL + " TEXT, "
                + KEY_CONTACT + " TEXT, " + KEY_PICTURE + " TEXT, " + KEY_MEMBERSHIP_DATE
                + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        onCreate(db);
    }

    /**
     * Stores the signed-in user in place of the one stored before.
     */
    public void createUser(User user) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ID, user.getId());
        values.put(KEY_FIRST_NAME, user.getFname());
        values.put(KEY_LAST_NAME, user.getLname());
        values.put(KEY_EMAIL, user.getEmail());
        values.put(KEY_CONTACT, user.getContact());
        values.put(KEY_PICTURE, user.getPicture());
        values.put(KEY_MEMBERSHIP_DATE, user.getMembershipDate());
        // The delete and the insert commit together; an exception before setTransactionSuccessful
        // rolls both back, and the earlier row stays.
        db.beginTransaction();
        try {
            db.delete(TABLE_USER, null, null);
            db.insert(TABLE_USER, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * The stored user, or null when nobody has signed in.
     */
    public User getUser() {
        SQLiteDatabase db = getReadableDatabase();
        // An unordered query limited to one row; since createUser keeps the table to one row, this
        // is the only stored user.
        Cursor cursor = db.query(TABLE_USER, null, null, null, null, null, null, "1");
        User user = null;
        if (cursor.moveToFirst()) {
            user = new User();
            // Columns are looked up by name, so a missing column throws IllegalArgumentException
            // rather than reading the wrong value.
            user.setId(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_ID)));
            user.setFname(cursor.getString(cursor.getColumnIndexOrThrow(KEY_FIRST_NAME)));
            user.setLname(cursor.getString(cursor.getColumnIndexOrThrow(KEY_LAST_NAME)));
            user.setEmail(cursor.getString(cursor.getColumnIndexOrThrow(KEY_EMAIL)));
            user.setContact(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CONTACT)));
            user.setPicture(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PICTURE)));
            user.setMembershipDate(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MEMBERSHIP_DATE)));
        }
        cursor.close();
        db.close();
        return user;
    }
}
