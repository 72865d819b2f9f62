/*
 * Builds the data upload URL by appending "dataUpload" to the current config's report domain.
 */
package com.torvinor.framework.module.report

import com.landaren.combo.config.ConfigCenter

/**
 * 数据上报Http
 */
object ReportH {
    val url: String
        get() = ConfigCenter.currentConfig().dataReportDomain + "dataUpload"
}
