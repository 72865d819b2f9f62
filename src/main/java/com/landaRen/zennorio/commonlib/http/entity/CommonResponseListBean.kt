package com.landaren.zennorio.commonlib.http.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/** A paged list answer: retcode 0 with a page of rows. */
@Keep
class CommonResponseListBean<T> {
    var retcode: Int = 0
    var message: String = ""
    var data: Page<T>? = null

    @Keep
    class Page<T> {
        var list: List<T>? = null

        /** True on the last page (consume records stop loading more). */
        @SerializedName("is_last")
        var isLast: Boolean = false
    }
}
