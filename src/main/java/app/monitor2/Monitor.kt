/*
 * Records SDK errors as JSON events in a local database and uploads them in batches. report builds
 * the event fields, and enqueue serializes them with device context and hands them to a handler
 * thread that saves them. The same thread flushes up to ten high-priority events every ten seconds
 * and deletes them once the upload succeeds. Bursts of database-save errors are throttled and
 * replaced by one direct upload. init must run first: until then the handler is null and reported
 * events are dropped.
 */
package app.monitor2

import aerial.log.LoggerProvider
import activitytrack.DeviceInfo2
import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.os.SystemClock
import app.network.Callback2
import app.network.RequestManager
import com.landaren.astrolabe.crypto.CryptoUtils
import com.landaren.astrolabe.shenhe.Priority
import com.landaren.zennorio.commonlib.utils.ApiUtils
import org.json.JSONArray
import org.json.JSONObject
import sdk.shenhe.DbEvent
import sdk.shenhe.EventDbHelper

/**
 * 在线错误监控系统
 */
@SuppressLint("StaticFieldLeak")
class Monitor {

	companion object {
		private const val TAG = "Monitor"
		private const val LOOPER_NAME = "${TAG}-Looper"

		/**
		 * what define for message
		 */
		private const val WHAT_SAVE_EVENT = 1
		private const val WHAT_PERIODIC_FLUSH = 2

		/**
		 * 重置error
		 */
		private const val WHAT_RESET_ERROR = 101

		/**
		 * Kept in the companion, so while this thread is alive every later init call returns
		 * early.
		 */
		private var handlerThread: HandlerThread? = null

		/**
		 * 每10s 触发一次数据db 数据
		 */
		private const val FLUSH_INTERVAL_MS = 10_000L

		private const val MAX_BATCH_SIZE = 10
		private const val DB_NAME = "shenhe_local_monitor"
		private const val DEFAULT_BASE_URL = "https://minor-api.example/"
		private const val OS_BASE_URL = "https://minor-api-os.example/"
		private const val DEV_BASE_URL = "https://dev-api.example/"
		private const val UPLOAD_PATH = "common/h5log/log/batch?topic=plat_crash_sdk"

		/**
		 * 设置默认值， 便于判断 first_eror_time == NO_TIME
		 */
		private const val NO_TIME = -1L
		private const val ONE_SECOND_MS = 1_000L
		private const val ONE_MINUTE_MS = 1 * 60 * 1_000L

		/**
		 * 规定在 1s 内 errC 达到10次就发送一条 error skip 信息
		 */
		private const val ERROR_THRESHOLD = 10

		private const val REPORT_TAG_KEY = "report_sdk_tag"

		val instance: Monitor
			get() = ShenHeSinglton.monitor
	}

	private var handler: Handler? = null
	private var context: Context? = null
	private var db: EventDbHelper? = null
	private var uploadUrl: String? = null

	private val handlerCallback = Handler.Callback {
		when (it.what) {
			WHAT_SAVE_EVENT -> {
				// Returning true marks every message as handled; a payload that is not a DbEvent
				// is dropped.
				if (it.obj !is DbEvent) return@Callback true
				db?.saveEvent(it.obj as DbEvent)
			}
			WHAT_PERIODIC_FLUSH -> {
				// Flush failures are only logged, and the next flush is scheduled in any case, so
				// one bad batch does not stop the loop.
				try {
					flushPending()
				} catch (e: Exception) {
					LoggerProvider.logger.error(TAG, "monitorHandler failed", e)
				}

				// 周期性循环执行
				handler?.sendMessageDelayed(Message.obtain(handler, WHAT_PERIODIC_FLUSH, null), FLUSH_INTERVAL_MS)
			}
			// Sent 60 s after throttling starts, ending the skip window and clearing the counters.
			WHAT_RESET_ERROR -> {
				firstErrorTime = NO_TIME
				errorCount = 0
				skipSave = false
				LoggerProvider.logger.i(TAG, "do WHAT_MONITOR_SAVA_ERROR_RESET")
			}
		}
		true
	}

	/**
	 * 用于记录从第一次触发错误到现在过去了多久
	 */
	private var firstErrorTime: Long = NO_TIME

	/**
	 * 用于错误计数
	 */
	private var errorCount: Int = 0

	/**
	 * 在1s内错误超过阈值就跳过保存错误，全部提交到监控后台
	 */
	private var skipSave: Boolean = false

	/**
	 * 静默出错的保存错误，加入这里需要特别注意，容易引起风暴
	 * 在1s内累积数量超过阈值就跳过保存错误，全部提交到监控后台
	 * 在60s后释放锁
	 *
	 * @return true 意味着后续正常逻辑可以中断
	 */
	private fun checkSaveError(reportTAG: String): Boolean {
		if (reportTAG != ExceptionKeys.DB_SAVE_EXCEPTION) return false

		// Counts before the window check. The first save error sets the window start and a count
		// of 1, and errors 2 to 9 within 1 s return false. The 10th within 1 s sets skipSave,
		// uploads one skip event and returns true, as does every save error until the reset 60 s
		// later. An error arriving 1 s or more after the window start, while not skipping,
		// restarts the window.
		val errorsInOneSecond = (++errorCount)

		if (firstErrorTime == NO_TIME || (!skipSave && SystemClock.elapsedRealtime() - firstErrorTime >= ONE_SECOND_MS)) {
			firstErrorTime = SystemClock.elapsedRealtime()
			errorCount = 1
			return false
		}

		if (skipSave) return true
		if (errorsInOneSecond >= ERROR_THRESHOLD && SystemClock.elapsedRealtime() - firstErrorTime < ONE_SECOND_MS) {
			LoggerProvider.logger.e(TAG, "dbSaveErrorSkip, try to report it immediately.")
			skipSave = true

			// 重要：在这里锁住，直接把数据发送到后台
			val skipError = MonitorEntity().toJson(mapOf(REPORT_TAG_KEY to ExceptionKeys.DB_SKIP_SAVE_MULTI_EXCEPTION))
			upload(listOf(DbEvent(skipError)))

			handler?.sendEmptyMessageDelayed(WHAT_RESET_ERROR, ONE_MINUTE_MS)
			return true
		}
		return false
	}

	/**
	 * Only this throwable's own frames, one per line; causes and suppressed exceptions are not
	 * included.
	 */
	private fun stackTraceOf(throwable: Throwable): String {
		val stackBuilder = StringBuilder()
		for (stackTraceElement in throwable.stackTrace) {
			stackBuilder.append(stackTraceElement.toString()).append("\n")
		}
		return stackBuilder.toString()
	}

	fun init(context: Context, area: String) {
		val ht = handlerThread
		// A repeat call while the thread runs keeps the first context, database and upload URL.
		if (ht != null && ht.isAlive) return
		this.context = context
		db = EventDbHelper(context, "example-shenhe", DB_NAME, null, 1).apply { initDatabase() }

		//1.配置上传地址
		// The host is this machine's, under the "cloud.api.base" setting; the path stays.
		uploadUrl = ApiUtils.onThisMachine(when (area) {
			"os" -> OS_BASE_URL + UPLOAD_PATH
			else -> DEFAULT_BASE_URL + UPLOAD_PATH
		})

		//2.启动 Looper 线程（首次周期性 flush）
		handlerThread = HandlerThread(LOOPER_NAME).also { it.start() }
		handler = Handler(handlerThread!!.looper, handlerCallback)
		handler?.sendMessageDelayed(Message.obtain(handler, WHAT_PERIODIC_FLUSH, null), FLUSH_INTERVAL_MS)
	}

	/**
	 * 此处负责保存，后台线程处理
	 */
	fun enqueue(params: Map<String, Any?>) {
		// Serialized on the caller's thread. If serialization fails the content is an empty
		// string, which upload later skips.
		val event = MonitorEntity().toJson(params)
		handler?.sendMessage(Message.obtain(handler, WHAT_SAVE_EVENT, DbEvent(event, Priority.HIGH)))
	}

	/**
	 * 公共上报入口：统一构造事件并入队
	 */
	fun report(reportTAG: String, e: Throwable? = null) {
		// Throttled DB save errors stop here and are neither saved nor uploaded.
		if (checkSaveError(reportTAG)) return
		val params = hashMapOf(REPORT_TAG_KEY to reportTAG)
		if (e != null) {
			params["exception_stack"] = stackTraceOf(e)
			params["exception_msg"] = e.toString()
		}
		enrichParams(params)
		enqueue(params)
	}

	private fun flushPending() {
		val db = db ?: return
		if (!db.hasData()) return
		val batch = db.queryEvents(MAX_BATCH_SIZE, Priority.HIGH)
		if (batch.isNullOrEmpty()) return

		// On any early return the rows stay in the database for the next 10 s tick.
		if (!DeviceInfo2.isNetworkAvailable()) return

		upload(batch)
	}

	private fun upload(batch: List<DbEvent>) {
		val url = uploadUrl ?: return
		val eventJsonArray = JSONArray()
		for (entity in batch) {
			try {
				// Empty or unparsable contents are left out of the array, but they stay in the
				// batch and are deleted with it on success.
				if (entity.content.isNotEmpty()) {
					eventJsonArray.put(JSONObject(entity.content))
				}
			} catch (e: Exception) {
				LoggerProvider.logger.w(TAG, "shenhe jsonobject error: $e")
			}
		}

		val data = JSONObject().apply { put("data", eventJsonArray) }
		val body = JSONObject()
		try {
			body.put("data", CryptoUtils.h(data.toString()))
		} catch (throwable: Throwable) {
			throwable.printStackTrace()
		}
		RequestManager.instance.requestV3(url, body, object : Callback2 {
			override fun onSuccess(response: String) {
				LoggerProvider.logger.i(TAG, "shenhe monitor report success: $response")
				// Rows are deleted only on success; on failure they remain and are sent again by a
				// later flush.
				db?.deleteEvents(batch)
			}

			override fun onFailure(error: String, e: Exception?) {
				LoggerProvider.logger.e(TAG, "shenhe monitor report fail: $error, $e")
			}
		})
	}

	private fun enrichParams(params: Map<String, String>) {
		// 预留扩展点，当前不做处理
	}

	object ShenHeSinglton {
		internal val monitor: Monitor = Monitor()
	}
}
