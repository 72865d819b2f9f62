/*
 * Static entry point that passes upload setup and upload calls to one uploader chosen from the
 * current config. Each method first checks m__m: if it is set and isRedirect is true for that
 * method's index, the arguments go to invocationDispatch and its result is returned. Otherwise the
 * call reaches the lazily built uploader. If that uploader is null, each call does nothing and
 * returns null.
 */
package com.landaren.combo.upload

import androidx.annotation.Keep
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.upload.cn.OSSUploader
import com.landaren.combo.upload.os.AWSUploader
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

@Keep
object UploaderInvoke {
    /**
     * The indices used with it are 0 for initUploader, 1 for uploadFile, 2 for uploadBuffer and 3
     * for the realInvoker getter.
     */
    @JvmField
    var m__m: RuntimeDirector? = null

    // Overseas builds use the AWS uploader, others OSS; null when that uploader is not packaged.
    private val realInvokerDelegate by lazy<UploadInterface?> {
        // This runs once, on first access, so a later config change does not switch the uploader.
        if (ConfigCenter.currentConfig().isOversea()) {
            try {
                AWSUploader()
            } catch (e: NoClassDefFoundError) {
                null
            }
        } else {
            try {
                OSSUploader()
            } catch (e: NoClassDefFoundError) {
                null
            }
        }
    }

    private val realInvoker: UploadInterface?
        get() {
            m__m?.let {
                if (it.isRedirect(3)) {
                    // Unlike the static methods, this dispatch passes the object itself as
                    // receiver.
                    return it.invocationDispatch(3, this, EmptyArgs) as UploadInterface?
                }
            }
            return realInvokerDelegate
        }


    @JvmStatic
    fun initUploader(
        keyId: String,
        secret: String,
        token: String,
        endPoint: String,
        bucket: String,
        expiration: Int
    ) {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect(0)) {
                runtimeDirector.invocationDispatch(0, null, arrayOf(keyId,secret,token, endPoint,bucket,expiration))
                return
            }

        }
        // When no uploader exists, setup is skipped and the caller gets no sign of it.
        realInvoker?.initUpload(keyId, secret, token, endPoint, bucket, expiration)
    }

    @JvmStatic
    fun uploadFile(taskId: Int, filePath: String, fileId: String): String? {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect(1)) {
                return runtimeDirector.invocationDispatch(1, null, arrayOf(taskId,filePath,fileId)) as String?

            }
        }
        return realInvoker?.uploadFile(taskId, filePath, fileId)
    }

    @JvmStatic
    fun uploadBuffer(
        taskId: Int,
        buffer: ByteWrapper,
        fileId: String
    ): String? {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect(2)) {
                return runtimeDirector.invocationDispatch(2, null, arrayOf(taskId, buffer,fileId)) as String?
            }
        }
        return realInvoker?.uploadBuffer(taskId, buffer, fileId)
    }
}
