/*
 * Stores user rows of name and pwd. onCreate makes the table, queryUser reads a row by name, and
 * saveUser queries first and then inserts or updates. The caller passes in the open database on
 * every call.
 */
package app.store.table;

import android.content.ContentValues;
import android.database.Cursor;

import app.store.model.UserModel;
import app.store.schema.ModelTable;
import app.store.schema.TableCallbacks;

import net.sqlcipher.database.SQLiteDatabase;

public class UserTable implements TableCallbacks, NamedTable, ModelTable<UserModel> {

    @Override
    public String getTableName() {
        return "UserTable";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder createStr = new StringBuilder();
        createStr.append("CREATE TABLE IF NOT EXISTS ");
        createStr.append(getTableName());
        createStr.append("(");
        createStr.append("name varchar(100),");
        createStr.append("pwd TEXT");
        createStr.append(")");
        db.execSQL(createStr.toString());
    }

    /**
     * This table has no migrations, so a version change leaves it as created.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private ContentValues toContentValues(UserModel model) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", model.getName());
        contentValues.put("pwd", model.getPwd());
        return contentValues;
    }

    /**
     * The finally block ends the transaction even if insert throws.
     */
    public void insertUser(SQLiteDatabase db, UserModel model) {
        try {
            db.beginTransaction();
            db.insert(getTableName(), null, toContentValues(model));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Save keyed on name: a match is overwritten by update, otherwise a row is inserted. The
     * lookup and the write run as separate steps.
     */
    public void saveUser(SQLiteDatabase db, UserModel model) {
        UserModel userModel = queryUser(db, model);
        if (userModel == null) {
            insertUser(db, model);
        } else {
            updateUser(db, model);
        }
    }

    public void updateUser(SQLiteDatabase db, UserModel model) {
        ContentValues contentValues = toContentValues(model);
        // Appending an empty string turns a null name into the text "null", so the update then
        // matches rows whose name is that text.
        db.update(getTableName(), contentValues, "name =?", new String[]{model.getName() + ""});
    }

    /**
     * Returns null when no row matches. With several rows of the same name, each pass replaces the
     * result, so the last row read is returned.
     */
    public UserModel queryUser(SQLiteDatabase db, UserModel model) {
        UserModel userModel = null;
        String querryStr = "select * from  " + getTableName() + " where " + "name=?";
        Cursor cursor = db.rawQuery(querryStr, new String[]{model.getName()});
        if (cursor != null) {
            int indexName = -1;
            int indexpwd = -1;
            boolean first = true;
            while (cursor.moveToNext()) {
                userModel = new UserModel();
                if (first) {
                    // Column indexes are looked up once, on the first row, and reused for the
                    // rest.
                    indexName = cursor.getColumnIndex("name");
                    indexpwd = cursor.getColumnIndex("pwd");
                    first = false;
                }
                userModel.setName(cursor.getString(indexName));
                userModel.setPwd(cursor.getString(indexpwd));
            }
            cursor.close();
        }
        return userModel;
    }
}
