/*
 * Logs each HTTP exchange at debug level. The request body is copied into a separate buffer and
 * read as text, the call is timed, and the full response body is loaded and read from a clone of
 * its buffer, so the caller can still read every byte. Each body's charset comes from its content
 * type, with UTF-8 as fallback. The log holds method, headers, URL, request body, elapsed
 * milliseconds, status code and response text.
 */
package com.sytarix.http;

import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public final class LogInterceptor implements Interceptor {

    public String tag = HttpUtils.logTag("Log");
    public final Charset charset = Charset.forName("UTF-8");

    public LogInterceptor() {
    }

    /**
     * The given name goes through HttpUtils.logTag just like the default tag.
     */
    public LogInterceptor(String tag) {
        this.tag = HttpUtils.logTag(tag);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response;

        String params = null;
        Request request = chain.request();

        RequestBody body = request.body();
        if (body != null) {
            Buffer buffer = new Buffer();
            // Copies the body into a separate Buffer for logging; the original RequestBody is
            // still what proceed sends.
            body.writeTo(buffer);
            Charset charset = this.charset;
            MediaType contentType = body.contentType();
            if (contentType != null) {
                // charset returns the fallback when the type names none; e.g. plain
                // "application/json" gives UTF-8.
                charset = contentType.charset(this.charset);
            }
            params = buffer.readString(charset);
        }

        try {
            long startNs = System.nanoTime();
            response = chain.proceed(request);
            // Times only proceed, i.e. the network exchange and later interceptors, not the
            // request-body copy above.
            long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
            ResponseBody responseBody = response.body();
            BufferedSource source = responseBody.source();
            source.request(Long.MAX_VALUE); // Buffer the entire body.
            Buffer buffer = source.buffer();

            Charset charset = this.charset;
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                try {
                    charset = contentType.charset(this.charset);
                } catch (UnsupportedCharsetException e) {
                    e.printStackTrace();
                }
            }
            // Reading from a clone leaves the source's own buffer intact, so the body returned to
            // the caller is unchanged.
            String bodyString = buffer.clone().readString(charset);

            Log.d(tag, "-----------Http-debugSdk输出-----------"
                    + "\n" + "method：" + response.request().method()
                    + "\n" + "headers：" + response.request().headers()
                    + "\n" + "url：" + response.request().url()
                    + "\n" + "params: " + params
                    + "\n" + "time：" + tookMs
                    + "\n" + "Code:" + response.code()
                    + "\n" + "Response: " + bodyString);

            return response;
        } catch (Throwable e) {
            throw e;
        }
    }
}
