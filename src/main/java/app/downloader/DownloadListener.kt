package app.downloader

/**
 * Callbacks of one file download. They may arrive on a worker thread.
 */
interface DownloadListener {

    fun onStartDownload()

    /**
     * @param progress 0..100 of the whole file, including a part downloaded before a resume
     */
    fun onProgress(progress: Int)

    fun onFinishDownload(url: String, path: String)

    /**
     * @param isIo true when reading or writing failed, false when the server refused the request
     */
    fun onFailDownload(url: String, errorInfo: String, isIo: Boolean)
}
