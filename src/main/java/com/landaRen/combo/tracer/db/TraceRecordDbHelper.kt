package com.landaren.combo.tracer.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The trace events waiting for upload, one JSON line a row. */
class TraceRecordDbHelper(context: Context) : SQLiteOpenHelper(context, "combo_trace.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE report_module_record (_id INTEGER PRIMARY KEY AUTOINCREMENT, event TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }
}
