/*
 * Holds one stored event: its content, a random UUID id, a creation time as epoch milliseconds in
 * string form, and an integer priority. Two events are equal when their ids match.
 */
package sdk.shenhe

import com.landaren.astrolabe.shenhe.Priority
import java.util.UUID

class DbEvent(
    var content: String = "",
    priority: Priority = Priority.NORMAL
) {
    var id: String = UUID.randomUUID().toString()
    var createTime: String = System.currentTimeMillis().toString()
    var priority: Int = priority.value
    var sensitive = 0
    val isHigh: Boolean
        get() = priority == Priority.HIGH.value

    override fun equals(other: Any?): Boolean {
        if(other == null || other !is DbEvent){
            return false
        }
        return id == other.id
    }

    override fun toString(): String {
        return " id='$id, createTime='$createTime;"
    }
}
