// Stand-in for the plugin engine's file downloader (the vendor's plugin loader is not rebuilt):
// downloads a URL into dir/name on a background thread with HttpURLConnection.
package net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileDownloader {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public interface DownloadListener2 {

        void onDownloadFinished(File file);

        void onDownloadError(Exception e);
    }

    public void download(final String url, final String dir, final String name, final DownloadListener2 listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    File file = new File(dir, name);
                    file.getParentFile().mkdirs();
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    if (conn.getResponseCode() / 100 != 2) {
                        throw new java.io.IOException("HTTP " + conn.getResponseCode() + " for " + url);
                    }
                    try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                    }
                    if (listener != null) listener.onDownloadFinished(file);
                } catch (Exception e) {
                    if (listener != null) listener.onDownloadError(e);
                } finally {
                    if (conn != null) conn.disconnect();
                }
            }
        });
    }
}
