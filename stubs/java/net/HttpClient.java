// Stand-in for the plugin engine's HTTP client (the vendor's plugin loader is not rebuilt):
// requests go through the set HttpCallback (HttpURLConnection GET unless a host sets its own),
// on a background thread; downloads through FileDownloader, which loads through the same callback.
package net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HttpClient {

    private static final HttpClient INSTANCE = new HttpClient();

    private static final FileDownloader DOWNLOADER = new FileDownloader();

    private static volatile HttpCallback callback = new UrlConnectionCallback();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    private HttpClient() {
    }

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public static FileDownloader getDownloader() {
        return DOWNLOADER;
    }

    static HttpCallback callback() {
        return callback;
    }

    public static void setCallback(HttpCallback cb) {
        callback = cb != null ? cb : new UrlConnectionCallback();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /** GET url with params as query parameters. */
    public void request(final String url, final Map<String, String> params, final HttpCallback.ResponseListener listener) {
        final HttpCallback cb = callback;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String full = url;
                if (params != null && !params.isEmpty() && full.startsWith("http")) {
                    Uri.Builder builder = Uri.parse(url).buildUpon();
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        builder.appendQueryParameter(e.getKey(), e.getValue());
                    }
                    full = builder.build().toString();
                }
                cb.load(full, null, listener);
            }
        });
    }

    public void download(String url, String dir, String name, FileDownloader.DownloadListener2 listener) {
        DOWNLOADER.download(url, dir, name, listener);
    }

    static final class UrlConnectionCallback implements HttpCallback {

        @Override
        public void load(String url, Map<String, String> headers, ResponseListener listener) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                if (headers != null) {
                    for (Map.Entry<String, String> e : headers.entrySet()) {
                        conn.setRequestProperty(e.getKey(), e.getValue());
                    }
                }
                if (conn.getResponseCode() / 100 != 2) {
                    throw new java.io.IOException("HTTP " + conn.getResponseCode() + " for " + url);
                }
                listener.onResponse(new HttpResponse(conn.getInputStream(), conn.getContentLength()));
            } catch (Exception e) {
                listener.onError(e);
            }
        }
    }
}
