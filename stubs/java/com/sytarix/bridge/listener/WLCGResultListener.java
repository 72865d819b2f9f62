// Stand-in for the streaming plugin's one-shot result callback (the plugin is a host that is not
// rebuilt): a request answers once, with data or with an error.
package com.sytarix.bridge.listener;

public interface WLCGResultListener {

    void succes(String data);

    void error(int code, String message);
}
