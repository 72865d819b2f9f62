package testsupport

import java.io.File
import java.net.HttpURLConnection
import java.net.Socket
import java.net.URL

/**
 * The app's servers for tests: the stand-in stubs/servers/CloudServer.java, started once per test
 * JVM on the port that the settings in src/main/assets name (localhost:18421), and stopped with it.
 */
object LocalServer {
    const val PORT = 18421
    const val BASE = "http://127.0.0.1:$PORT"
    private var process: Process? = null

    @Synchronized
    fun start() {
        if (process?.isAlive == true || reachable()) return
        val java = File(System.getProperty("java.home"), "bin/java").path
        val log = File("target/cloudserver.log").also { it.parentFile.mkdirs() }
        process = ProcessBuilder(java, "stubs/servers/CloudServer.java", PORT.toString())
            .redirectErrorStream(true).redirectOutput(log).start()
        // The JVM ends only once the server has: the next test JVM must not find this one's server still up.
        Runtime.getRuntime().addShutdownHook(Thread { process?.destroyForcibly()?.waitFor() })
        val deadline = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < deadline) {
            if (reachable()) return
            Thread.sleep(200)
        }
        error("CloudServer did not start")
    }

    /** A test's own call to the stand-in, e.g. post("/stub/pay", "{\"order_no\":\"o1\"}"). */
    fun post(path: String, json: String): String {
        val connection = URL(BASE + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(json.toByteArray()) }
        return connection.inputStream.bufferedReader().use { it.readText() }
    }

    private fun reachable() = runCatching { Socket("127.0.0.1", PORT).close() }.isSuccess
}
