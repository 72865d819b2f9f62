/*
 * Keeps one numeric device fingerprint cached in memory and in storage, and tries to replace it
 * with a value issued by the server. Call init with a Context first, then start with a config.
 * start sets the environment, fetches the list of extra properties and, on success, requests a
 * fingerprint using a persisted seed. A non-empty server answer overwrites the stored value and
 * notifies every registered listener. Any request failure falls back to making sure at least an
 * 11-digit local id is stored. getFingerprint works any time after init.
 */
package device.info

import android.content.Context
import com.landaren.platform.sdk.devicefp.NetEngine
import com.landaren.platform.sdk.devicefp.bean.ConfigInfo
import org.json.JSONObject

abstract class BaseFingerprintManager : DeviceFingerprintManager {

    /**
     * An empty string means not loaded yet. getFingerprint fills it lazily, and updateFingerprint
     * overwrites it.
     */
    private var fingerprint: String = ""
    /**
     * Notified in insertion order on every updateFingerprint call, including locally generated
     * ids. add does not check for duplicates, so one listener can be registered twice.
     */
    private val listeners: MutableList<FingerprintChangeListener> = mutableListOf()

    /**
     * Stays null until init. Until then getFingerprint returns an empty string and the network
     * callbacks throw.
     */
    var context: Context? = null
        private set
    var config: FingerprintConfig? = null

    abstract val requireParams: CommonRequiredParams
    abstract val configProvider: FingerprintHostConfig

    override fun init(context: Context) {
        this.context = context
    }

    override fun start(config: FingerprintConfig) {
        this.config = config

        // Set before fetchExtProperties reads configProvider.host and before NetEngine sends the
        // first request.
        configProvider.env = config.env

        NetEngine.instance.setEnv(config.env)

        this.fetchExtProperties(config)
    }

    override fun setLogger(logger: FingerprintLogger?) {
        FingerprintLogHolder.logger = logger
    }

    override fun getFingerprint(): String {
        val context = this.context ?: return ""
        // On the first call a stored non-empty value wins; otherwise a 10-digit id is generated,
        // persisted and sent to listeners. Later calls return the cached field without reading
        // storage.
        if (fingerprint == "") {
            val localFp = FingerprintStorage.getStoredFingerprint(context)
            if (localFp != null && localFp != "") {
                fingerprint = localFp
            } else {
                val new7bitFp = FingerprintStorage.generateFingerprint()
                updateFingerprint(context, new7bitFp)
            }
        }
        return fingerprint
    }

    private fun updateFingerprint(context: Context, new7bitFp: String) {
        fingerprint = new7bitFp
        FingerprintStorage.storeFingerprint(context, fingerprint)
        listeners.forEach {
            it.onDeviceFingerprintChange(fingerprint)
        }
    }

    override fun addListener(listener: FingerprintChangeListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: FingerprintChangeListener) {
        listeners.remove(listener)
    }

    /**
     * 通过拉取扩展属性列表进一步请求fp
     **/
    fun fetchExtProperties(config: FingerprintConfig) {
        FingerprintRequester.extraInfo = config.sdkVersion ?: ""

        FingerprintLogHolder.logger?.log("get_ext_start", "", "")

        FingerprintRequester.requestExtList(
            configProvider.host, config.platform, object : NetEngine.SimpleCallback<ConfigInfo>() {
                override fun onSuccess(response: ConfigInfo) {

                    FingerprintLogHolder.logger?.log(
                        "get_ext_result", "success", response.propertiesList.toString()
                    )

                    // Throws instead of skipping when init was never called.
                    val context = this@BaseFingerprintManager.context
                        ?: throw RuntimeException("please call DeviceUniqueIdentifier#init first.")
                    // The seed is read from storage or created once and persisted, so seedId and
                    // seedTime stay the same across runs until storage is cleared. optString
                    // yields empty strings for absent keys.
                    val seed = createSeed(context, response)
                    val seedIns = JSONObject(seed)
                    val seedId = seedIns.optString("seedId")
                    val seedTime = seedIns.optString("seedTime")

                    fetchFingerprint(
                        context,
                        config.deviceId,
                        config.sourceDeviceId,
                        seedId,
                        seedTime,
                        config.platform,
                        config.appName,
                        response.propertiesList
                    )
                }

                override fun onFailure(exception: Exception) {
                    super.onFailure(exception)
                    FingerprintLogHolder.logger?.log("get_ext_result",
                        "failed",
                        exception.message.orEmpty())
                    ensureFingerprint()
                }
            })
    }

    /**
     * 获取fp
     **/
    private fun fetchFingerprint(
        context: Context,
        deviceId: String,
        sourceDeviceId: String?,
        seedId: String,
        seedTime: String,
        platform: String,
        appName: String,
        extProperties: ArrayList<String>
    ) {
        // Calling getFingerprint() here sends the current local id. If none exists yet, it first
        // generates and stores a 10-digit one, which can fire listeners before the request is
        // sent.
        FingerprintRequester.requestFingerprint(context,
            configProvider.host,
            deviceId,
            sourceDeviceId,
            getFingerprint(),
            seedId,
            seedTime,
            platform,
            appName,
            extProperties,
            requireParams,
            object : NetEngine.SimpleCallback<String>() {
                override fun onFailure(exception: Exception) {
                    super.onFailure(exception)
                    FingerprintLogHolder.logger?.log("get_fp_result",
                        "failed",
                        exception.message.orEmpty())
                    ensureFingerprint()
                }

                override fun onSuccess(response: String) {
                    // The converter returns an empty string when device_fp is missing. That case
                    // is only logged and leaves the current fingerprint unchanged.
                    if (response != "") {
                        FingerprintLogHolder.logger?.log("get_fp_result", "success", response)
                        updateFingerprint(context, response)
                    } else {
                        FingerprintLogHolder.logger?.log(
                            "get_fp_result", "failed", "response fp empty"
                        )
                    }
                }
            })
    }

    /**
     * 请求失败时，若本地fp不足11位则生成11位随机fp
     **/
    private fun ensureFingerprint() {
        val context = this.context
            ?: throw RuntimeException("please call DeviceUniqueIdentifier#init first.")
        val fp = FingerprintStorage.getStoredFingerprint(context) ?: ""
        // Example: a stored 10-digit id from generateFingerprint has length 10, so it is replaced
        // by an 11-digit one; a stored value of 11 or more characters is kept. This reads storage,
        // not the in-memory field.
        if (fp.length < 11) {
            val newFp = FingerprintStorage.generateElevenDigitId()
            updateFingerprint(context, newFp)
        }
    }

    private fun createSeed(context: Context, configInfo: ConfigInfo): String {
        var seed = FingerprintStorage.getStoredSeed(context)
        if (seed != null && seed != "") {
            return seed
        }
        seed = ""
        if (seed == "") {
            seed = FingerprintStorage.createSeedObject()
        }
        FingerprintStorage.storeSeed(context, seed)
        return seed
    }


}
