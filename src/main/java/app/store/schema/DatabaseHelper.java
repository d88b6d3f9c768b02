/*
 * SQLCipher open helper that passes schema creation and version upgrades to the TableCallbacks
 * given at construction. Both hooks are skipped when that value is null.
 */
package app.store.schema;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private TableCallbacks callbacks;
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                          int version, TableCallbacks callbacks) {
        super(context, name, factory, version);
        this.callbacks = callbacks;
        // The native libraries are loaded in the constructor, so they are ready before any
        // getReadableDatabase or getWritableDatabase call.
        SQLiteDatabase.loadLibs(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
            if (callbacks!=null) {
                callbacks.onCreate(db);
            }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (callbacks!=null) {
                callbacks.onUpgrade(db, oldVersion, newVersion);
            }
    }
}
