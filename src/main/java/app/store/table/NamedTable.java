/*
 * Supplies the name that TableRegistry.findTable compares using equals.
 */
package app.store.table;

public interface NamedTable {
    String getTableName();
}
