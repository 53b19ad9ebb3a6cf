package com.gq.hp.downloadlib.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gq.hp.downloadlib.download.FileInfo;

/**
 * Stored download states, one row per download id.
 */
public class DbHolder {
    private static final String DB_NAME = "download.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "download_info";

    // One helper for the whole process, so the download threads and the main thread share it.
    private static DbHelper sHelper;

    private DbHelper mHelper;

    public DbHolder(Context context) {
        // The class lock makes threads constructing at the same time share one helper.
        synchronized (DbHolder.class) {
            if (sHelper == null) {
                // The application context is used because the helper outlives any caller.
                sHelper = new DbHelper(context.getApplicationContext());
            }
            mHelper = sHelper;
        }
    }

    /**
     * Inserts or replaces the row of fileInfo's id.
     */
    public void saveFileInfo(FileInfo fileInfo) {
        ContentValues values = new ContentValues();
        values.put("id", fileInfo.getId());
        values.put("url", fileInfo.getUrl());
        values.put("file_path", fileInfo.getFilePath());
        values.put("size", fileInfo.getSize());
        values.put("location", fileInfo.getDownloadLocation());
        values.put("status", fileInfo.getDownloadStatus());
        // id is the primary key, so REPLACE keeps one row per download; each report rewrites the
        // whole row.
        mHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The stored state, or null when the id was never saved.
     */
    public FileInfo getFileInfo(String id) {
        // The column order here is the index order read below: 0 url, 1 file_path, 2 size, 3
        // location, 4 status.
        Cursor cursor = mHelper.getReadableDatabase().query(TABLE,
                new String[]{"url", "file_path", "size", "location", "status"},
                "id = ?", new String[]{id}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            FileInfo fileInfo = new FileInfo(id, cursor.getString(0), cursor.getString(1));
            fileInfo.setSize(cursor.getLong(2));
            fileInfo.setDownloadLocation(cursor.getLong(3));
            fileInfo.setDownloadStatus(cursor.getInt(4));
            return fileInfo;
        } finally {
            cursor.close();
        }
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            // With onUpgrade empty, raising DB_VERSION leaves the existing table as it is.
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, url TEXT, file_path TEXT,"
                    + " size INTEGER, location INTEGER, status INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
