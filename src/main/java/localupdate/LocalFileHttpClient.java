/*
 * Serves upgrade "downloads" from local storage instead of the network. A load for the sentinel
 * url gets back that url's own UTF-8 bytes as the body, a stream url is refused through onError,
 * and any other url is opened as a file path. For each of these three cases the listener receives
 * one callback.
 */
package localupdate;

import android.text.TextUtils;
import android.util.Log;

import app.plugin.support.DeviceUtils2;
import app.plugin.support.Logger;
import app.plugin.support.PluginLogTag;
import net.HttpCallback;
import net.HttpResponse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.charset.Charset;
import java.util.Map;

public final class LocalFileHttpClient implements HttpCallback {

    public static final String TAG = PluginLogTag.buildTag("LocalHttpClient");

    @Override
    public void load(String url, Map<String, String> headers, ResponseListener listener) {

        Logger.info(TAG, "load url:" + url);

        // This sentinel is the url that LocalUpdateConfigProvider.buildRequest puts in its
        // request, and parseResponse there ignores the body, so any bytes will do.
        if (TextUtils.equals(url, "mihoyo_update_by_localfile")) {
            byte[] bytes = new byte[0];
            // The char count equals the byte count for this ASCII sentinel. On an encoding failure
            // the length drops to 0 so it matches the empty body.
            int length = url.length();
            try {
                bytes = url.getBytes(Charset.forName("UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
                length = 0;
            }
            listener.onResponse(new HttpResponse(new ByteArrayInputStream(bytes), length));
            return;
        }
        if (DeviceUtils2.isStreamUrl(url)) {
            String message = "localfile update not support remote url!";
            Log.e(TAG, message);
            listener.onError(new IllegalStateException(message));
            return;
        }

        // Every url that is not the sentinel and not a stream is taken as a filesystem path, such
        // as the plugin path set as downloadUrl.
        File inputFile = new File(url);

        try {
            // The opened stream is handed on inside the response and is not closed here.
            listener.onResponse(new HttpResponse(
                    new FileInputStream(inputFile), (int) inputFile.length()));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            listener.onError(e);
        }
    }
}
