/*
 * Declares a storage contract keyed by entity class: insert, update, query, count and delete
 * WolfInfoProtocol records, either by id or for a whole table.
 */
package app.monitor4

import com.landaren.wolf.base.entities.WolfInfoProtocol

interface StorageDao {
    fun <T : WolfInfoProtocol> updateById(clazz: Class<T>, info: WolfInfoProtocol, id: Long)
    fun insert(info: WolfInfoProtocol)
    fun <T> deleteAll(clazz: Class<T>)
    fun <T : WolfInfoProtocol> queryById(clazz: Class<T>, id: Long): T?
    fun <T : WolfInfoProtocol> queryColumnValues(clazz: Class<T>, columnName: String): List<String>
    fun <T> deleteById(clazz: Class<T>, id: Long)
    fun <T> countRows(clazz: Class<T>): Long
}
