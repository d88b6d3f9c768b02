/*
 * Schema hooks that each table implements to create its table and to migrate it between versions.
 */
package app.store.schema;

import net.sqlcipher.database.SQLiteDatabase;

public interface TableCallbacks {
    void onCreate(SQLiteDatabase db);

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
