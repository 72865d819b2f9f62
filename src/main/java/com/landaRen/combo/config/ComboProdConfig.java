/*
 * Pulls the game's client configuration from the config server and reports the outcome to
 * registered listeners on the main thread. pullClientConfig resolves the optional "clientConfig"
 * URL, adds game_biz, and passes the decoded data object, or null, to finish. finish stores the
 * map, sets state to 1 or -1 and calls each listener. A listener that registers later is answered
 * at once from that state.
 */
package com.landaren.combo.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torvinor.framework.utils.ComboLog;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The client configuration that the config server gives this game: switches such as
 * "enable_attribution". Modules register for it; each is told once the pull ends, with the
 * values on success (whenReady) or what is known on failure (whenFail).
 */
public class ComboProdConfig {

    /** The config server's answer, under the URL named "clientConfig". */
    public static final String URL_ID = "clientConfig";

    public interface IConfigReadyCallback {
        void whenReady(Map<String, Object> config);

        void whenFail(Map<String, Object> config);
    }

    /**
     * Copy-on-write, so finish can iterate while a listener registers or unregisters from inside
     * its own callback.
     */
    private final List<IConfigReadyCallback> callbacks = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient client = new OkHttpClient();
    private volatile Map<String, Object> config = Collections.emptyMap();
    /** 0 until a pull ends, then 1 when it gave a config and -1 when it failed. */
    private volatile int state = 0;

    public Map<String, Object> getConfig() {
        return config;
    }

    /** A callback registered after the pull ended is told its result at once. */
    public void registerConfigReadyCallback(IConfigReadyCallback callback) {
        callbacks.add(callback);
        // While state is 0 the callback is only stored, and finish will call it later. If it
        // registers after a failed pull, whenFail gets the current map at once: empty unless an
        // earlier pull succeeded.
        if (state > 0) {
            callback.whenReady(config);
        } else if (state < 0) {
            callback.whenFail(config);
        }
    }

    public void unregisterConfigReadyCallback(IConfigReadyCallback callback) {
        callbacks.remove(callback);
    }

    public void pullClientConfig(Context context, String gameBiz) {
        String url = ConfigCenter.INSTANCE.currentConfig().optUrl(URL_ID);
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        // A missing or unparsable URL counts as a failed pull, so waiting listeners still get
        // whenFail.
        if (httpUrl == null) {
            ComboLog.w("no client config url");
            finish(null);
            return;
        }
        Request request = new Request.Builder()
                .url(httpUrl.newBuilder().addQueryParameter("game_biz", gameBiz).build())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ComboLog.w("pull client config failed", e);
                finish(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Map<String, Object> values = null;
                try {
                    JSONObject body = new JSONObject(response.body().string());
                    // Values come only from retcode 0 with an object under "data". Anything else,
                    // or a parse error, leaves null, which finish treats as a failure.
                    if (body.optInt("retcode", -1) == 0 && body.optJSONObject("data") != null) {
                        // Gson reads JSON numbers into this Object map as Double, so 1 becomes
                        // 1.0.
                        values = new Gson().fromJson(body.getJSONObject("data").toString(),
                                new TypeToken<HashMap<String, Object>>() { }.getType());
                    }
                } catch (Exception e) {
                    ComboLog.w("client config unreadable", e);
                } finally {
                    response.close();
                }
                finish(values);
            }
        });
    }

    private void finish(Map<String, Object> values) {
        // Posting to the main looper puts the state change and every listener call on one thread,
        // whichever OkHttp thread ended the pull.
        mainHandler.post(() -> {
            if (values != null) {
                config = values;
                state = 1;
                for (IConfigReadyCallback callback : callbacks) {
                    callback.whenReady(config);
                }
            } else {
                // config is left as it was, so a failure after an earlier success still passes the
                // old values to whenFail.
                state = -1;
                for (IConfigReadyCallback callback : callbacks) {
                    callback.whenFail(config);
                }
            }
        });
    }
}
