/*
 * Logs a download's lifecycle through the download library's listener callbacks. Start, pause and
 * finish go to verbose logs, and errors go to the error log with the exception's stack trace.
 * Progress is logged only while the fraction falls inside fixed ranges. onFinish casts the result
 * to File and hands it to handleFinish, which subclasses can override.
 */
package download;

import android.graphics.PointF;
import android.util.Log;

import com.obrevo.file_transfer.Progress;
import com.obrevo.file_transfer.download.DownloadListener;

import app.plugin.support.DeviceUtils2;
import app.plugin.support.Logger;
import app.plugin.support.PluginLogTag;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件下载监听
 */
public class FileDownloadListener extends DownloadListener {

    public static final String TAG = PluginLogTag.buildTag("FileDownload");

    // progress ranges in which progress is logged
    public List<PointF> points = new ArrayList<>();

    {
        // Each point is an inclusive fraction range, with x as the low end and y as the high end;
        // these three ranges don't overlap, so one update logs at most once.
        points.add(new PointF(0.1f, 0.2f));
        points.add(new PointF(0.4f, 0.5f));
        points.add(new PointF(0.7f, 0.8f));
    }

    public FileDownloadListener(Object tag) {
        super(tag);
    }

    @Override
    public void onStart(Progress progress) {
        Logger.verbose(TAG, "download start");
    }

    @Override
    public void onProgress(Progress progress) {
        float fraction = progress.fraction;
        for (PointF temp : points) {
            // Both bounds are inclusive: a fraction of 0.45 matches the second range and logs,
            // while 0.3 matches none and stays silent.
            if (fraction >= temp.x && fraction <= temp.y) {
                Logger.verbose(TAG, "download progress:" + progress.toString());
            }
        }
    }

    @Override
    public void onError(Progress progress) {
        Log.e(TAG, "download error:" + progress.toString());
        Log.e(TAG, DeviceUtils2.getStackTrace(progress.exception));
    }

    @Override
    public void onFinish(Object file, Progress progress) {
        handleFinish((File) file, progress);
    }

    @Override
    public void onPause(Progress progress) {
        Logger.verbose(TAG, "download onPause:" + progress.toString());

    }

    @Override
    public void onRemove(Progress progress) {
    }

    public void handleFinish(File file, Progress progress) {
        Logger.verbose(TAG, "download finish:" + progress.toString());
    }
}
