package com.landaren.combo.traceapi

import android.content.Context

/** A place trace events are reported to. */
interface IComboReportInterface<T> {
    fun init(context: Context)

    fun recordEvent(event: T)
}
