/*
 * Callbacks a download reports through: per-file result, percent progress, completion, errors.
 */
package app.download2

interface DownloadListener2 {

    fun onResult(name: String, path: String, result: Boolean)

    fun onProgress(percent: Int)

    fun onComplete()

    fun onError(name: String, msg: String)

}
