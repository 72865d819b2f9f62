// Stand-in for the plugin engine's HTTP loader contract (the vendor's plugin loader is not
// rebuilt): loads a URL and answers through the listener. HttpClient uses one; a host may set its own.
package net;

import java.util.Map;

public interface HttpCallback {

    void load(String url, Map<String, String> headers, ResponseListener listener);

    interface ResponseListener {

        void onError(Exception e);

        void onResponse(HttpResponse response);
    }
}
