/*
 * Constant report tags passed to Monitor.report, which sends each one as the event's
 * report_sdk_tag value. Only DB_SAVE_EXCEPTION goes through the error-storm check there.
 * DB_SKIP_SAVE_MULTI_EXCEPTION is the tag that check uploads when it starts dropping save errors.
 */
package app.monitor2

object ExceptionKeys {

	const val LOOPER_EXCEPTION = "shenhe_looper_exception"
	const val LIMIT_QUEUE_OFFER_EXCEPTION = "limit_queue_offer_exception"
	const val LIMIT_QUEUE_ADD_ALL_EXCEPTION = "limit_queue_add_all_exception"
	const val LIMIT_QUEUE_FILL_DATA_EXCEPTION = "limit_queue_fill_data_exception"
	const val LIMIT_QUEUE_DEL_DATA_EXCEPTION = "limit_queue_del_data_exception"

	/**
	 * 数据异常
	 */
	const val DB_INIT_SQL_EXCEPTION = "db_init_sql_exception"
	const val DB_SAVE_EXCEPTION = "db_save_exception"
	const val DB_QUERY_EXCEPTION = "db_query_exception"
	const val DB_GET_COUNT_EXCEPTION = "db_get_count_exception"
	const val DB_GET_COUNT_PRIORITY_EXCEPTION = "db_get_count_priority_exception"
	const val DB_SKIP_SAVE_MULTI_EXCEPTION = "db_skip_save_multi_exception"

	/**
	 * monitor初始化
	 */
	const val SHENHE_INIT = "shenhe_init"

	/**
	 * 策略相关
	 */
	const val EXPIRED_STRATEGY = "expired_strategy"

	const val DB_COUNT_LIMIT = "db_count_limit"
}
