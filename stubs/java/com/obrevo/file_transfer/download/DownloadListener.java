// Stand-in for the vendor's file transfer library (not rebuilt): callbacks of one download.
package com.obrevo.file_transfer.download;

import com.obrevo.file_transfer.Progress;

public abstract class DownloadListener {

    public final Object listenerTag;

    public DownloadListener(Object tag) {
        this.listenerTag = tag;
    }

    public abstract void onStart(Progress progress);

    public abstract void onProgress(Progress progress);

    public abstract void onError(Progress progress);

    public abstract void onFinish(Object file, Progress progress);

    public abstract void onPause(Progress progress);

    public abstract void onRemove(Progress progress);
}
