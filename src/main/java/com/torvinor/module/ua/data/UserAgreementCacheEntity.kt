/*
 * Holds what is cached about the user agreement: its major and minimum version numbers, whether it
 * was updated, and whether to show it.
 */
package com.torvinor.module.ua.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UserAgreementCacheEntity {
    var major:Long=0L
    var minimum:Long=0L

    @SerializedName("is_update")
    @Expose
    var isUpdate:Boolean=false
    /**
     * The default 0 matches neither NEED_SHOW (1) nor NOT_NEED_SHOW (-1).
     */
    @SerializedName("need_show")
    @Expose
    var needShow:Int=0

}
