/*
 * Opens a per-user SQLite database at schema version 1, naming it from a fixed prefix and the uid.
 * On first open it creates one table that keys each record by integer id and stores a text
 * signature column.
 */
package app.report2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Each user id gets its own database file. For example, uid "42" opens "selronex-42.db".
 */
public class ReportDatabaseHelper extends SQLiteOpenHelper {
    public static final int    DATABASE_VERSION    = 1;
    public static final String DB_NAME_PREFIX      = "selronex";
    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + ReportRecordContract.TABLE_NAME
            + " ("+ ReportRecordContract._ID + " INTEGER PRIMARY KEY,"
            + ReportRecordContract.COLUMN_SIG + " TEXT"+")";
    public static final String DROP_TABLE_SQL   = "DROP TABLE IF EXISTS " + ReportRecordContract.TABLE_NAME;


    public ReportDatabaseHelper(Context context, String uid) {
        // A null factory means the default cursor factory is used.
        super(context, buildDatabaseName(uid),null,DATABASE_VERSION);
    }

    public static String buildDatabaseName(String uid){
        return DB_NAME_PREFIX+"-"+uid+ ".db";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }

    /**
     * The empty upgrade leaves existing tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The inherited behavior throws, so opening a file with a newer version fails.
        super.onDowngrade(db, oldVersion, newVersion);
    }
}
