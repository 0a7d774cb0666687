package com.netease.ntunisdk.modules.clientlog.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONObject;

/**
 * The logs waiting to be sent: table clientlog, one row per log with its JSON text in column json.
 */
public class DatabaseManager extends SQLiteOpenHelper {
    public static final String TABLE = "clientlog";
    public static final String COLUMN_JSON = "json";

    public DatabaseManager(Context context) {
        // Version 1. Raising it runs onUpgrade, which drops every log not yet sent.
        super(context, "clientlog.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps the IDs of deleted rows from being used again.
        db.execSQL("CREATE TABLE " + TABLE + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_JSON + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Deletes the rows whose column equals the value.
     */
    public int delete(String column, String[] values) {
        // values must hold one element for the single placeholder; the column name goes into the
        // SQL as text. Returns the count of rows deleted.
        return getWritableDatabase().delete(TABLE, column + "=?", values);
    }

    /**
     * Stores json as the log of the rows whose column equals the value.
     */
    public int update(JSONObject json, String column, String[] values) {
        ContentValues row = new ContentValues();
        row.put(COLUMN_JSON, json.toString());
        return getWritableDatabase().update(TABLE, row, column + "=?", values);
    }
}
