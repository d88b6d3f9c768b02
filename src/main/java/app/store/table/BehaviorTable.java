/*
 * Defines the behavior-record table. onCreate builds it with every column. onUpgrade adds the
 * company and dept columns to databases from older versions, with each ALTER in its own
 * transaction.
 */
package app.store.table;

import app.store.model.BaseModel;
import app.store.schema.ModelTable;
import app.store.schema.TableCallbacks;

import net.sqlcipher.database.SQLiteDatabase;

public class BehaviorTable implements TableCallbacks, NamedTable,ModelTable<BaseModel> {

    @Override
    public String getTableName() {
        return "BehaviorTable";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The create statement already contains company and dept, so a freshly created table has
        // both without any upgrade step.
        StringBuilder createStr=new StringBuilder();
        createStr.append("CREATE TABLE IF NOT EXISTS ");
        createStr.append(getTableName());
        createStr.append("(");
        createStr.append("user varchar(40),");
        createStr.append("time LONG,");
        createStr.append("device varchar(40),");
        createStr.append("deviceName varchar(100),");
        createStr.append("oSVersion varchar(40),");
        createStr.append("appVersion varchar(40),");
        createStr.append("appName varchar(100),");
        createStr.append("recordType varchar(40),");
        createStr.append("scene TEXT,");
        createStr.append("channelName TEXT,");
        createStr.append("input TEXT,");
        createStr.append("stayTime LONG,");
        createStr.append("errorMsg TEXT,");
        createStr.append("company TEXT,");
        createStr.append("dept TEXT,");
        createStr.append("content TEXT,");
        createStr.append("timeStr TEXT");
        createStr.append(")");
        db.execSQL(createStr.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade or a call at the same version returns without changing the table.
        if (newVersion<=oldVersion){
            return;
        }
        // Case 1 falls through into case 2. Upgrading from version 1 to 3 adds company and then
        // dept, upgrading from 2 adds only dept, and any other old version adds nothing.
        switch (oldVersion){
            case 1:
                addCompanyColumn(db);
            case 2:
                addDeptColumn(db);
                break;
        }
    }
    private void addCompanyColumn(SQLiteDatabase db){
        db.beginTransaction();
        db.execSQL("ALTER TABLE "+getTableName()+" ADD COLUMN company TEXT");
        db.setTransactionSuccessful();
        db.endTransaction();
    }
    private void addDeptColumn(SQLiteDatabase db){
        db.beginTransaction();
        db.execSQL("ALTER TABLE "+getTableName()+" ADD COLUMN dept TEXT");
        db.setTransactionSuccessful();
        db.endTransaction();
    }
}
