/*
 * Each call goes through run, which wraps failures in DbException, and through mapping, which
 * builds a class's column list once, creates its table and caches both. read and values convert
 * between cursor rows and annotated fields. The db getter returns the database being upgraded
 * while onUpgrade runs, and the helper's writable database otherwise. This lets the upgrade
 * listener call these same methods. Instances come only from create.
 */
package com.landaRen.support.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.landaRen.support.db.annotation.Column
import com.landaRen.support.db.annotation.Id
import com.landaRen.support.db.annotation.Table
import com.landaRen.support.db.annotation.Unique
import com.landaRen.support.db.sqlite.Selector
import java.lang.reflect.Field

/**
 * Stores entity objects in SQLite: a class marked @Table keeps its @Column fields, one row per
 * object, keyed by its @Id field. A table is made the first time its class is used.
 */
class DbUtils private constructor(context: Context, name: String, version: Int, listener: DbUpgradeListener?) {

    /**
     * Runs inside SQLiteOpenHelper.onUpgrade; it may call this DbUtils's methods, because db then
     * returns the database being opened.
     */
    fun interface DbUpgradeListener {
        fun onUpgrade(dbUtils: DbUtils, oldVersion: Int, newVersion: Int)
    }

    /** The database being opened, while the upgrade listener runs inside the open. */
    private var opening: SQLiteDatabase? = null

    private val helper = object : SQLiteOpenHelper(context, name, null, version) {
        // Nothing is created here; each table is made lazily the first time mapping sees its
        // class.
        override fun onCreate(db: SQLiteDatabase) {
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            // Lets db hand back this database instead of asking the helper again from inside its
            // own open; finally clears it even when the listener throws.
            opening = db
            try {
                listener?.onUpgrade(this@DbUtils, oldVersion, newVersion)
            } finally {
                opening = null
            }
        }
    }

    private val db: SQLiteDatabase get() = opening ?: helper.writableDatabase

    private class Mapping(val table: String, val columns: List<Pair<String, Field>>, val id: Pair<String, Field>?)

    private val mappings = HashMap<Class<*>, Mapping>()

    /**
     * Synchronized, so two threads can't both build and create the same class's table; the cache
     * means CREATE runs once per class per instance.
     */
    @Synchronized
    private fun mapping(type: Class<*>): Mapping = mappings.getOrPut(type) {
        val table = type.getAnnotation(Table::class.java)?.name ?: type.simpleName
        val columns = type.declaredFields.mapNotNull { f ->
            f.getAnnotation(Column::class.java)?.let { f.isAccessible = true; it.column to f }
        }
        val id = columns.firstOrNull { it.second.isAnnotationPresent(Id::class.java) }
        val defs = columns.joinToString(", ") { column ->
            val (col, f) = column
            // String maps to TEXT; every other type, Boolean and Long included, maps to INTEGER.
            val sqlType = if (f.type == String::class.java) "TEXT" else "INTEGER"
            when {
                // A numeric key becomes an autoincrement key, e.g. a Long field id gives "id
                // INTEGER PRIMARY KEY AUTOINCREMENT"; a String key gives "id TEXT PRIMARY KEY"
                // below.
                column === id && isNumber(f) -> "$col INTEGER PRIMARY KEY AUTOINCREMENT"
                col == id?.first -> "$col $sqlType PRIMARY KEY"
                f.isAnnotationPresent(Unique::class.java) -> "$col $sqlType UNIQUE"
                else -> "$col $sqlType"
            }
        }
        try {
            // IF NOT EXISTS leaves an existing table as it is, so later-added @Column fields get
            // no column; read skips such missing columns.
            db.execSQL("CREATE TABLE IF NOT EXISTS $table ($defs)")
        } catch (e: Exception) {
            throw DbException("cannot create table $table", e)
        }
        Mapping(table, columns, id)
    }

    private fun isNumber(f: Field) = f.type == Int::class.javaPrimitiveType || f.type == Long::class.javaPrimitiveType ||
        f.type == Int::class.javaObjectType || f.type == Long::class.javaObjectType

    private fun <T> read(type: Class<T>, m: Mapping, cursor: Cursor): T {
        // The entity class needs a no-argument constructor; it may be private.
        val entity = type.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        for ((col, f) in m.columns) {
            val i = cursor.getColumnIndex(col)
            // A missing column or a NULL value leaves the field at its constructor default.
            if (i < 0 || cursor.isNull(i)) continue
            f.set(entity, when (f.type) {
                String::class.java -> cursor.getString(i)
                Int::class.javaPrimitiveType, Int::class.javaObjectType -> cursor.getInt(i)
                Long::class.javaPrimitiveType, Long::class.javaObjectType -> cursor.getLong(i)
                Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> cursor.getInt(i) != 0
                else -> cursor.getString(i)
            })
        }
        return entity
    }

    private fun values(entity: Any, m: Mapping, withId: Boolean) = ContentValues().apply {
        for ((col, f) in m.columns) {
            // For a new row the key is left out so SQLite assigns it.
            if (!withId && col == m.id?.first) continue
            // Booleans are written as 1 or 0, and types not listed as their toString text.
            when (val v = f.get(entity)) {
                null -> putNull(col)
                is String -> put(col, v)
                is Int -> put(col, v)
                is Long -> put(col, v)
                is Boolean -> put(col, if (v) 1 else 0)
                else -> put(col, v.toString())
            }
        }
    }

    /**
     * A DbException passes through unchanged, so nested calls such as saveOrUpdateAll into
     * saveOrUpdate are not wrapped twice.
     */
    private fun <R> run(what: String, block: () -> R): R = try {
        block()
    } catch (e: DbException) {
        throw e
    } catch (e: Exception) {
        throw DbException("$what failed", e)
    }

    fun <T> findAll(selector: Selector): MutableList<T> = run("findAll") {
        @Suppress("UNCHECKED_CAST")
        val type = selector.entityType as Class<T>
        val m = mapping(type)
        // Only the selector's orderBy and limit are used, with no where clause; a negative limit
        // means no limit.
        db.query(m.table, null, null, null, null, null, selector.orderBy, selector.limit.takeIf { it >= 0 }?.toString())
            .use { c -> ArrayList<T>().also { list -> while (c.moveToNext()) list.add(read(type, m, c)) } }
    }

    fun <T> findAll(type: Class<T>): MutableList<T> = findAll(Selector.from(type))

    fun count(type: Class<*>): Long = run("count") {
        val m = mapping(type)
        android.database.DatabaseUtils.queryNumEntries(db, m.table)
    }

    fun tableIsExist(type: Class<*>): Boolean = run("tableIsExist") {
        // Looks the table up by name without going through mapping, so it never creates the table.
        val table = type.getAnnotation(Table::class.java)?.name ?: type.simpleName
        db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", arrayOf(table)).use { it.count > 0 }
    }

    fun execNonQuery(sql: String) = run("execNonQuery") { db.execSQL(sql) }

    /**
     * The caller owns the returned cursor and must close it.
     */
    fun execQuery(sql: String): Cursor = run("execQuery") { db.rawQuery(sql, null) }

    /** Inserts the entity, or replaces the row with its key; a new numeric key is written back to it. */
    fun saveOrUpdate(entity: Any) = run("saveOrUpdate") {
        val m = mapping(entity.javaClass)
        val id = m.id
        val key = id?.second?.get(entity)
        // A numeric key of null or 0 marks a new row. With an Int key of 0, the insert assigns
        // e.g. 7, which is written back as 7. With a key of 5, the row with key 5 is replaced.
        // String keys never count as new.
        val newRow = id != null && isNumber(id.second) && (key == null || (key as Number).toLong() == 0L)
        // CONFLICT_REPLACE deletes any row clashing on the key or a UNIQUE column before
        // inserting; a result of -1 means the insert failed and nothing is written back.
        val rowId = db.insertWithOnConflict(m.table, null, values(entity, m, !newRow), SQLiteDatabase.CONFLICT_REPLACE)
        if (newRow && rowId >= 0) {
            id!!.second.set(entity, if (id.second.type == Long::class.javaPrimitiveType || id.second.type == Long::class.javaObjectType) rowId else rowId.toInt())
        }
    }

    fun saveOrUpdateAll(entities: List<*>) = run("saveOrUpdateAll") {
        // One transaction for the whole list: if any save throws, setTransactionSuccessful is
        // skipped and endTransaction rolls every row back.
        db.beginTransaction()
        try {
            entities.forEach { if (it != null) saveOrUpdate(it) }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun deleteById(type: Class<*>, id: Any?) = run("deleteById") {
        val m = mapping(type)
        // Classes without an @Id column can't be deleted by key.
        val key = m.id?.first ?: throw DbException("${type.name} has no @Id column")
        db.delete(m.table, "$key = ?", arrayOf(id.toString()))
    }

    fun delete(entity: Any) = run("delete") {
        val m = mapping(entity.javaClass)
        deleteById(entity.javaClass, m.id?.second?.get(entity))
    }

    fun deleteAll(entities: List<*>?) = run("deleteAll") {
        entities?.forEach { if (it != null) delete(it) }
    }

    companion object {
        @JvmStatic
        fun create(context: Context, name: String, version: Int, listener: DbUpgradeListener?): DbUtils =
            DbUtils(context.applicationContext ?: context, name, version, listener)
    }
}
