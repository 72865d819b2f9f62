@file:JvmName("RxUtils")

package utils

import app.util4.AppUtils
import io.reactivex.Observable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The app's request threading (work on io, answer on main) in call-chain form. */
fun <T> Observable<T>.applySchedulers(): Observable<T> = AppUtils.applySchedulers(this)

/** A time in epoch milliseconds as the app shows dates, e.g. "2024-05-01 10:00". */
fun formatDateTime(millis: Long): String =
    SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(millis))
