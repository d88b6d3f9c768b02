/*
 * Holds the fixed table list that TableDispatcher walks, with BehaviorTable first and UserTable
 * second. findTable picks one entry by exact table name.
 */
package app.store.schema;

import java.util.ArrayList;
import java.util.List;

import app.store.table.BehaviorTable;
import app.store.table.NamedTable;
import app.store.table.UserTable;

public class TableRegistry {
    private List<TableCallbacks> tables = new ArrayList<>();

    public TableRegistry() {
        tables.add(new BehaviorTable());
        tables.add(new UserTable());
    }

    public ModelTable findTable(String name) {
        for (TableCallbacks table : tables) {
            // Every entry must also implement NamedTable, or this cast throws. An unknown name
            // falls through to null.
            NamedTable namedTable = (NamedTable) table;
            if (namedTable.getTableName().equals(name)) {
                return (ModelTable) table;
            }
        }
        return null;
    }

    public List<TableCallbacks> getTables() {
        return tables;
    }
}
