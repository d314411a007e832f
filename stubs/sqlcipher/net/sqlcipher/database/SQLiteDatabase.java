package net.sqlcipher.database;

import android.content.Context;
import android.database.Cursor;

import java.io.File;

/**
 * Stand-in for SQLCipher's SQLiteDatabase, whose native library is built for Android devices
 * only. It hands each call on to android.database.sqlite and encrypts nothing: the app's data is
 * plain, opened with an empty key.
 */
public class SQLiteDatabase
{
    private final android.database.sqlite.SQLiteDatabase database;

    private SQLiteDatabase(final android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Nothing to load: android.database.sqlite needs no native library of its own.
     */
    public static void loadLibs(final Context context) {
    }

    public static SQLiteDatabase openOrCreateDatabase(final File file, final String password, final CursorFactory factory) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null));
    }

    public Cursor rawQuery(final String sql, final String[] selectionArgs) {
        return this.database.rawQuery(sql, selectionArgs);
    }

    public boolean isOpen() {
        return this.database.isOpen();
    }

    public void close() {
        this.database.close();
    }

    public interface CursorFactory
    {
    }
}
