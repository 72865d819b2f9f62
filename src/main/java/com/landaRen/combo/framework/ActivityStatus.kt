package com.landaren.combo.framework

/** A lifecycle step of the game's activity, as LifecycleManager hands it to its observers. */
enum class ActivityStatus {
    ON_CREATE, ON_START, ON_RESTART, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY
}
