/*
 * Describes one stored analysis event in a local table: an integer id marked as the unique key,
 * plus a message id, an event time and the upload content kept as a JSON string. toMap builds the
 * map that holds the event's fields. Fixed ids and names are added to that map, along with the
 * application name taken from the given context. The stored JSON is parsed back into an
 * UploadContent object. The class is Serializable with a fixed version id.
 */
package com.landaRen.sdk.analysis.internal

import android.content.Context
import com.landaRen.support.db.annotation.Column
import com.landaRen.support.db.annotation.Id
import com.landaRen.support.db.annotation.Table
import com.landaRen.support.db.annotation.Unique
import com.landaRen.support.utils.ApplicationUtils
import com.landaRen.support.utils.GsonUtils
import java.io.Serializable

/**
 * 分析SDK入库实体实体类
 */
@Table(name = "mihoyosdk_analysis_v2")
class DbEntityV2 : Serializable {
    @Id
    @Unique
    @Column(column = "id")
    var id: Int = 0
        get() {
            return field
        }
        set(value) {
            field = value
        }

    @Column(column = "msgId")
    var msgId: String = ""
        get() {
            return field
        }
        set(value) {
            field = value
        }

    @Column(column = "eventTime")
    var eventTime: String = ""
        get() {
            return field
        }
        set(value) {
            field = value
        }

    @Column(column = "uploadContent")
    var uploadContent: String = ""
        get() {
            return field
        }
        set(value) {
            field = value
        }

    /**
     * description: object to map
     */
    fun toMap(context: Context?): Map<String, Any> {
        val map = mutableMapOf<String, Any>()
        map["msgId"] = msgId
        map["applicationId"] = 900001
        // The context is nullable and is passed through as it is.
        map["applicationName"] = ApplicationUtils.getApplicationName(context)
        map["eventTime"] = eventTime
        // 同applicationId
        map["eventId"] = 900001
        map["eventName"] = "UserBehavior"
        // The JSON text is turned back into an object, so the map carries a structure rather than
        // a quoted string.
        map["uploadContent"] = GsonUtils.toBean(uploadContent, UploadContent::class.java)
        return map
    }

    /**
     * 重写toString
     */
    override fun toString(): String {
        // uploadContent is printed as the raw JSON string, not as the parsed object.
        return "DbEntityV2(id=$id, msgId='$msgId', eventTime='$eventTime', uploadContent='$uploadContent')"
    }

    companion object {
        /**
         * A fixed id keeps earlier serialized forms readable while the field set stays compatible.
         */
        private const val serialVersionUID: Long = -2367285786215758435
    }
}
