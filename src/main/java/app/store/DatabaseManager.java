/*
 * Static entry point to the encrypted store. init builds the table registry and the helper, then
 * opens the database. saveUser and queryUser then look up UserTable by name. Before init, saveUser
 * does nothing and queryUser returns null.
 */
package app.store;

import android.content.Context;

import app.store.model.UserModel;
import app.store.schema.DatabaseHelper;
import app.store.schema.TableDispatcher;
import app.store.schema.TableRegistry;
import app.store.table.UserTable;

public class DatabaseManager {
    private static TableRegistry registry;
    private static DatabaseHelper helper;
    public static void init(Context context) {
        registry = new TableRegistry();
        TableDispatcher dispatcher = new TableDispatcher(registry);
        helper = new DatabaseHelper(context, "mydc_store", null, 1, dispatcher);
        // Opening the database here runs the tables' onCreate on first use, so the schema exists
        // before any save or query.
        helper.getReadableDatabase("YOUR_DB_PASSPHRASE");
    }

    public static void saveUser(UserModel userModel) {
        if (registry != null && helper != null) {
            UserTable userTable = (UserTable) registry.findTable("UserTable");
            userTable.saveUser(helper.getWritableDatabase("YOUR_DB_PASSPHRASE"), userModel);
        }
    }

    public static UserModel queryUser(String name) {
        UserModel user = null;
        if (registry != null && helper != null) {
            UserTable userTable = (UserTable) registry.findTable("UserTable");
            UserModel userModel = new UserModel();
            userModel.setName(name);
            user = userTable.queryUser(helper.getReadableDatabase("YOUR_DB_PASSPHRASE"), userModel);
        }
        return user;
    }

    /**
     * Only the registry is checked, so calling this again after init changes nothing.
     */
    public static void initIfNeeded(Context context) {
        if (registry == null) {
            init(context);
        }
    }
}
