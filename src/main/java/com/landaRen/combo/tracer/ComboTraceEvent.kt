package com.landaren.combo.tracer

import com.landaren.combo.base.IComboTraceEvent

/** One step of an SDK flow for the trace report: its module id, event name, type and stage. */
open class ComboTraceEvent(
    val moduleId: Int,
    val event: String,
    val type: Int,
    val stage: Int
) : IComboTraceEvent
