/*
 * Fetches experiment data through a Retrofit API, stores each result as JSON in shared preferences
 * keyed by experiment id, and attaches it to the matching registered experiment in the SDK.
 * Construction restores stored data, and both refresh paths send the same signed request and pass
 * successful payloads to saveExperiments.
 */
package abtest

import android.content.Context
import app.abtest3.AbTestApi2
import com.google.gson.Gson
import com.landaren.sora.sdk.abtest.bean.AbTestBean
import com.landaren.sora.sdk.abtest.bean.RequestBean
import util.hash.md5
import app.log.Logger
import retrofit2.Retrofit
import app.abtest2.AbTestManager as AbTestSdk
import java.util.concurrent.Executors

class ExpManager(retrofit: Retrofit) : AbTestService {

    /**
     * Cached pool, so overlapping refreshAsync calls may run in parallel.
     */
    private val executor = Executors.newCachedThreadPool()

    private val preferences by lazy {
        AbTestSdk.application.getSharedPreferences("MIHOYO_AB_TEST_SP", Context.MODE_PRIVATE)
    }

    private val api = retrofit.create(AbTestApi2::class.java)

    private val gson = Gson()

    /**
     * Must follow gson's declaration, since initializers run in declaration order.
     */
    init {
        // 加载所有到内存中去
        loadRegisteredExperiments()
    }

    var retryCount = DEFAULT_RETRY_COUNT


    /**
     * Single blocking attempt with no retry; any exception is printed and reported as false.
     */
    override fun refresh(): Boolean {
        try {
            val request = buildRequest()
            val execute = api.fetchExperiments(request).execute()
            if (execute.isSuccessful && execute.body()?.isSuccess() == true) {
                saveExperiments(execute.body()!!.data)
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    override fun refreshAsync(listener: ExpFetchListener) {
        executor.submit { runRefresh(listener) }
    }

    /**
     * Only persisted entries are removed; data already attached to registered experiments stays in
     * memory.
     */
    override fun clearAll() {
        preferences.edit().clear().apply()
    }

    private fun runRefresh(listener: ExpFetchListener) {
        // 成功后置为 retryCount + 2 以结束循环
        var attempt = 0
        // With retryCount 3, up to four attempts run; success jumps attempt to 5, while four
        // failures leave it at 4, which selects false.
        while (attempt <= retryCount) {
            attempt++
            try {
                val requestBean = buildRequest()
                val execute = api.fetchExperiments(requestBean).execute()
                if (execute.isSuccessful && execute.body()?.isSuccess() == true) {
                    saveExperiments(execute.body()!!.data)
                    attempt = retryCount + 2
                }
            } catch (e: Exception) {
                Logger.error(e.message.toString())
            }
        }
        if (attempt == retryCount + 1) {
            // AB 测试服务请求异常
            listener.onResult(false)
        } else {
            listener.onResult(true)
        }
    }

    private fun buildRequest(): RequestBean {
        val ids = idsLazy

        val builder = StringBuilder()
        builder.append("experiment_id=")
            .append(ids)
            .append("&scene_id=")
            .append("&uid=")
            .append(AbTestSdk.deviceId)
            .append("&key=")
            .append(AbTestSdk.appToken)

        val params = AbTestSdk.params
        val appId = AbTestSdk.appId
        // The sign is the md5 extension applied to the joined string, e.g.
        // experiment_id=101,102&scene_id=&uid=<deviceId>&key=<appToken>, where scene_id is always
        // empty.
        val sign = builder.toString().md5()
        val deviceId = AbTestSdk.deviceId

        return RequestBean(appId, sign, deviceId, ids, params)
    }

    private fun loadRegisteredExperiments() {
        val ids = HashSet<String>(preferences.all.keys)
        for (id in ids) {
            val findBean = AbTestSdk.expList.firstOrNull {
                (if (AbTestSdk.isDebug) it.debugId else it.releaseId).toString() == id
            }
            // Stored entries whose id matches no registered experiment (debugId when isDebug,
            // releaseId otherwise) are deleted.
            if (findBean == null) {
                preferences.edit().remove(id).apply()
            } else {
                // A parse failure is only printed, leaving that experiment's data unchanged.
                try {
                    val json = preferences.getString(id, "")
                    val bean = gson.fromJson(json, AbTestBean::class.java)
                    findBean.data = bean
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun saveExperiments(list: ArrayList<AbTestBean>) {
        val edit = preferences.edit()
        for (abTestBean in list) {
            // Every returned bean is persisted, even one with no registered match; the next
            // construction prunes such entries.
            edit.putString(abTestBean.expId, gson.toJson(abTestBean))
            val findBean = AbTestSdk.expList.firstOrNull {
                (if (AbTestSdk.isDebug) it.debugId else it.releaseId).toString() == abTestBean.expId
            }

            if (findBean != null) {
                val data = findBean.data

                // 版本有变化，回调通知
                if (data != null && data.version != abTestBean.version) {
                    // The listener gets the old bean, then the new one, only when earlier data
                    // existed and the versions differ; its exceptions are caught so later beans
                    // still save.
                    try {
                        AbTestSdk.listener?.onBeanChanged(data, abTestBean)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                findBean.data = abTestBean
            }
        }
        // One apply covers the whole batch, after all in-memory data is updated.
        edit.apply()
        AbTestSdk.updateTime = System.currentTimeMillis()
    }

    /**
     * Computed once, so later changes to expList or isDebug are ignored; ids 101 and 102 give
     * "101,102," trimmed to "101,102".
     */
    private val idsLazy by lazy {
        val ids = StringBuilder()
        if (AbTestSdk.isDebug) {
            AbTestSdk.expList.forEach {
                ids.append(it.debugId).append(",")
            }
        } else {
            AbTestSdk.expList.forEach {
                ids.append(it.releaseId).append(",")
            }
        }
        if (AbTestSdk.expList.isNotEmpty()) {
            ids.deleteCharAt(ids.length - 1)
        }
        ids.toString()
    }

    companion object {
        const val DEFAULT_RETRY_COUNT = 3
    }
}
