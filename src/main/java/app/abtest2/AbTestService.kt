package app.abtest2

import android.app.Application
import com.landaren.sora.sdk.abtest.bean.AbTestApi
import com.landaren.sora.sdk.abtest.bean.AbTestBean
import com.landaren.sora.sdk.abtest.bean.RegisterExpBean
import okhttp3.OkHttpClient

/**
 * 实验获取方法的接口
 */
interface AbTestService {

    /**
     * In AbTestManager this delegates to the experiment manager's refresh, so it throws if called
     * before init.
     */
    fun isReady(): Boolean

    /**
     * 初始化
     *
     * @param application 上下文实例
     * @param deviceId 设备ID
     * @param apiHost 实验接口定义
     * @param expList 实验对象列表
     * @param params 初始化参数
     * @param builder [OkHttpClient.Builder]
     * @param retryCount 重试次数
     * @param appId 服务ID 缺失则从Androidmanifest获取
     * @param appToken 服务Token 缺失则从Androidmanifest获取
     * @param callback 首次获取结果回调
     */
    fun init(
        application: Application,
        deviceId: String,
        apiHost: AbTestApi,
        expList: List<RegisterExpBean>,
        params: HashMap<String, String>,
        builder: OkHttpClient.Builder? = null,
        retryCount: Int = 3,
        appId: String? = null,
        appToken: String? = null,
        callback: ((List<AbTestBean>) -> Unit)? = null
    )

    /**
     * 通过name获取实验
     *
     * @param name 实验名称
     *
     * @return 实验结果
     */
    @Deprecated("因为存在异步初始化实验导致的线程问题，建议使用异步获取实验结果的方法")
    fun getExperimentByName(name: String): AbTestBean?

    /**
     * 清空实验数据
     */
    fun clear()

    /**
     * 异步获取实验
     *
     * @param compared 对比回调
     *
     * @param resultCallback 结果回调 该结果是首次实验
     *
     */
    fun getExperimentAsync(
        compared: (RegisterExpBean) -> Boolean,
        resultCallback: (AbTestBean?) -> Unit
    )

    /**
     * 获取实验列表
     */
    fun getExperimentList(): List<RegisterExpBean>

    /**
     * 通过Id获取实验
     *
     * @param id 实验Id
     *
     * @return 实验结果
     */
    @Deprecated(
        "因为存在异步初始化实验导致的线程问题，建议使用异步获取实验结果的方法",
        level = DeprecationLevel.WARNING
    )
    /**
     * The environment decides whether debugId or releaseId is compared. Unlike lookup by name, no
     * in-experiment filtering is applied, so experiments with null data can be returned.
     */
    fun getExperimentById(id: Int): AbTestBean?

    /**
     * 刷新所有实验
     *
     * @param callback 回调
     */
    fun refresh(callback: ((List<AbTestBean>) -> Unit)? = null)

    /**
     * 获取最终结果的异步方法
     *
     * @param compared 对比回调
     *
     * @param resultCallback 结果回调
     */
    fun getLatestExperimentAsync(
        compared: (RegisterExpBean) -> Boolean,
        resultCallback: (AbTestBean?) -> Unit
    )
}
