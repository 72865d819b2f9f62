/*
 * Maps DebugTrackInfo objects to rows of the DEBUG_TRACK_INFO table for greenDAO. createTable and
 * dropTable manage the table, and the two bindValues methods fill statements in column order.
 * readEntity builds or refills an object from a cursor row starting at an offset, and the key
 * methods let greenDAO tell new objects from stored ones and keep the id SQLite assigns.
 */
package com.landaren.zennorio.debug.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import tracklog.DebugTrackInfo;

/** greenDAO DAO of table DEBUG_TRACK_INFO. */
public class DebugTrackInfoDao extends AbstractDao<DebugTrackInfo, Long> {
    public static final String TABLENAME = "DEBUG_TRACK_INFO";

    public static class Properties {
        /**
         * Ordinals 0 to 4 match the column order of createTable and the cursor offsets read below,
         * and Id is the primary key held in the _id column.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Time = new Property(1, long.class, "time", false, "TIME");
        public static final Property PageName = new Property(2, String.class, "pageName", false, "PAGE_NAME");
        public static final Property EventName = new Property(3, String.class, "eventName", false, "EVENT_NAME");
        public static final Property Content = new Property(4, String.class, "content", false, "CONTENT");
    }

    public DebugTrackInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"DEBUG_TRACK_INFO\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + "\"TIME\" INTEGER NOT NULL ,"
                + "\"PAGE_NAME\" TEXT," + "\"EVENT_NAME\" TEXT," + "\"CONTENT\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEBUG_TRACK_INFO\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DebugTrackInfo entity) {
        stmt.clearBindings();
        // A null id leaves parameter 1 unbound, so SQLite gives the row a new _id. Running
        // clearBindings first stops a value bound for an earlier entity from carrying over.
        if (entity.getId() != null) stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getTime());
        stmt.bindString(3, entity.getPageName());
        stmt.bindString(4, entity.getEventName());
        stmt.bindString(5, entity.getContent());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DebugTrackInfo entity) {
        stmt.clearBindings();
        if (entity.getId() != null) stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getTime());
        stmt.bindString(3, entity.getPageName());
        stmt.bindString(4, entity.getEventName());
        stmt.bindString(5, entity.getContent());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    private static String text(Cursor cursor, int index) {
        // A null text column reads back as an empty string, so a stored null and a stored empty
        // value load the same.
        return cursor.isNull(index) ? "" : cursor.getString(index);
    }

    @Override
    public DebugTrackInfo readEntity(Cursor cursor, int offset) {
        // Columns follow the offset in Properties order: offset holds the id, offset + 1 the time,
        // and so on, so with offset 0 the content comes from column 4.
        return new DebugTrackInfo(readKey(cursor, offset), cursor.getLong(offset + 1), text(cursor, offset + 2),
                text(cursor, offset + 3), text(cursor, offset + 4));
    }

    @Override
    public void readEntity(Cursor cursor, DebugTrackInfo entity, int offset) {
        entity.setId(readKey(cursor, offset));
        entity.setTime(cursor.getLong(offset + 1));
        entity.setPageName(text(cursor, offset + 2));
        entity.setEventName(text(cursor, offset + 3));
        entity.setContent(text(cursor, offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(DebugTrackInfo entity, long rowId) {
        // The rowId SQLite returns becomes the entity's id, so a later update or delete of the
        // same object finds its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DebugTrackInfo entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(DebugTrackInfo entity) {
        // An entity without an id counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
