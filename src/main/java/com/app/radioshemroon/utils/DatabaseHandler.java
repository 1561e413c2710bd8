/*
 * Keeps the user's favorite radio stations in one SQLite table and reads them back as ItemRadio
 * objects. Rows are matched by the station's radio_id text, not by the local id key, which SQLite
 * assigns on insert. Every public method opens the database itself and closes it before returning,
 * so the calls need no particular order. The nested enum instead holds one long-lived writable
 * handle, which init opens and closeDatabase releases.
 */
package com.app.radioshemroon.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.radioshemroon.models.ItemRadio;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "your_radio_app_db";
    /**
     * Raising this value makes onUpgrade drop the table, which discards all stored favorites.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_NAME = "tbl_radio_favorite";

    private static final String KEY_ID = "id";
    private static final String KEY_RADIO_ID = "radio_id";
    private static final String KEY_RADIO_NAME = "radio_name";
    private static final String KEY_RADIO_IMAGE = "radio_image";
    private static final String KEY_RADIO_URL = "radio_url";
    private static final String KEY_RADIO_CATEGORY_NAME = "category_name";


    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This column order fixes the cursor indices 0 to 5 used by the read methods, so adding or
        // reordering columns means updating those indices.
        String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_RADIO_ID + " TEXT,"
                + KEY_RADIO_NAME + " TEXT," + KEY_RADIO_IMAGE + " TEXT,"
                + KEY_RADIO_URL + " TEXT," + KEY_RADIO_CATEGORY_NAME + " TEXT"
                + ")";

        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

        onCreate(db);
    }

    /**
     * No duplicate check is made, so adding a station twice stores two rows with the same
     * radio_id.
     */
    public void AddtoFavorite(ItemRadio itemRadio) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(KEY_RADIO_ID, itemRadio.getRadio_id());
        values.put(KEY_RADIO_NAME, itemRadio.getRadio_name());
        values.put(KEY_RADIO_IMAGE, itemRadio.getRadio_image());
        values.put(KEY_RADIO_URL, itemRadio.getRadio_url());
        values.put(KEY_RADIO_CATEGORY_NAME, itemRadio.getCategory_name());
        // KEY_ID is left out, so SQLite assigns the next integer key.
        db.insert(TABLE_NAME, null, values);
        db.close(); // Closing database connection
    }

    public List<ItemRadio> getAllData() {

        List<ItemRadio> radioList = new ArrayList<>();

        // Sorting by descending id returns the most recently added favorites first.
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " ORDER BY " + KEY_ID + " DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                ItemRadio radio = new ItemRadio();
                // The integer primary key comes back as text and is parsed; it is never null.
                radio.setId(Integer.parseInt(cursor.getString(0)));
                radio.setRadio_id(cursor.getString(1));
                radio.setRadio_name(cursor.getString(2));
                radio.setRadio_image(cursor.getString(3));
                radio.setRadio_url(cursor.getString(4));
                radio.setCategory_name(cursor.getString(5));

                radioList.add(radio);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close(); // Closing database connection

        return radioList;
    }

    public List<ItemRadio> getFavRow(String id) {
        List<ItemRadio> favList = new ArrayList<>();
        // Returns every row that shares the radio_id, so duplicates all appear, and an empty list
        // means the station is not a favorite.
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_RADIO_ID + " = ?";

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});

        if (cursor.moveToFirst()) {
            do {
                ItemRadio fav = new ItemRadio();
                fav.setId(Integer.parseInt(cursor.getString(0)));
                fav.setRadio_id(cursor.getString(1));
                fav.setRadio_name(cursor.getString(2));
                fav.setRadio_image(cursor.getString(3));
                fav.setRadio_url(cursor.getString(4));
                fav.setCategory_name(cursor.getString(5));
                favList.add(fav);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close(); // Closing database connection

        return favList;
    }

    public void RemoveFav(ItemRadio item) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes every row with that radio_id, including duplicates.
        db.delete(TABLE_NAME, KEY_RADIO_ID + " = ?",
                new String[]{String.valueOf(item.getRadio_id())});
        db.close(); // Closing database connection
    }

    public Boolean checkFav(String id) {
        String query = "SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_RADIO_ID + " = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        try (Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(id)})) {
            // Only the row count matters: one or more matching rows means the station is a
            // favorite.
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
            return false;
        } finally {
            db.close(); // Closing database connection
        }
    }

    /**
     * An enum singleton that holds one open writable database for the process. isDbClosed starts
     * true, so the first init opens the handle. Later init calls replace dbHelper but keep the
     * existing handle.
     */
    public enum DatabaseManager {
        INSTANCE;
        DatabaseHandler dbHelper;
        private SQLiteDatabase db;
        private boolean isDbClosed = true;

        public void init(Context context) {
            dbHelper = new DatabaseHandler(context);
            if (isDbClosed) {
                isDbClosed = false;
                db = dbHelper.getWritableDatabase();
            }
        }

        public boolean isDatabaseClosed() {
            return isDbClosed;
        }

        /**
         * The flag guards this method, so repeated calls close the database only once, and a later
         * init opens a fresh handle.
         */
        public void closeDatabase() {
            if (!isDbClosed && db != null) {
                isDbClosed = true;
                db.close();
                dbHelper.close();
            }
        }
    }
}
