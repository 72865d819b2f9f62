// Stand-in for the outside track-point SDK's greenDAO DAO of table DB_TRACK_POINT_INFO.
package com.landaren.sora.tracker.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class DbTrackPointInfoDao extends AbstractDao<DbTrackPointInfo, Long> {
    public static final String TABLENAME = "DB_TRACK_POINT_INFO";

    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Content = new Property(1, String.class, "content", false, "CONTENT");
    }

    /**
     * Unlike a greenDAO-generated DAO, this stub has no constructor that takes only a DaoConfig,
     * so it is always built with its DaoSession.
     */
    public DbTrackPointInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"DB_TRACK_POINT_INFO\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + "\"CONTENT\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DB_TRACK_POINT_INFO\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DbTrackPointInfo entity) {
        stmt.clearBindings();
        if (entity.getId() != null) stmt.bindLong(1, entity.getId());
        if (entity.getContent() != null) stmt.bindString(2, entity.getContent());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DbTrackPointInfo entity) {
        stmt.clearBindings();
        if (entity.getId() != null) stmt.bindLong(1, entity.getId());
        if (entity.getContent() != null) stmt.bindString(2, entity.getContent());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public DbTrackPointInfo readEntity(Cursor cursor, int offset) {
        return new DbTrackPointInfo(readKey(cursor, offset), cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    public void readEntity(Cursor cursor, DbTrackPointInfo entity, int offset) {
        entity.setId(readKey(cursor, offset));
        entity.setContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(DbTrackPointInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DbTrackPointInfo entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(DbTrackPointInfo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
