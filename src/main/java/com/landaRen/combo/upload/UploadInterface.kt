/*
 * Defines the uploader contract: a setup call with credentials, endpoint, bucket and expiration,
 * then file or buffer uploads that each return a string, which buildReturnJson can build in one
 * shared JSON shape.
 */
package com.landaren.combo.upload

import org.json.JSONObject

interface UploadInterface {
    fun initUpload(
        keyId: String,
        secret: String,
        token: String,
        endPoint: String,
        bucket: String,
        expiration: Int
    )

    fun uploadFile(taskId: Int, filePath: String, fileId: String): String

    fun uploadBuffer(
        taskId: Int,
        buffer: ByteWrapper,
        fileId: String
    ): String

    fun buildReturnJson(
        taskId: Int,
        isSuccess: Boolean,
        fileId: String,
        errorMsg: String
    ): String {
        val ret = JSONObject()
        ret.put("task_id", taskId)
        ret.put("success", isSuccess)
        ret.put("file_id", fileId)
        // An empty errorMsg is stored as an empty string value, not left out.
        ret.put("error_msg", errorMsg)
        return ret.toString()
    }
}
