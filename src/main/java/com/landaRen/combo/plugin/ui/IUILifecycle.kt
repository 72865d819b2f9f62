package com.landaren.combo.plugin.ui

/** The presenter behind a replaceable screen. */
interface IUILifecycle {
    /** For screens that need no presenter. */
    object NONE : IUILifecycle
}
