/*
 * Declares how events are saved, read back by priority with a row cap, and deleted.
 */
package sdk.shenhe

import com.landaren.astrolabe.shenhe.Priority

internal interface EventDao {

    fun saveEvent(event: DbEvent)

    fun queryEvents(queryCount: Int, priority: Priority = Priority.NORMAL): List<DbEvent>?

    fun deleteEvents(datas: List<DbEvent>)
}
