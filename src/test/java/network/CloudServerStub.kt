package network

import com.landaren.zennorio.commonlib.utils.ApiUtils
import java.io.File
import java.net.ServerSocket

/**
 * Starts the server stand-in stubs/servers/CloudServer.java on 127.0.0.1 and points the app's
 * base URLs at it (ApiUtils.baseUrl, the setting the start command sets by cloud.api.base).
 */
class CloudServerStub(env: Map<String, String> = emptyMap()) : AutoCloseable {
    val port: Int = ServerSocket(0).use { it.localPort }
    private val process: Process

    init {
        val java = File(System.getProperty("java.home"), "bin/java").path
        process = ProcessBuilder(java, "stubs/servers/CloudServer.java", port.toString())
            .redirectErrorStream(true)
            .also { it.environment().putAll(env) }
            .start()
        val line = process.inputStream.bufferedReader().readLine()
        check(line != null && line.contains("listening")) { "stand-in did not start: $line" }
        ApiUtils.baseUrl = "http://127.0.0.1:$port"
    }

    override fun close() {
        process.destroy()
        process.waitFor()
    }
}
