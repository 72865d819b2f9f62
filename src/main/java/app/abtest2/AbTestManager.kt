/*
 * Keeps one process-wide A/B test client: init resolves credentials, builds a Retrofit client and
 * an ExpManager, stores the registered experiments in expList and starts an asynchronous fetch.
 * Lookups are predicates run over expList. getExperimentAsync queues requests made before init and
 * init answers them, while getLatestExperimentAsync queues requests until the fetch listener first
 * fires. A queued callback gets the data of the first registered experiment it matches, or null if
 * none matches, and is then discarded. init must run before clear, isReady or getExperimentById,
 * because they read mExpManager or api.
 */
package app.abtest2

import abtest.ExpFetchListener
import abtest.ExpManager
import android.app.Application
import android.content.pm.PackageManager.GET_META_DATA
import app.log.Logger
import com.landaren.sora.sdk.abtest.bean.ABTestParam
import com.landaren.sora.sdk.abtest.bean.AbTestApi
import com.landaren.sora.sdk.abtest.bean.AbTestBean
import com.landaren.sora.sdk.abtest.bean.RegisterExpBean
import retrofit2.converter.gson.GsonConverterFactory
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * 实验服务
 *
 * 支持异步获取实验结果
 */
object AbTestManager : AbTestService {

    /**
     * Also used as the log tag by ExpIdPredicate and ExpNamePredicate.
     */
    const val TAG = "AbTest"

    /**
     * 获取实验数据的连接超时时间，单位为 **毫秒**
     */
    const val CONNECT_TIMEOUT_MS = 5000L

    /**
     * 实验监听器
     */
    var listener: AbTestListener? = null

    /**
     * 更新时间
     *
     * 默认为 0
     */
    var updateTime: Long = 0

    /**
     * 实验管理器，初始化时创建
     */
    private lateinit var mExpManager: ExpManager

    /**
     * Built on the first refresh after init. Each fetch completion marks latest results as
     * fetched, passes latestCallback the data of every registered experiment in registration
     * order, then drains pendingLatestCallbacks. The flag is never reset, so after the first fetch
     * getLatestExperimentAsync answers at once from whatever expList holds.
     */
    private val fetchListenerLazy: Lazy<ExpFetchListener> = lazy {
        ExpFetchListener { isSuccess ->
            Logger.debug(TAG, "当前最新结果获取是否成功:$isSuccess")
            // Set under the same lock that getLatestExperimentAsync uses. A request either lands
            // in the queue before this point and is drained below, or it sees true and reads
            // expList itself.
            synchronized(pendingLatestCallbacks) { latestResultFetched = true }
            // 未获取到结果的实验以 null 传递
            @Suppress("UNCHECKED_CAST")
            latestCallback?.invoke(
                expList.map {
                    it.data
                } as List<AbTestBean>
            )
            dispatchPendingCallbacks(pendingLatestCallbacks)
        }
    }

    /**
     * Keys are the predicate objects, so registering the same predicate instance twice keeps only
     * the later callback. Filled only before init, and drained by init.
     */
    private val pendingFirstCallbacks: ConcurrentHashMap<(RegisterExpBean) -> Boolean, (AbTestBean?) -> Unit> =
        ConcurrentHashMap()

    /**
     * 已注册的实验列表
     */
    val expList: CopyOnWriteArrayList<RegisterExpBean> = CopyOnWriteArrayList()

    /**
     * Same shape as pendingFirstCallbacks, but filled until the first fetch completes rather than
     * until init.
     */
    private val pendingLatestCallbacks: ConcurrentHashMap<(RegisterExpBean) -> Boolean, (AbTestBean?) -> Unit> =
        ConcurrentHashMap()

    /**
     * 当前获取实验成功的回调
     */
    private var latestCallback: ((List<AbTestBean>) -> Unit)? = null

    /**
     * 是否执行完最新结果的获取
     */
    private var latestResultFetched = false

    /**
     * 是否已经初始化
     */
    private var initialized = false

    /**
     * 是否测试环境
     * 实验Id Debug环境选择 debugId
     * 正式环境选择 releaseId
     */
    val isDebug: Boolean
        get() {
            return api.isDebug()
        }

    /**
     * 最新结果获取的监听
     */
    private val fetchListener
        get() = fetchListenerLazy.value

    /**
     * 实验接口定义
     */
    lateinit var api: AbTestApi

    /**
     * 服务 AppId
     */
    lateinit var appId: String

    /**
     * 服务 AppToken
     */
    lateinit var appToken: String

    /**
     * 公共参数
     */
    lateinit var params: java.util.ArrayList<ABTestParam>

    /**
     * retrofit 实例
     */
    lateinit var retrofit: Retrofit

    /**
     * 设备ID
     */
    lateinit var deviceId: String

    /**
     * 应用实例
     */
    lateinit var application: Application

    /**
     * Only one listener is kept; a second call replaces the first.
     */
    fun registerListener(listener: AbTestListener) {
        this.listener = listener
    }

    /**
     * Example: {"a" to "1", " " to "2"} yields a single ABTestParam("a", "1"). Blank keys are
     * dropped, and null or empty input gives an empty list.
     */
    private fun parseParams(params: HashMap<String, String>?): java.util.ArrayList<ABTestParam> {
        if (params.isNullOrEmpty()) {
            return arrayListOf()
        }

        val paramsList = arrayListOf<ABTestParam>()
        params.forEach {
            if (it.key.isNotBlank()) {
                paramsList.add(ABTestParam(it.key, it.value))
            }
        }
        return paramsList
    }

    override fun isReady(): Boolean {
        return mExpManager.refresh()
    }

    /**
     * 初始化
     * @param application 实例
     * @param deviceId 设备ID
     * @param apiHost 请求服务地址
     * @param expList 实验列表
     * @param params 公共参数
     * @param builder OkhttpClient.Builder定义
     * @param retryCount 重试次数
     * @param appId 缺省取Manifest.
     * @param appToken 缺省取Manifest.
     * @param callback 实验数据获取回调
     */
    override fun init(
        application: Application,
        deviceId: String,
        apiHost: AbTestApi,
        expList: List<RegisterExpBean>,
        params: HashMap<String, String>,
        builder: OkHttpClient.Builder?,
        retryCount: Int,
        appId: String?,
        appToken: String?,
        callback: ((List<AbTestBean>) -> Unit)?
    ) {
        // A second init call returns here, so its arguments and callback are ignored.
        if (initialized) {
            return
        }
        this.application = application
        this.deviceId = deviceId
        // 处理公共参数
        this.params = parseParams(params)
        val metaData = application.packageManager.getApplicationInfo(
            application.packageName,
            GET_META_DATA
        )
        // Must be assigned before the isDebug reads below, because isDebug delegates to api.
        this.api = apiHost

        // An explicit non-empty appId wins; otherwise the manifest meta-data key is chosen by
        // isDebug. The trailing !! throws NullPointerException when neither gives a value.
        // appToken below follows the same rule.
        this.appId = if (appId.isNullOrEmpty()) {
            if (isDebug) {
                metaData.metaData.get(
                    "MIHOYO_ABTEST_DEBUG_APP_ID"
                )?.toString()
            } else {
                metaData.metaData.get("MIHOYO_ABTEST_APP_ID")?.toString()
            }
        } else {
            appId
        }!!

        this.appToken = if (appToken.isNullOrEmpty()) {
            if (isDebug) {
                metaData.metaData.get(
                    "MIHOYO_ABTEST_DEBUG_APP_TOKEN"
                )?.toString()
            } else {
                metaData.metaData.get("MIHOYO_ABTEST_APP_TOKEN")?.toString()
            }
        } else {
            appToken
        }!!

        this.expList.addAll(expList)
        // 配置日志
        val loggingInterceptor = HttpLoggingInterceptor()
        // Request and response bodies are logged only in debug mode.
        loggingInterceptor.level = if (isDebug) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE

        // A caller-supplied builder still gets the 5000 ms connect timeout and the logging
        // interceptor added to it.
        val client = (builder ?: OkHttpClient.Builder())
            .connectTimeout(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
            .addNetworkInterceptor(loggingInterceptor).build()

        retrofit = Retrofit.Builder()
            .client(client)
            .addConverterFactory(
                GsonConverterFactory.create()
            ).baseUrl(apiHost.url)
            .build()
        mExpManager = ExpManager(retrofit)
        mExpManager.retryCount = retryCount
        // 设置状态
        initialized = true
        // 处理异步获取任务
        dispatchPendingCallbacks(pendingFirstCallbacks)
        // 异步获取遍历实验获取实验结果
        refresh(callback)
    }

    /**
     * 已弃用
     * 因为存在异步初始化实验导致的线程问题
     */
    override fun getExperimentByName(name: String): AbTestBean? {
        // Requires both a matching name and an in-experiment result code, so an experiment whose
        // data is still null is skipped.
        return expList.firstOrNull { it.name == name && it.data?.code?.isInExperiment() == true }?.data
    }

    /**
     * 清空实验数据
     */
    override fun clear() {
        mExpManager.clearAll()
    }

    /**
     * 异步获取实验数据
     *
     * 该数据为首次加载的数据
     */
    override fun getExperimentAsync(
        compared: (RegisterExpBean) -> Boolean,
        resultCallback: (AbTestBean?) -> Unit
    ) {
        Logger.debug(TAG, "asyncGetExperimentData:是否已经初始化：$initialized")
        // Once initialized, a request that matches no experiment gets no callback at all, whereas
        // a queued request that matches nothing is called with null.
        if (initialized) {
            val result =
                expList.firstOrNull { compared(it) }
            Logger.debug(TAG, "asyncGetExperimentData:结果是否存在：${result != null}")
            result?.let {
                resultCallback.invoke(it.data)
            }
        } else {
            // Before init the request is only queued; init answers it with the data present at
            // that moment.
            pendingFirstCallbacks[compared] = resultCallback
        }
    }

    override fun getExperimentList(): List<RegisterExpBean> {
        // Returns a snapshot copy, so changes made by the caller do not affect expList.
        return ArrayList(expList)
    }

    /**
     * 已经弃用
     * 请使用异步获取实验结果的方法
     */
    override fun getExperimentById(id: Int): AbTestBean? {
        // Compares debugId in debug mode and releaseId otherwise, without the in-experiment filter
        // that getExperimentByName applies.
        val result =
            expList.firstOrNull { if (isDebug) it.debugId == id else it.releaseId == id }?.data
        return result
    }

    /**
     * 刷新所有实验
     */
    override fun refresh(callback: ((List<AbTestBean>) -> Unit)?) {
        // Stored even before init, but init calls refresh with its own callback and replaces this
        // one, possibly with null.
        latestCallback = callback
        // Before the user agreement nothing is initialized yet (the splash refreshes on every
        // config pull); init fetches once it runs.
        if (!initialized) return
        mExpManager.refreshAsync(fetchListener)
    }

    /**
     * 异步获取最终实验数据
     */
    override fun getLatestExperimentAsync(
        compared: (RegisterExpBean) -> Boolean,
        resultCallback: (AbTestBean?) -> Unit
    ) {
        Logger.debug(
            TAG,
            "asyncGetLatestExperimentData:是否已经初始化：$initialized 是否完成了最新结果的获取$latestResultFetched"
        )
        // The flag check and the enqueue happen under one lock. The request is therefore either
        // queued for the fetch listener or answered here from expList, never both.
        if (synchronized(pendingLatestCallbacks) {
                latestResultFetched.also { if (!it) pendingLatestCallbacks[compared] = resultCallback }
            }) {
            val result =
                expList.firstOrNull { compared(it) }
            Logger.debug(TAG, "asyncGetLatestExperimentData:结果是否存在：${result != null}")
            result?.let {
                resultCallback.invoke(it.data)
            }
        }
    }

    /**
     * 处理异步获取
     */
    private fun dispatchPendingCallbacks(pendingCallbacks: ConcurrentHashMap<(RegisterExpBean) -> Boolean, (AbTestBean?) -> Unit>) {
        // 处理异步获取实验结果的任务
        matchPendingCallbacks(pendingCallbacks)
        // 未匹配到实验的任务回调 null
        pendingCallbacks.forEach {
            // Entries still present matched no registered experiment and are told so with null.
            it.value.invoke(null)
        }
        // 清空
        pendingCallbacks.clear()
    }

    /**
     * 匹配处理中任务
     */
    private fun matchPendingCallbacks(pendingCallbacks: ConcurrentHashMap<(RegisterExpBean) -> Boolean, (AbTestBean?) -> Unit>) {
        Logger.debug(TAG, "处理异步获取实验结果的任务,还存在${pendingCallbacks.size}个异步任务等待处理")
        // Each experiment satisfies at most one queued request per pass: the first key found that
        // accepts it. A second request that matches only that same experiment ends up with null.
        expList.forEach { exp ->
            val key =
                pendingCallbacks.keys.firstOrNull { it.invoke(exp) }
            Logger.debug(TAG, "实验${exp.name}是否存在异步任务:${key != null}")
            if (key != null) {
                pendingCallbacks[key]?.invoke(exp.data)
                pendingCallbacks.remove(key)
            }
        }
    }

    interface AbTestListener {
        fun onBeanChanged(oldBean: AbTestBean, newBean: AbTestBean)
    }
}
