/*
 * Downloads a URL to a local file and checks it against an expected MD5, reporting the outcome to
 * a callback on the main thread. start posts its work to a dedicated HandlerThread, which reuses
 * an existing file whose MD5 matches or else deletes it and enqueues an OkHttp request. The
 * response is streamed to disk on OkHttp's callback thread and hashed again. Failures are logged
 * and sent through KibanaDataReport before back delivers false. One shared instance comes from
 * DownloadHolder, so every caller shares the client and the MD5 thread.
 */
package com.torvinor.support.base

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.text.TextUtils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import com.landaRen.support.utils.LogUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeUnit

class DownloadHelper private constructor() {
    /**
     * Used by back so that callbacks run on the main thread, whichever thread finished the work.
     */
    private val mMainHandler = Handler(Looper.getMainLooper())
    /**
     * Defaults are 40 s connect, 60 s read and write, and a pool of up to 5 idle connections kept
     * 20 s; resetKeepAliveConnectTime replaces it with a copy.
     */
    var mOkHttpClient: OkHttpClient =
        OkHttpClient().newBuilder().connectTimeout(40L, TimeUnit.SECONDS)
            .readTimeout(60L, TimeUnit.SECONDS)
            .connectionPool(ConnectionPool(5, 20, TimeUnit.SECONDS))
            .writeTimeout(60L, TimeUnit.SECONDS).build()
        get() {
            if (m__m?.isRedirect(0) == true) {
                return m__m?.invocationDispatch(0, this, EmptyArgs.EMPTY) as OkHttpClient
            }
            return field
        }
        set(value) {
            if (m__m?.isRedirect(1) == true) {
                m__m?.invocationDispatch(1, this, arrayOf<Any?>(value))
                return
            }
            field = value
        }

    private val md5Handler: Handler

    /**
     * Started here and not stopped by this class, so it lives as long as the instance. Existence
     * checks, hashing, deletes and enqueueing all run on it, in the order they were posted.
     */
    init {
        val md5Thread = HandlerThread("sdk_download_md5")
        md5Thread.start()
        md5Handler = Handler(md5Thread.looper)
    }

    fun start(
        url: String,
        path: String,
        md5: String?,
        callback: (success: Boolean, md5: String?) -> Unit
    ) {

        if (m__m?.isRedirect(3) == true) {
            m__m?.invocationDispatch(3, this, arrayOf<Any?>(url, path, md5, callback))
            return
        }
        // Lowercased before it is compared with getMd5's result, while the callback still gets the
        // caller's original md5. A null or empty hash means any content is accepted.
        val tempMd5 = md5?.lowercase()
        val md5File = File(path)
        md5Handler.post {
            if (md5File.exists()) {
                // An existing file is reused only when an expected hash is given and matches. With
                // md5 null and the file present, the file is deleted and downloaded again.
                if (TextUtils.isEmpty(tempMd5) || (md5File.getMd5() != tempMd5)) {
                    md5File.delete()
                } else {
                    back(true, md5, callback)
                    return@post
                }
            } else {
                // Reached only when the file was absent, so its parent directories are made before
                // writing.
                if (!md5File.parentFile.exists()) {
                    md5File.parentFile.mkdirs()
                }
            }
            val request: Request = Request.Builder().url(url).build()
            // enqueue returns at once, and the callbacks below run on OkHttp's threads, not on
            // md5Handler.
            mOkHttpClient.newCall(request).enqueue(object :
                Callback {
                override fun onFailure(call: Call, e: IOException) {
                    kibanaReport(
                        "download file " + url + " failed , path is " + path + ",md5 is " + tempMd5 + ",the exception is " + e
                    )
                    back(false, md5, callback)
                }

                override fun onResponse(call: Call, response: Response) {
                    // Only exactly 200 counts, so a 206 or 304 is reported as a failure.
                    if (response.code != 200) {
                        kibanaReport(
                            "download file " + url + " failed , path is " + path + ",md5 is " + tempMd5 + ",the code is " + response.code + " and the msg is " + response.message
                        )
                        response.close()
                        back(false, md5, callback)
                        return
                    }

                    // Copies in 2048-byte chunks into a truncated file, which is hashed only after
                    // both streams are closed.
                    val bytes = ByteArray(2048)
                    val inStream: InputStream? = response.body?.byteStream()
                    if (inStream == null) {
                        back(false, md5, callback)
                        return
                    }
                    val file = File(path)
                    var fos: FileOutputStream? = null
                    var length: Int
                    try {
                        fos = FileOutputStream(file)
                        length = inStream.read(bytes)
                        while (length != -1) {
                            fos.write(bytes, 0, length)
                            length = inStream.read(bytes)
                        }
                        fos.flush()
                        fos.close()
                        inStream.close()
                        val onlineMd5: String = file.getMd5()
                        // Same rule as the pre-check: an empty expected hash accepts any content.
                        if (TextUtils.isEmpty(tempMd5) || onlineMd5 == tempMd5) {
                            back(true, md5, callback)
                        } else {
                            kibanaReport(
                                "md5 is not right,url is " + url + ",md5 is " + tempMd5 + ",the download md5 is " + onlineMd5 + ",the path is " + path
                            )
                            back(false, md5, callback)
                        }
                    } catch (e: IOException) {
                        // Close errors are swallowed so that the failure is still reported and
                        // delivered.
                        runCatching { fos?.close() }
                        response.close()
                        kibanaReport("save file io exception " + e.toString())
                        back(false, md5, callback)
                    }
                }
            })
        }
    }

    /**
     * Changes only the idle keep-alive, in seconds; requests enqueued afterwards use the new
     * client.
     */
    fun resetKeepAliveConnectTime(timeout: Int) {

        if (m__m?.isRedirect(2) == true) {
            m__m?.invocationDispatch(2, this, arrayOf<Any?>(timeout))
            return
        }
        val newClient =
            mOkHttpClient.newBuilder().connectionPool(ConnectionPool(5, timeout.toLong(), TimeUnit.SECONDS)).build()
        mOkHttpClient = newClient
    }


    fun clean(path: String) {

        if (m__m?.isRedirect(4) == true) {
            m__m?.invocationDispatch(4, this, arrayOf<Any?>(path))
            return
        }
        // Runs on the MD5 thread, so it comes after any start checks already posted there.
        md5Handler.post {
            try {
                val file = File(path);
                if (file.exists()) {
                    //删除文件时做好异常处理，不能影响正常的业务流程
                    file.delete();
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    private fun kibanaReport(msg: String) {

        if (m__m?.isRedirect(6) == true) {
            m__m?.invocationDispatch(6, this, arrayOf<Any?>(msg))
            return
        }
        LogUtils.d("kibanaReport :" + msg)
        // Each message is sent as a single-entry map keyed DownloadHelper.
        KibanaDataReport.getInstance().report(mapOf("DownloadHelper" to msg))
    }

    private fun back(
        isSuccess: Boolean,
        md5: String?,
        callback: (success: Boolean, md5: String?) -> Unit
    ) {

        if (m__m?.isRedirect(5) == true) {
            m__m?.invocationDispatch(5, this, arrayOf<Any?>(isSuccess, md5, callback))
            return
        }
        // Every result, including early failures and cache hits, reaches the caller only through
        // this post.
        mMainHandler.post {
            callback(isSuccess, md5)
        }
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null

        /**
         * Taken from DownloadHolder when the companion initializes, so both always refer to the
         * same object.
         */
        val instance: DownloadHelper = DownloadHelper.DownloadHolder.getHolder()
            get() {
                if (m__m?.isRedirect(0) == true) {
                    return m__m?.invocationDispatch(0, this, EmptyArgs.EMPTY) as DownloadHelper
                }
                return field
            }
    }

    object DownloadHolder {
        @JvmField
        var m__m: RuntimeDirector? = null

        /**
         * Created once, when DownloadHolder is first initialized.
         */
        private val holder = DownloadHelper()

        fun getHolder(): DownloadHelper {
            if (m__m?.isRedirect(0) == true) {
                return m__m?.invocationDispatch(0, this, EmptyArgs.EMPTY) as DownloadHelper
            }
            return holder
        }
    }
}
