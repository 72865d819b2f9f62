package app.panel

import org.greenrobot.greendao.AbstractDao

/**
 * 用于登记实体类的Dao
 */
class DaoBinding(
    val clazz: Class<Any>,
    val dao: AbstractDao<Any, Long>
)
