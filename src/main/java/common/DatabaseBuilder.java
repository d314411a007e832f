package common;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Opens a database from the app's database folder by name. The fetched data is not encrypted, so
 * the key is empty.
 */
public class DatabaseBuilder
{
    private final Context context;
    private final String name;
    
    private DatabaseBuilder(final Context context, final String name) {
        this.context = context;
        this.name = name;
    }
    
    public static DatabaseBuilder create(final Context context, final String name) {
        return new DatabaseBuilder(context, name);
    }
    
    public SQLiteDatabase open() {
        return SQLiteDatabase.openOrCreateDatabase(this.context.getDatabasePath(this.name), "", null);
    }
}
