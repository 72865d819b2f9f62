/*
 * Names the lifecycle and failure events that the OAID loader reports to its client.
 */
package com.landaren.platform.oaidkit

enum class OAIDInitEvent {
    ON_INIT,
    ON_GET_VERSION,
    INIT_RESULT,
    ON_GET_OAID,
    OAID_RESULT,
    OAID_CHANGE,
    ON_UNCAUGHT_EXCEPTION,
    SERVICE_CONNECTION_ERROR,
}
