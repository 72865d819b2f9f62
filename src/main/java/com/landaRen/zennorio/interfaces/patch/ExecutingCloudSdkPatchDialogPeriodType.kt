/*
 * Enum with two constants, APERIODIC and PERIOD, holding no data of their own.
 */
package com.landaren.zennorio.interfaces.patch

enum class ExecutingCloudSdkPatchDialogPeriodType {
    APERIODIC, PERIOD
}
