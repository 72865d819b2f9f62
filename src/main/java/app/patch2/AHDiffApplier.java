/*
 * Applies a binary patch supplied as streams. The patch stream is saved to a temp file,
 * HPatch.patch rebuilds the new content from the old file and that patch into a second temp file,
 * and that result is then copied into the caller's output stream. Any exception, including a
 * nonzero patch code, is logged and rethrown as an IOException carrying the stack trace text.
 */
package app.patch2;

import android.util.Log;

import app.plugin.support.DeviceUtils2;
import app.plugin.support.PluginLogTag;
import app.plugin.support.TempFile;

import com.google.uka.kgp.uka;
import com.google.uka.uka.kgp;
import com.sytarix.gamesdk.patch.HPatch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@Deprecated
public final class AHDiffApplier implements kgp {
    public static final String TAG = PluginLogTag.buildTag("AHDiffApplier");

    /**
     * @param oldFile      旧的文件
     * @param patchStream  diff新版本的patch内容 inputStream
     * @param outputStream 应用后的新文件的 output stream
     * @throws IOException if applying the patch fails
     */
    @Override
    public void uka(File oldFile, InputStream patchStream, OutputStream outputStream) throws IOException {

        TempFile newFriendsFile = null;
        TempFile patchFile = null;

        FileOutputStream oss = null;
        FileInputStream nis = null;


        try {
            newFriendsFile = new TempFile("AHDiffApplier", "newFriendsFile.temp");
            // Clears any file left at this temp path, so only this run's patch output is read
            // back.
            newFriendsFile.tempFile.delete();
            //save patch stream 2 a file
            patchFile = new TempFile("AHDiffApplier", "patch.temp");
            oss = new FileOutputStream(patchFile.tempFile);
            uka.uka(patchStream, oss);

            String oldIn = oldFile.getAbsolutePath();
            Log.d(TAG, "start patch");
            // Passes 1024 * 512 = 524288 as the last argument; only a return code of 0 counts as
            // success.
            int code = HPatch.patch(oldIn, patchFile.tempFile.getAbsolutePath(), newFriendsFile.tempFile.getAbsolutePath(), 1024 * 512);
            Log.d(TAG, "end patch:" + code);
            if (code != 0) {
                throw new IOException("apply new file fail,code=" + code);
            }

            //read a file 2 stream

            nis = new FileInputStream(newFriendsFile.tempFile);

            uka.uka(nis, outputStream);
            Log.d(TAG, "save 2file success");
        } catch (Exception ex) {
            Log.e(TAG, DeviceUtils2.getStackTrace(ex));
            throw new IOException("applyDelta has exception:" + DeviceUtils2.getStackTrace(ex));
        } finally {
            // Runs on success and failure alike, closing both streams opened here and both temp
            // files; the caller's streams are not closed in this method.
            DeviceUtils2.closeQuietly(oss);
            DeviceUtils2.closeQuietly(nis);
            DeviceUtils2.closeQuietly(newFriendsFile);
            DeviceUtils2.closeQuietly(patchFile);
            Log.d(TAG, "close all io");
        }
    }
}
