package com.torvinor.framework.module.report

import android.os.Handler
import android.os.HandlerThread
import com.torvinor.framework.module.report.db.ReportEventDao
import com.torvinor.support.base.utils.AESUtils

/**
 * Stores reported events, encrypted, in the event queue of ReportEventDao, on its own thread so the
 * caller never waits for the database. ReportWorker reads and uploads them from there.
 */
object PersistenceWorker {

    private lateinit var handler: Handler

    fun init() {
        if (::handler.isInitialized) return
        handler = Handler(HandlerThread("report-persistence-thread").apply { start() }.looper)
    }

    /** event is one ReportEntity as JSON. */
    fun recordEvent(event: String) {
        handler.post {
            ReportEventDao.insertEvent(AESUtils.encrypt(event))
        }
    }
}
