/*
 * Maps WolfHttpLogInfo objects to rows of WOLF_HTTP_LOG_INFO and back for greenDAO. Property
 * ordinals fix the column order, the bind positions (ordinal + 1) and the cursor positions (offset
 * + ordinal). Adding or moving a field therefore means changing the table, both bindValues methods
 * and both readEntity methods together. An insert without an id lets SQLite assign _id, which is
 * then written back into the entity.
 */
package com.landaren.wolf.base.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.landaren.wolf.base.entities.WolfHttpLogInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** greenDAO DAO of table WOLF_HTTP_LOG_INFO. */
public class WolfHttpLogInfoDao extends AbstractDao<WolfHttpLogInfo, Long> {
    public static final String TABLENAME = "WOLF_HTTP_LOG_INFO";

    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property TIMEime = new Property(1, long.class, "time", false, "TIME");
        public static final Property PAGENAMEageName = new Property(2, String.class, "pageName", false, "PAGE_NAME");
        public static final Property HOSTost = new Property(3, String.class, "host", false, "HOST");
        public static final Property PATHath = new Property(4, String.class, "path", false, "PATH");
        public static final Property REQUESTTYPEequestType = new Property(5, String.class, "requestType", false, "REQUEST_TYPE");
        public static final Property RESPONSECODEesponseCode = new Property(6, int.class, "responseCode", false, "RESPONSE_CODE");
        public static final Property RESPONSECONTENTTYPEesponseContentType = new Property(7, String.class, "responseContentType", false, "RESPONSE_CONTENT_TYPE");
        /**
         * The boolean has no column type of its own and is stored as INTEGER 1 or 0.
         */
        public static final Property ISSUCCESSREQUESTsSuccessRequest = new Property(8, boolean.class, "isSuccessRequest", false, "IS_SUCCESS_REQUEST");
    }

    public WolfHttpLogInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // TIME, RESPONSE_CODE and IS_SUCCESS_REQUEST are NOT NULL, while the text columns may hold
        // NULL.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"WOLF_HTTP_LOG_INFO\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + "\"TIME\" INTEGER NOT NULL," + "\"PAGE_NAME\" TEXT," + "\"HOST\" TEXT," + "\"PATH\" TEXT," + "\"REQUEST_TYPE\" TEXT," + "\"RESPONSE_CODE\" INTEGER NOT NULL," + "\"RESPONSE_CONTENT_TYPE\" TEXT," + "\"IS_SUCCESS_REQUEST\" INTEGER NOT NULL);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WOLF_HTTP_LOG_INFO\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WolfHttpLogInfo entity) {
        stmt.clearBindings();
        // Without an id, position 1 stays NULL after clearBindings, so the AUTOINCREMENT key
        // supplies the next row id.
        if (entity.getId() != null) stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getTime());
        stmt.bindString(3, entity.getPageName());
        stmt.bindString(4, entity.getHost());
        stmt.bindString(5, entity.getPath());
        stmt.bindString(6, entity.getRequestType());
        // The Int code is widened to a long for the INTEGER column.
        stmt.bindLong(7, entity.getResponseCode());
        stmt.bindString(8, entity.getResponseContentType());
        // true is stored as 1 and false as 0.
        stmt.bindLong(9, entity.isSuccessRequest() ? 1L : 0L);
    }

    /**
     * These are the same bindings as the DatabaseStatement overload, so keep both in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, WolfHttpLogInfo entity) {
        stmt.clearBindings();
        if (entity.getId() != null) stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getTime());
        stmt.bindString(3, entity.getPageName());
        stmt.bindString(4, entity.getHost());
        stmt.bindString(5, entity.getPath());
        stmt.bindString(6, entity.getRequestType());
        stmt.bindLong(7, entity.getResponseCode());
        stmt.bindString(8, entity.getResponseContentType());
        stmt.bindLong(9, entity.isSuccessRequest() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    private static String text(Cursor cursor, int index) {
        // The entity's text fields are non-null Strings, so a NULL column becomes an empty string.
        return cursor.isNull(index) ? "" : cursor.getString(index);
    }

    @Override
    public WolfHttpLogInfo readEntity(Cursor cursor, int offset) {
        // Columns are read by position: offset + 6 is RESPONSE_CODE and offset + 8 is
        // IS_SUCCESS_REQUEST, where any non-zero value reads as true.
        return new WolfHttpLogInfo(readKey(cursor, offset), cursor.getLong(offset + 1), text(cursor, offset + 2), text(cursor, offset + 3), text(cursor, offset + 4), text(cursor, offset + 5), cursor.getInt(offset + 6), text(cursor, offset + 7), cursor.getShort(offset + 8) != 0);
    }

    @Override
    public void readEntity(Cursor cursor, WolfHttpLogInfo entity, int offset) {
        entity.setId(readKey(cursor, offset));
        entity.setTime(cursor.getLong(offset + 1));
        entity.setPageName(text(cursor, offset + 2));
        entity.setHost(text(cursor, offset + 3));
        entity.setPath(text(cursor, offset + 4));
        entity.setRequestType(text(cursor, offset + 5));
        entity.setResponseCode(cursor.getInt(offset + 6));
        entity.setResponseContentType(text(cursor, offset + 7));
        entity.setSuccessRequest(cursor.getShort(offset + 8) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(WolfHttpLogInfo entity, long rowId) {
        // Example: a record inserted with id null that lands in row 12 gets id 12, so it can later
        // be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(WolfHttpLogInfo entity) {
        // A null entity yields no key instead of failing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(WolfHttpLogInfo entity) {
        // false marks a record that has not yet been inserted, and greenDAO's save uses this to
        // choose insert over update.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO update rows in place by their _id.
        return true;
    }
}
