/*
 * Scans the tombstone directory once per run and submits one upload task for each remaining file
 * to the shared TaskExecutor. Before submitting, it trims the set to at most MAX_FILE_COUNT files
 * by deleting from the front of the list, then deletes any regular file larger than MAX_FILE_SIZE.
 * Files that TombstoneManager marks as ANR go to AnrUploadTask and all others to CrashUploadTask,
 * in every case with no emergency path and no crash callback. schedule2 queues a run after a
 * delay.
 */
package crash.upload

import app.crash.CrashPlugin
import app.crash2.CrashTrackManager
import aerial.log.LoggerProvider
import core.TaskExecutor
import com.landaren.astrolabe.crash_plugin.CrashType
import java.io.File
import java.util.concurrent.TimeUnit
import xcrash.TombstoneManager

/**
 * Checks the local tombstone files and submits an upload task for each of them
 */
internal class DumpCheckTask(private val plugin: CrashPlugin) : Runnable {

    companion object {
        private const val TAG = "DumpCheckTask"

        /**
         * 不考虑用户空间问题，只限制文件夹里的文件个数及文件大小
         */
        private const val MAX_FILE_SIZE = 10 * 1024 * 1024 //10M
        private const val MAX_FILE_COUNT = 10 //最多 10个文件

        /**
         * Queues a scan on TaskExecutor after delayMillis milliseconds. Each call queues its own
         * independent scan.
         */
        fun schedule2(plugin: CrashPlugin, delayMillis: Long) {
            TaskExecutor.instance.schedule(
                DumpCheckTask(plugin),
                delayMillis,
                TimeUnit.MILLISECONDS
            )
        }
    }

    private fun checkTombstones() {
        val files = TombstoneManager.getAllTombstones()
        if (files.isEmpty()) {
            LoggerProvider.logger.info(
                TAG,
                "local tombstones file is empty, skip task"
            )
            return
        }

        // Count trimming runs first, so an oversized file among the leading excess entries is
        // removed by count, and the size filter then checks only the survivors.
        val validateFiles = removeOversizedFiles(
            filterTombstones(files)
        )

        validateFiles.forEach {
            // The non-ANR branch always passes CrashType.JAVA. In BaseUploadTask the crash type
            // only reaches the callback, and the callback is null here.
            if (TombstoneManager.isAnr(it)) {
                //ANR
                TaskExecutor.instance.submit(
                    AnrUploadTask(
                        plugin,
                        it.absolutePath,
                        null,
                        CrashType.ANR,
                        null
                    )
                )
            } else {
                //CRASH
                TaskExecutor.instance.submit(
                    CrashUploadTask(
                        plugin,
                        it.absolutePath,
                        null,
                        CrashType.JAVA,
                        null
                    )
                )
            }
        }
    }

    /**
     * 保留10个文件; 超出数量
     * @param allTombstones
     * @return 要保留的文件列表
     */
    private fun filterTombstones(allTombstones: Array<File>): List<File> {
        val validateFiles = allTombstones.toMutableList()
        LoggerProvider.logger.debug(
            TAG,
            "Tombstone file size = ${allTombstones.size}"
        )
        // With 10 or fewer files nothing is deleted. With 13 files, filesToDeleteCount becomes 3.
        if (allTombstones.size <= MAX_FILE_COUNT) {
            return validateFiles
        }
        //超出数量，删除文件
        CrashTrackManager.INSTANCE.reportError(
            "err_file_count_out_of_limit"
        )
        // Deletes from the start of the array in the order getAllTombstones returned it. For
        // example, with 13 files the first 3 are deleted and the last 10 are kept.
        var filesToDeleteCount = allTombstones.size - MAX_FILE_COUNT
        val iterator = validateFiles.listIterator()
        try {
            while (filesToDeleteCount > 0 && iterator.hasNext()) {
                TombstoneManager.deleteTombstone(iterator.next())
                iterator.remove()
                filesToDeleteCount--
            }
        } catch (ex: Exception) {
            LoggerProvider.logger.error(
                TAG,
                "deleteOlderFileIfNeed failed",
                ex
            )
        }
        return validateFiles
    }

    private fun removeOversizedFiles(files: List<File>): List<File> {
        val validateFiles = files.toMutableList()
        val iterator = validateFiles.listIterator()
        while (iterator.hasNext()) {
            val file = iterator.next()
            try {
                val length = file.length()
                // Directories and files of at most 10485760 bytes (10 * 1024 * 1024) are kept.
                // Only a regular file longer than that is deleted and dropped from the list.
                if (!(file.isFile and (length > MAX_FILE_SIZE))) {
                    continue
                }
                LoggerProvider.logger.warn(
                    TAG,
                    "find over size file，delete it : size: "
                            + length + ", path: " + file.absolutePath
                )
                TombstoneManager.deleteTombstone(file)
                CrashTrackManager.INSTANCE.reportError(
                    "err_file_size_out_of_limit"
                )
                iterator.remove()
            } catch (ex: Exception) {
                LoggerProvider.logger.error(
                    TAG,
                    "deleteOverLimitSizeFile failed",
                    ex
                )
            }
        }
        return validateFiles
    }

    override fun run() {
        LoggerProvider.logger.info(
            TAG,
            "DumpCheckTask start,  running on thread: [${Thread.currentThread().name}]"
        )
        checkTombstones()
    }
}
