/*
 * Sends requests aimed at an unresolvable .invalid host through an OkHttp client with
 * ApiUrlRewriteInterceptor, then checks which of them reach the local server. A known urlname
 * header should send the request to ApiUtils.baseUrl. An unknown or missing header leaves the
 * .invalid host in place, so the call ends in UnknownHostException.
 */
package net.garrobex

import com.landaren.zennorio.commonlib.utils.ApiUtils
import testsupport.LocalServer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import java.net.UnknownHostException

class ApiUrlRewriteInterceptorTest {

    companion object {
        @BeforeClass @JvmStatic
        fun start() {
            LocalServer.start()
            // Set before any request, because the rewrite reads it when a call is made.
            ApiUtils.baseUrl = LocalServer.BASE
        }
    }

    private val client = OkHttpClient.Builder().addInterceptor(ApiUrlRewriteInterceptor()).build()

    private fun statusCheck(urlName: String?) = Request.Builder()
        .url("http://app-host.invalid/matrix/api/statusCheck")
        .post("""{"biz_key":"hk4e_cn"}""".toRequestBody("application/json".toMediaType()))
        .apply { if (urlName != null) header("urlname", urlName) }
        .build()

    @Test
    fun requestGoesToTheHostItsUrlnameNames() {
        client.newCall(statusCheck("API_CLOUD_MATRIX")).execute().use { response ->
            assertEquals(200, response.code)
            // The host is replaced and the path is kept, and the urlname header is removed before
            // sending.
            assertEquals("127.0.0.1", response.request.url.host)
            assertEquals("/matrix/api/statusCheck", response.request.url.encodedPath)
            assertEquals(null, response.request.header("urlname"))
            assertTrue(response.body!!.string().startsWith("""{"retcode":0"""))
        }
    }

    @Test
    fun unknownOrMissingUrlnameLeavesTheRequestAsItIs() {
        // null adds no urlname header at all.
        for (name in listOf("API_NOT_A_HOST", null)) {
            try {
                client.newCall(statusCheck(name)).execute().close()
                // An AssertionError is not caught by the catch below, so a request that reached a
                // server fails the test.
                throw AssertionError("request for $name left its host")
            } catch (expected: UnknownHostException) {
            }
        }
    }
}
