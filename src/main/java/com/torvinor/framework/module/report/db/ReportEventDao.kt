/*
 * Keeps events waiting for upload in one SQLite table, ordered by an autoincrement id. init must
 * run first and opens the helper once. insertEvent appends a row, and an upload takes a batch with
 * queryCountEvents(n) and then removes it with deleteOldestEvents(n). Each method is synchronized
 * on the object, so two calls never run at the same time.
 */
package com.torvinor.framework.module.report.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The queue of events waiting for upload, oldest first, in a local database. Each row holds one
 * encrypted event.
 */
object ReportEventDao {

    private const val DB_NAME = "combo_report_event.db"
    private const val DB_VERSION = 1
    private const val TABLE = "report_event"
    private const val COLUMN_ID = "id"
    private const val COLUMN_CONTENT = "content"

    /**
     * Any method other than init that is called before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var helper: SQLiteOpenHelper

    @Synchronized
    fun init(context: Context) {
        // A later init keeps the first helper and its context.
        if (::helper.isInitialized) return
        helper = object : SQLiteOpenHelper(context.applicationContext ?: context, DB_NAME, null, DB_VERSION) {
            override fun onCreate(db: SQLiteDatabase) {
                // AUTOINCREMENT never reuses a deleted id, so ascending id order is insert order.
                db.execSQL("CREATE TABLE $TABLE ($COLUMN_ID INTEGER PRIMARY KEY AUTOINCREMENT, $COLUMN_CONTENT TEXT NOT NULL)")
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            }
        }
    }

    @Synchronized
    fun insertEvent(content: String) {
        helper.writableDatabase.insert(TABLE, null, ContentValues().apply { put(COLUMN_CONTENT, content) })
    }

    /** Up to count of the oldest events, oldest first. */
    @Synchronized
    fun queryCountEvents(count: Int): List<String> {
        val events = ArrayList<String>()
        helper.readableDatabase.query(
            TABLE, arrayOf(COLUMN_CONTENT), null, null, null, null, "$COLUMN_ID ASC", count.toString()
        ).use { cursor ->
            while (cursor.moveToNext()) {
                events.add(cursor.getString(0))
            }
        }
        return events
    }

    /** Removes the count oldest events, the ones queryCountEvents(count) gave. */
    @Synchronized
    fun deleteOldestEvents(count: Int) {
        // The subquery picks the count lowest ids; a count of 0 removes nothing.
        helper.writableDatabase.execSQL(
            "DELETE FROM $TABLE WHERE $COLUMN_ID IN (SELECT $COLUMN_ID FROM $TABLE ORDER BY $COLUMN_ID ASC LIMIT ?)",
            arrayOf<Any>(count)
        )
    }
}
