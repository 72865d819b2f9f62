/*
 * Maps WolfExceptionInfo objects to rows of WOLF_EXCEPTION_INFO and back for greenDAO. Property
 * ordinals fix the column order in the table and both the bind and the cursor positions: ordinal n
 * binds at n + 1 and reads at offset + n. An insert leaves _id unbound when the entity has no id,
 * and the row id SQLite then assigns is written back into the entity.
 */
package com.landaren.wolf.base.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.landaren.wolf.base.entities.WolfExceptionInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** greenDAO DAO of table WOLF_EXCEPTION_INFO. */
public class WolfExceptionInfoDao extends AbstractDao<WolfExceptionInfo, Long> {
    public static final String TABLENAME = "WOLF_EXCEPTION_INFO";

    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property TIMEime = new Property(1, long.class, "time", false, "TIME");
        public static final Property PAGENAMEageName = new Property(2, String.class, "pageName", false, "PAGE_NAME");
        public static final Property EXCEPTIONNAMExceptionName = new Property(3, String.class, "exceptionName", false, "EXCEPTION_NAME");
        public static final Property SIMPLEMESSAGEimpleMessage = new Property(4, String.class, "simpleMessage", false, "SIMPLE_MESSAGE");
    }

    public WolfExceptionInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // Among the data columns only TIME is NOT NULL, so the text columns may hold NULL, which
        // the reads turn into empty strings.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"WOLF_EXCEPTION_INFO\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + "\"TIME\" INTEGER NOT NULL," + "\"PAGE_NAME\" TEXT," + "\"EXCEPTION_NAME\" TEXT," + "\"SIMPLE_MESSAGE\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WOLF_EXCEPTION_INFO\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WolfExceptionInfo entity) {
        stmt.clearBindings();
        // Without an id, position 1 stays NULL after clearBindings, so the AUTOINCREMENT key
        // supplies the next row id.
        if (entity.getId() != null) stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getTime());
        stmt.bindString(3, entity.getPageName());
        stmt.bindString(4, entity.getExceptionName());
        stmt.bindString(5, entity.getSimpleMessage());
    }

    /**
     * These are the same bindings as the DatabaseStatement overload, and the two must change
     * together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, WolfExceptionInfo entity) {
        stmt.clearBindings();
        if (entity.getId() != null) stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getTime());
        stmt.bindString(3, entity.getPageName());
        stmt.bindString(4, entity.getExceptionName());
        stmt.bindString(5, entity.getSimpleMessage());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    private static String text(Cursor cursor, int index) {
        // The entity's text fields are non-null Strings, so a NULL column is read as an empty
        // string rather than null.
        return cursor.isNull(index) ? "" : cursor.getString(index);
    }

    @Override
    public WolfExceptionInfo readEntity(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's first column sits, and the columns
        // follow the Property ordinals, so offset + 4 is SIMPLE_MESSAGE.
        return new WolfExceptionInfo(readKey(cursor, offset), cursor.getLong(offset + 1), text(cursor, offset + 2), text(cursor, offset + 3), text(cursor, offset + 4));
    }

    @Override
    public void readEntity(Cursor cursor, WolfExceptionInfo entity, int offset) {
        entity.setId(readKey(cursor, offset));
        entity.setTime(cursor.getLong(offset + 1));
        entity.setPageName(text(cursor, offset + 2));
        entity.setExceptionName(text(cursor, offset + 3));
        entity.setSimpleMessage(text(cursor, offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(WolfExceptionInfo entity, long rowId) {
        // Example: an entity inserted with id null that lands in row 7 gets id 7, so a later
        // update or delete finds that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(WolfExceptionInfo entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(WolfExceptionInfo entity) {
        // false marks an entity that has not yet been inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
