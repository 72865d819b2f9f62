/*
 * Keeps trace event strings in the report_module_record table of a SQLite database that init opens
 * once; before init, db is null and every call does nothing, returning an empty list or 0. Errors
 * are printed and swallowed, never thrown.
 */
package com.landaren.combo.tracer.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

object TraceEventDao {

    /**
     * Shared by all callers and set only by the synchronized init.
     */
    private var db: SQLiteDatabase? = null

    @Synchronized
    fun init(context: Context) {
        val dbHelper = TraceRecordDbHelper(context)
        // A second init keeps the existing handle, though a new helper object is still built.
        if (db == null) {
            db = dbHelper.writableDatabase
        }
    }

    fun insert(event: String) {
        try {
            val values = ContentValues()
            values.put("event", event)
            db?.insert("report_module_record", null, values)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns at most count event strings, or an empty list when there are no rows or any error
     * occurs.
     */
    fun queryCountEvents(count: Int): ArrayList<String> {
        val cursor: Cursor? = try {
            // The limit is passed as text, so a count of 20 becomes LIMIT 20; no ORDER BY is
            // given.
            db?.query("report_module_record", null, null, null, null, null,
                    null, count.toString())
        } catch (e: Exception) {
            e.printStackTrace()
            return arrayListOf()
        }
        return try {
            cursor?.use {
                if (it.count == 0) {
                    return@use arrayListOf<String>()
                }

                val event = it.getColumnIndex("event")
                val array = arrayListOf<String>()
                while (it.moveToNext()) {
                    array.add(it.getString(event))
                }
                return@use array
            } ?: arrayListOf()
        } catch (e: Exception) {
            e.printStackTrace()
            arrayListOf()
        }
    }

    fun deleteOldestEvents(count: Int) {
        try {
            // The subquery picks the ids to remove with the same unordered limit that
            // queryCountEvents uses to read rows.
            db?.execSQL("DELETE from report_module_record where _id IN (Select _id from report_module_record limit " +
                    "$count)")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun count(): Int {
        val cursor: Cursor? = try {
            // Counts by loading every row into a cursor and reading its size.
            db?.query("report_module_record", null, null, null, null, null,
                    null)
        } catch (e: Exception) {
            e.printStackTrace()
            return 0
        }
        return try {
            cursor?.use {
                it.count
            } ?: 0
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }
}
