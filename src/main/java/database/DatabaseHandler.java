/*
 * Stores favourites as bare titles in a one-column SQLite table at schema version 1. addData
 * inserts a new row on every call, so adding the same title twice gives two rows, and delete
 * removes every row with that title. getTitles returns an open cursor, which the caller reads and
 * closes.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import helper.Song;

/**
 * Keeps the titles of the favourite songs; SongsHandler marks songs by matching these titles.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "favourites.db";
    private static final String TABLE_FAVOURITES = "favourites";
    private static final String KEY_TITLE = "title";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_FAVOURITES + " (" + KEY_TITLE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addData(Song song) {
        ContentValues values = new ContentValues();
        values.put(KEY_TITLE, song.getTitle());
        // The first getWritableDatabase call creates the file and runs onCreate.
        getWritableDatabase().insert(TABLE_FAVOURITES, null, values);
    }

    /**
     * Column 0 of each row is a favourite title.
     */
    public Cursor getTitles() {
        return getReadableDatabase().query(TABLE_FAVOURITES, new String[]{KEY_TITLE}, null, null, null, null, null);
    }

    public void delete(Context context, String title) {
        // Matches the exact title, so "Alpha" and "alpha" count as separate favourites.
        getWritableDatabase().delete(TABLE_FAVOURITES, KEY_TITLE + " = ?", new String[]{title});
    }
}
