/*
 * Passes the helper's create and upgrade hooks to every table the registry lists, in list order,
 * on the same database handle. With a null registry, both hooks do nothing.
 */
package app.store.schema;

import net.sqlcipher.database.SQLiteDatabase;

public class TableDispatcher implements TableCallbacks {
    private TableRegistry registry;

    public TableDispatcher(TableRegistry registry) {
        this.registry = registry;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
            if (registry != null) {
                for (TableCallbacks table : registry.getTables()) {
                    table.onCreate(db);
                }
            }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (registry != null) {
            for (TableCallbacks table : registry.getTables()) {
                table.onUpgrade(db, oldVersion, newVersion);
            }
        }
    }
}
