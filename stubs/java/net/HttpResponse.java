// Stand-in for the plugin engine's HTTP response (the vendor's plugin loader is not rebuilt): the
// body stream and its length.
package net;

import java.io.InputStream;

public class HttpResponse {

    public final InputStream stream;

    public final int length;

    public HttpResponse(InputStream stream, int length) {
        this.stream = stream;
        this.length = length;
    }
}
