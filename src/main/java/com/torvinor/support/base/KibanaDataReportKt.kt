/*
 * Holds the report host constants, two GMT timestamp formats and the shared applicationContext
 * that KibanaDataReport.init sets.
 */
@file:JvmName("KibanaDataReportKt")

package com.torvinor.support.base

import android.content.Context
import java.text.SimpleDateFormat
import java.util.TimeZone

const val KIBANA_CHINA = "https://minor-api.sdk-cn.example/"

const val KIBANA_OS = "https://minor-api.sdk-global.example/"

const val KIBANA_DEV = "https://devapi.sdk-cn.example/"

const val KIBANA_DEV_OS = "https://devapi.sdk-global.example/"

val mTimestampDataFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").apply {
    timeZone = TimeZone.getTimeZone("GMT")
}

val mRecordLogTimeDataFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").apply {
    timeZone = TimeZone.getTimeZone("GMT")
}

/**
 * Reading this before init assigns it throws UninitializedPropertyAccessException.
 */
lateinit var applicationContext: Context
