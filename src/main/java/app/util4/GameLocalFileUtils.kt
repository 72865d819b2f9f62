/*
 * Stores game-provided byte blobs in a private app directory and copies images into the device
 * gallery. All file work runs as tasks on one lazily started background HandlerThread, and
 * callbacks are posted back to the main handler. Every caller-supplied name is checked with
 * isInside against its base directory before use. Images are first written to a staging file, then
 * inserted through MediaStore on Android 10+ or copied into a DCIM folder and media-scanned below
 * that, and the staging file is deleted afterwards. Save, read and gallery outcomes are reported
 * through H5LogReporter.
 */
package app.util4

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.HandlerThread
import android.provider.MediaStore
import android.text.TextUtils
import androidx.annotation.RequiresApi
import app.h5log.H5LogReporter
import app.log.Logger
import com.landaren.zennorio.commonlib.manager.ObrevoStep
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.nio.channels.FileChannel

object GameLocalFileUtils {

    /**
     * Subdirectory of filesDir that holds the files written by saveFile and read by readFile.
     */
    const val fileDirName = "game_local_file_name"
    /**
     * Staging subdirectory for images before they reach the gallery; getImagePath decides which
     * storage root it lives under.
     */
    const val imageDirName = "game_local_image_name"

    const val threadName = "game_local_file_thread"

    /**
     * 保存文本到本地
     */
    @Throws(Exception::class)
    fun saveFile(context: Context, fileName: String, bytes: ByteArray) {
        // The write is queued on the worker thread, so saveFile returns before the bytes reach
        // disk; a later readFile runs after it on the same thread and sees the result.
        runOnWorker {
            val dir = File(context.filesDir.absolutePath + File.separator + fileDirName + File.separator + fileName)
            // Rejects names that resolve outside the directory, such as "../x", and an empty name,
            // which resolves to the directory itself; the save is then dropped without notice.
            if (!isInside(File(context.filesDir.absolutePath + File.separator + fileDirName), dir)) {
                return@runOnWorker
            }
            if (!dir.exists()) {
                if (!dir.parentFile!!.exists()) {
                    dir.parentFile!!.mkdirs()
                }
                dir.createNewFile()
            }

            try {
                // FileOutputStream truncates, so saving under an existing name replaces its whole
                // content.
                val stream = FileOutputStream(dir)
                try {
                    stream.write(bytes)
                } finally {
                    stream.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
                return@runOnWorker
            }

            H5LogReporter.getInstance().reportStep(
                "obrevo", mutableMapOf(
                    "function" to "GameLocalFileUtils.save",
                    "fileName" to fileName,
                    "contentSize" to bytes.size
                ), ObrevoStep.GAME_SEND_MSG_TO_APP
            )

        }
    }

    /**
     * 读取本地文本
     */
    @Throws(Exception::class)
    fun readFile(context: Context, fileName: String, callback: (ByteArray) -> Unit) {
        runOnWorker {
            val dir = File(context.filesDir.absolutePath + File.separator + fileDirName + File.separator + fileName)
            // A rejected name and a missing file both give an empty array, the same as an empty
            // saved file.
            if (!isInside(File(context.filesDir.absolutePath + File.separator + fileDirName), dir) || !dir.exists()) {
                AppUtils.getMainHandler().post {
                    callback("".toByteArray())
                }
                return@runOnWorker
            }

            val content = dir.inputStream().use { it.readBytes() }
            // The callback and the report both run on the main thread, after the whole file has
            // been read into memory.
            AppUtils.getMainHandler().post {
                callback(content)
                H5LogReporter.getInstance().reportStep(
                    "obrevo", mutableMapOf(
                        "function" to "GameLocalFileUtils.get",
                        "fileName" to fileName,
                        "contentSize" to content.size
                    ), step = ObrevoStep.SEND_MSG_TO_GAME
                )
            }
        }
    }

    /**
     * 保存图片
     */
    fun saveImageBytes(
        context: Context,
        fileName: String,
        bytes: ByteArray,
        callback: (Boolean, fileSize: Long) -> Unit
    ) {
        runOnWorker {
            try {
                val file = File(
                    getImagePath(context, fileName)
                )
                // The base is the image directory itself; the trailing separator from
                // getImagePath(context, "") is dropped by canonicalPath.
                if (!isInside(File(getImagePath(context, "")), file)) {
                    AppUtils.getMainHandler().post {
                        callback(false, bytes.size.toLong())
                    }
                    return@runOnWorker
                }
                Logger.debug("save file:" + file.absolutePath)
                if (!file.exists()) {
                    if (!file.parentFile!!.exists()) {
                        file.parentFile!!.mkdirs()
                    }
                    file.createNewFile()
                } else if (file.length() > 0) {
                    val length = file.length()
                    AppUtils.getMainHandler().post {
                        callback(true, length)
                    }
                    return@runOnWorker
                }

                val stream = FileOutputStream(file)
                try {
                    stream.write(bytes)
                } finally {
                    stream.close()
                }

                // The gallery step reads the staging file, so it must finish before the delete on
                // the next line; the staging file is removed whatever the result.
                val result = saveImageFor(context, file, fileName)
                file.delete()
                H5LogReporter.getInstance().dispatch(
                    mutableMapOf(
                        "module" to "SaveImageToGallery",
                        "method" to "insertImage2Media",
                        "params" to ("file:" + file.absolutePath + ", filename:" + fileName),
                        "result" to result
                    )
                )
                Logger.debug("图片插入相册结果：$result")
                // Here the reported size is the length of the given bytes, not of any file.
                AppUtils.getMainHandler().post {
                    callback(result, bytes.size.toLong())
                }
            } catch (e: Exception) {
                AppUtils.getMainHandler().post {
                    callback(false, bytes.size.toLong())
                }
            }
        }
    }

    /**
     * Uses the external files directory when available, else internal storage; for "a.jpg" the
     * result is <root>/game_local_image_name/a.jpg, and an empty name gives the directory with a
     * trailing separator.
     */
    fun getImagePath(context: Context, fileName: String): String {
        var dir: String
        if (context.getExternalFilesDir("") == null) {
            dir = context.filesDir.absolutePath + File.separator + imageDirName
        } else {
            dir = context.getExternalFilesDir("")!!.absolutePath + File.separator + imageDirName
        }

        return dir + File.separator + fileName;
    }

    /**
     * Chooses the gallery route by API level: from Android 10 the staging file goes through
     * MediaStore under the bare name, below that a copy named bitName plus ".jpg" goes into the
     * brand-chosen DCIM folder.
     */
    private fun saveImageFor(context: Context, savedFile: File, bitName: String): Boolean {
        var fileAbsPath: String? = null
        //指定生成的路径
        val brand = Build.BRAND
        // Each path ends in a slash because copyFile joins folder and name by plain concatenation,
        // e.g. "<root>/DCIM/" + "pic.jpg".
        if (brand == "xiaomi") { // 小米手机
            fileAbsPath = Environment.getExternalStorageDirectory().path.toString() + "/DCIM/Camera/"
        } else if (brand.equals("Huawei", ignoreCase = true)) {  // 华为手机
            fileAbsPath = Environment.getExternalStorageDirectory().path.toString() + "/DCIM/Camera/"
        } else {  // 其他手机
            fileAbsPath = Environment.getExternalStorageDirectory().path.toString() + "/DCIM/"
        }
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10 之后使用新的逻辑
            H5LogReporter.getInstance().dispatch(
                mutableMapOf(
                    "module" to "SaveImageToGallery",
                    "method" to "saveUp29Image",
                    "params" to "bitName:" + bitName
                )
            )
            // Recomputing the path from bitName points at the same staging file saveImageBytes
            // wrote.
            insertImageToMediaStore(context, bitName, getImagePath(context, bitName))
        } else {
            Logger.debug("saveBitmap brand" + brand)
            saveImageBelow29(
                context,
                "$bitName.jpg",
                fileAbsPath,
                savedFile
            )
        }
    }

    /**
     * Returns the copy result and scans the copied file only when the copy succeeded; exceptions
     * are logged, reported and turned into false.
     */
    fun saveImageBelow29(
        context: Context,
        bitName: String,
        outFilePath: String,
        originalFile: File
    ): Boolean {
        return try {
            H5LogReporter.getInstance().dispatch(
                mutableMapOf(
                    "module" to "SaveImageToGallery",
                    "method" to "saveDown29Image",
                    "params" to "bitName:" + bitName + ", outPath:" + outFilePath + ". originalFile:" + originalFile.absolutePath
                )
            )
            val result = copyFile(originalFile, outFilePath, bitName)
            H5LogReporter.getInstance().dispatch(
                mutableMapOf(
                    "module" to "SaveImageToGallery",
                    "method" to "saveDown29Image-copyFile",
                    "result" to result
                )
            )
            if (result) {
                // Names the same file copyFile produced, since outFilePath ends in a separator.
                scanMediaFile(context, File(outFilePath, bitName))
            }
            result
        } catch (e: Exception) {
            Logger.error("Exception:" + e.message)
            e.printStackTrace()
            H5LogReporter.getInstance().dispatch(
                mutableMapOf(
                    "module" to "SaveImageToGallery",
                    "method" to "saveDown29Image",
                    "exception" to e
                )
            )
            false
        }
    }

    /**
     * Copies the source to targetPath + fileName through file channels. Returns false for a null
     * source, an empty path, or an open or transfer error, and true otherwise, even if closing
     * fails.
     */
    private fun copyFile(resourceFile: File?, targetPath: String?, fileName: String?): Boolean {
        if (resourceFile == null || TextUtils.isEmpty(targetPath)) {
            return false
        }
        val sourceFile = resourceFile
        val targetFile = File(targetPath)
        if (targetFile.exists() && !targetFile.isDirectory) {
            targetFile.delete()
        } else {
            // When targetPath is not an existing plain file, mkdirs creates the folder chain and
            // does nothing if it already exists.
            try {
                targetFile.mkdirs()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val moveFilePath = "$targetPath$fileName"
        val moveFile = File(moveFilePath)
        // A previous file with the same name is removed so the copy replaces it.
        if (moveFile.exists()) {
            moveFile.delete()
        } else {
            try {
                moveFile.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        var inChannel: FileChannel? = null
        var outChannel: FileChannel? = null
        try {
            inChannel = FileInputStream(sourceFile).channel
            outChannel = FileOutputStream(moveFile).channel
            // Copies from offset 0 for the source's full size in a single call.
            inChannel!!.transferTo(0, inChannel.size(), outChannel)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            // Closes whichever channels were opened before the failure; either may still be null.
            closeChannels(inChannel, outChannel)
            return false
        } catch (e: IOException) {
            e.printStackTrace()
            closeChannels(inChannel, outChannel)
            return false
        }
        try {
            inChannel!!.close()
            outChannel!!.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return true
    }

    /**
     * Each non-null channel is closed on its own, so one failing close does not skip the rest.
     */
    private fun closeChannels(vararg channels: FileChannel?) {
        for (channel in channels) {
            try {
                channel?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Asks the media scanner for this one path and also sends the scan broadcast; completion is
     * ignored and errors are only printed.
     */
    private fun scanMediaFile(context: Context, file: File) {
        try {
            MediaScannerConnection.scanFile(
                context.applicationContext,
                arrayOf(file.absolutePath),
                null
            ) { path, uri ->
            }
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            val uri = Uri.fromFile(file)
            intent.data = uri
            context.sendBroadcast(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Inserts a JPEG entry under DCIM named filePath and writes the bytes of originalPath into it.
     * Returns true whenever no exception is thrown, including when the insert or the stream open
     * yields null and nothing is written.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    fun insertImageToMediaStore(context: Context, filePath: String, originalPath: String): Boolean {
        var outputStream: OutputStream? = null
        return try {
            val values = ContentValues()
            values.put(MediaStore.Images.Media.DISPLAY_NAME, filePath)
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM.toString() + "/")
            // 使用新的API，把图片保存到媒体库中

            values.put(MediaStore.Images.Media.MIME_TYPE, "image/JPEG")
            val uri = context.contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values
            )
            if (uri != null) {
                outputStream = context.contentResolver.openOutputStream(uri)
                if (outputStream != null) {
                    outputStream.write(File(originalPath).readBytes())
                    outputStream.flush()
                    outputStream.close()
                }

            }
            true
        } catch (e: Exception) {
            Logger.debug("saveUp29Image error:" + e.message)
            e.printStackTrace()
            false
        } finally {
            // Closes the stream again in case an exception skipped the close above.
            try {
                outputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symlinks first, and the added separator keeps a sibling
     * such as "game_local_file_name2" from passing as inside "game_local_file_name".
     */
    private fun isInside(base: File, file: File): Boolean {
        val basePath = base.canonicalPath + File.separator
        return file.canonicalPath.startsWith(basePath)
    }

    /**
     * Stays null until the first runOnWorker call creates the worker thread.
     */
    var handler: Handler? = null

    /**
     * Starts the worker thread on first use, then posts the task; tasks run one at a time in
     * posting order.
     */
    fun runOnWorker(callback: () -> Unit) {
        if (handler == null) {
            val thread = HandlerThread(threadName)
            thread.start()
            handler = Handler(thread.looper)
        }

        handler?.post {
            callback()
        }
    }
}
