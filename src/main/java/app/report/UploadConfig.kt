package app.report

/** The attribution report config under the name the initializer uses. */
typealias UploadConfig = ReportConfig
