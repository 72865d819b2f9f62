// Stand-in for the vendor's file transfer library (not rebuilt): downloads a URL into the set
// folder on a background thread with HttpURLConnection and reports to the registered listeners.
package com.obrevo.file_transfer.download;

import com.obrevo.file_transfer.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FileDownload {

    private static final FileDownload INSTANCE = new FileDownload();

    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    private volatile String folder;

    private FileDownload() {
    }

    public static FileDownload getInstance() {
        return INSTANCE;
    }

    public FileDownload setFolder(String folder) {
        this.folder = folder;
        return this;
    }

    public Task request(String tag, String url) {
        return new Task(tag, url);
    }

    public final class Task {

        private final Progress progress = new Progress();

        private final List<DownloadListener> listeners = new ArrayList<>();

        Task(String tag, String url) {
            progress.tag = tag;
            progress.url = url;
        }

        public Task register(DownloadListener listener) {
            listeners.add(listener);
            return this;
        }

        public Task save() {
            String name = progress.url.substring(progress.url.lastIndexOf('/') + 1);
            int query = name.indexOf('?');
            if (query >= 0) name = name.substring(0, query);
            if (name.isEmpty()) name = String.valueOf(progress.tag);
            progress.filePath = new File(folder != null ? folder : System.getProperty("java.io.tmpdir"), name).getAbsolutePath();
            return this;
        }

        public void start() {
            if (progress.filePath == null) save();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    download();
                }
            });
        }

        private void download() {
            for (DownloadListener l : listeners) l.onStart(progress);
            HttpURLConnection conn = null;
            File file = new File(progress.filePath);
            try {
                file.getParentFile().mkdirs();
                conn = (HttpURLConnection) new URL(progress.url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                int code = conn.getResponseCode();
                if (code / 100 != 2) {
                    throw new java.io.IOException("HTTP " + code + " for " + progress.url);
                }
                progress.totalSize = conn.getContentLengthLong();
                try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        progress.currentSize += n;
                        if (progress.totalSize > 0) {
                            progress.fraction = progress.currentSize * 1f / progress.totalSize;
                            for (DownloadListener l : listeners) l.onProgress(progress);
                        }
                    }
                }
                progress.fraction = 1f;
                for (DownloadListener l : listeners) l.onFinish(file, progress);
            } catch (Throwable e) {
                progress.exception = e;
                for (DownloadListener l : listeners) l.onError(progress);
            } finally {
                if (conn != null) conn.disconnect();
            }
        }
    }
}
