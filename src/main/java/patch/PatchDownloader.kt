/*
 * Downloads a file from a URL into a selronex subfolder of a given cache directory, replacing any
 * earlier file with the same name. The body is copied through a 4096-byte buffer, and the byte
 * count is checked against the length the connection reports, when it reports one. The file is
 * returned only after a full read; a malformed URL, an I/O error or a short read gives null. A
 * RuntimeDirector in m__m can take the call over before any local work.
 */
package patch

import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.MalformedURLException
import java.net.URL

object PatchDownloader {

    /**
     *  1. 参数说明
     *     fileUrl, 补丁的url 地址.必填
     *     patchCacheDir, patch的缓存文件夹.,补丁会下载到patchCacheDir/selronex/文件夹,必填
     *     fileName, 补丁的文件名.必填
     */
     fun downloadFile(fileUrl: String, patchCacheDir: File, fileName: String): File? {
        // When m__m is set and isRedirect returns true, the result of invocationDispatch, cast to
        // File?, is returned and nothing below runs.
        if(m__m?.isRedirect("-34d13062", 0) == true) return m__m!!.invocationDispatch("-34d13062", 0, this, fileUrl, patchCacheDir, fileName) as java.io.File?

         val file = File(patchCacheDir, "selronex/")
         // mkdir creates only the last folder and its result is ignored; if patchCacheDir itself
         // is missing, opening the output stream later throws an IOException and the method
         // returns null.
         file.mkdir()
         val patchFile = File(file, fileName)
         // Any file left from an earlier download is removed before writing starts.
         if (patchFile.exists()) {
             patchFile.delete()
         }
         var inputStream: InputStream? = null
         var fileOutputStream: FileOutputStream? = null
         try {
             val connection = URL(fileUrl).openConnection()
             inputStream = connection.getInputStream()
             val contentLength = connection.contentLength
             fileOutputStream = FileOutputStream(patchFile)
             val buffer = ByteArray(4096)
             var downloaded = 0
             // A negative contentLength means the size is unknown, so the loop runs until read
             // returns -1; with a length of 10000 it stops after 10000 bytes or at end of stream,
             // whichever comes first.
             while (contentLength < 0 || downloaded < contentLength) {
                 val read = inputStream.read(buffer)
                 if (read == -1) break
                 fileOutputStream.write(buffer, 0, read)
                 downloaded += read
             }
             // Example: a reported length of 10000 with the stream ending after 8192 bytes yields
             // null, while the bytes already written stay in patchFile.
             if (contentLength >= 0 && downloaded < contentLength) return null
             return patchFile
         } catch (e: MalformedURLException) {
             e.printStackTrace()
             return null
         } catch (e: IOException) {
             // An I/O failure is printed, and execution continues past the finally block to the
             // null return at the end.
             e.printStackTrace()
         } finally {
             // Each stream is closed in its own try, so a failing close of one still lets the
             // other be closed.
             if (inputStream != null) {
                 try {
                     inputStream.close()
                 } catch (e: IOException) {
                     e.printStackTrace()
                 }
             }
             if (fileOutputStream != null) {
                 try {
                     fileOutputStream.close()
                 } catch (e: IOException) {
                     e.printStackTrace()
                 }
             }
         }
         return null
     }
//runtime stub

     @JvmField var m__m: RuntimeDirector? = null
     
    }
