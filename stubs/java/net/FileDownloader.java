// Stand-in for the plugin engine's file downloader (the vendor's plugin loader is not rebuilt):
// loads a URL through the HttpClient's HttpCallback (a host's own, e.g. one that reads local files,
// else HttpURLConnection) into dir/name on a background thread.
package net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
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
                final File file = new File(dir, name);
                file.getParentFile().mkdirs();
                HttpClient.callback().load(url, null, new HttpCallback.ResponseListener() {
                    @Override
                    public void onError(Exception e) {
                        if (listener != null) listener.onDownloadError(e);
                    }

                    @Override
                    public void onResponse(HttpResponse response) {
                        try (InputStream in = response.stream; FileOutputStream out = new FileOutputStream(file)) {
                            byte[] buf = new byte[8192];
                            int n;
                            while ((n = in.read(buf)) > 0) {
                                out.write(buf, 0, n);
                            }
                        } catch (Exception e) {
                            onError(e);
                            return;
                        }
                        if (listener != null) listener.onDownloadFinished(file);
                    }
                });
            }
        });
    }
}
