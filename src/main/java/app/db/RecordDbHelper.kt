/*
 * Stores KibanaEntity JSON strings in one SQLite table as id/data rows and reads them back in
 * small batches. Call openDatabase first: until it runs, database is null, so every read and write
 * silently does nothing. A typical cycle is insert, then hasRecords, then loadLatest for the
 * newest batch, then deleteByIds on that batch. deleteByIds relies on the row id that loadLatest
 * stored in each entity's retryCount. Each operation locks on the helper instance, so calls from
 * several threads run one at a time.
 */
package app.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.log.Logger
import app.db.Kibana.KibanaEntity

/**
 * 数据表帮助类
 */
class RecordDbHelper(
    context: Context?,
    dbName: String?,
    private val tableName: String,
    factory: SQLiteDatabase.CursorFactory?,
    version: Int,
    private val batchCountLimit: Int = DEFAULT_BATCH_LIMIT
) :
    SQLiteOpenHelper(context, dbName, factory, version) {
    /**
     * Every query and write below uses a safe call on this field. When it is unset they yield
     * null, 0 or an empty list instead of throwing.
     */
    var database: SQLiteDatabase? = null

    companion object {
        const val ID_COLUMN: String = "id"
        const val DATA_COLUMN: String = "data"
        /**
         * Default batch size and upper bound for loadLatest; batchCountLimit is clamped into 1..20
         * when the query is built.
         */
        const val DEFAULT_BATCH_LIMIT: Int = 20
    }

    override fun onCreate(db: SQLiteDatabase?) {
        // An INTEGER PRIMARY KEY column gets an automatically assigned row id when insert leaves
        // it out, so newer rows normally have larger ids.
        val sql = "CREATE TABLE $tableName ($ID_COLUMN INTEGER PRIMARY KEY, $DATA_COLUMN TEXT)"
        db?.execSQL(sql)
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    }

    /**
     * 打开数据表
     */
    fun openDatabase() {
        // writableDatabase runs onCreate on first use to create the table, so this must come
        // before any other call.
        this.database = this.writableDatabase
    }

    /**
     * 存入一条数据
     * @param kibanaEntity
     */
    fun insert(kibanaEntity: KibanaEntity) {
        synchronized(this) {
            val values = ContentValues()
            values.put(DATA_COLUMN, kibanaEntity.json)
            // Only the data column is set. The result is the new row id, -1 on an insert error, or
            // null when the database is not open.
            val rst = database?.insert(tableName, null, values)

            Logger.info("保存 row：$rst")
        }
    }

    /**
     * 是否存在数据
     */
    fun hasRecords(): Boolean {
        synchronized(this) {
            // The count getter takes the same lock again; JVM monitors are reentrant, so this
            // nesting does not deadlock.
            return this.count != 0
        }
    }

    /**
     * 删除指定id的数据
     */
    fun deleteByIds(datas: List<KibanaEntity>) {
        synchronized(this) {
            val ids: MutableList<String> = ArrayList()
            datas.forEach {
                // The row id is read from retryCount, the field that loadLatest fills from the id
                // column.
                ids.add(it.retryCount.toString())
            }

            for (id in ids) {
                // There is one delete per entity, and an id that no longer exists just deletes 0
                // rows.
                val rows = database?.delete(tableName, "$ID_COLUMN=?", arrayOf(id))

                Logger.info("删除的 rows：$rows")
            }
        }
    }

    /**
     * 按照id排序获取数据
     * @return List<KibanaEntity>
     */
    fun loadLatest(): List<KibanaEntity> {
        synchronized(this) {
            // The limit is carried inside the orderBy argument: a batchCountLimit of 50 gives "id
            // DESC limit 20" and 0 gives "limit 1", newest rows first.
            val cursor: Cursor? = database?.query(
                tableName,
                arrayOf(ID_COLUMN, DATA_COLUMN),
                null,
                null,
                null,
                null,
                "$ID_COLUMN DESC limit ${batchCountLimit.coerceIn(1, DEFAULT_BATCH_LIMIT)}"
            )
            val elementList: MutableList<KibanaEntity> = ArrayList()
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val element = KibanaEntity().apply {
                        retryCount = cursor.getInt(cursor.getColumnIndexOrThrow(ID_COLUMN))
                        json = cursor.getString(cursor.getColumnIndexOrThrow(DATA_COLUMN))
                    }
                    elementList.add(element)
                }
                cursor.close()
            }
            return elementList
        }
    }

    /**
     * 获取表中存储数据的数目
     * @return int
     */
    val count: Int
        get() {
            synchronized(this) {
                val cursor: Cursor? = database?.rawQuery("select count($ID_COLUMN) from $tableName", null)
                // A count query always returns exactly one row, so moveToFirst lands on it. A null
                // cursor means the database is not open, and the result falls back to 0.
                cursor?.moveToFirst()
                var count: Int? = null
                if (cursor != null) {
                    count = cursor.getInt(0)
                }
                cursor?.close()
                return count ?: 0
            }
        }
}
