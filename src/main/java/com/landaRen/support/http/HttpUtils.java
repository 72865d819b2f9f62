/*
 * Builds one shared OkHttp client and hands out Retrofit service proxies over it, with Gson
 * conversion and RxJava call adaptation. A static block creates the single instance, whose
 * constructor fills the static client and logging interceptor. Retrofits are cached per base URL,
 * and callers may add interceptors at runtime. Reflection makes the client's interceptor list
 * mutable and sets per-service connect timeouts on client copies. After any rebuild of the client,
 * the list must be made mutable again before interceptors are added.
 */
package com.landaRen.support.http;

import android.text.TextUtils;

import com.torvinor.lib.third.okhttp3.ConnectionPool;
import com.torvinor.lib.third.okhttp3.Interceptor;
import com.torvinor.lib.third.okhttp3.OkHttpClient;
import com.torvinor.lib.third.okhttp3.logging.HttpLoggingInterceptor;
import com.torvinor.lib.third.retrofit2.Retrofit;
import com.torvinor.lib.third.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import com.torvinor.lib.third.retrofit2.converter.gson.GsonConverterFactory;
import com.torvinor.lib.third.rx.Observable;
import com.torvinor.lib.third.rx.subscriptions.CompositeSubscription;
import com.landaRen.support.constants.S;
import com.landaRen.support.utils.LogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

public class HttpUtils {

    /**
     * Seconds; create uses this as its default and as the value that selects the cached Retrofit.
     */
    public static final int TIME_OUT = 20;

    /**
     * Keyed by base URL; an entry may be dropped once its key string is no longer strongly
     * referenced, and create then builds a fresh Retrofit.
     */
    public WeakHashMap<String, Retrofit> mRetrofits = new WeakHashMap<>();

    public static OkHttpClient okHttpClient;

    public static HttpUtils mHttp;

    public static HashMap<String, CompositeSubscription> composites = new HashMap<>();

    public static HttpLoggingInterceptor httpLoggingInterceptor;

    public static String fontsPath;

    static {
        mHttp = new HttpUtils();
    }

    /**
     * Assigns the static client and logging interceptor, so any further instance replaces the ones
     * the singleton set up.
     */
    public HttpUtils() {
        httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                LogUtils.d("http message:" + message);
            }
        });
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Order matters: the gzip interceptor runs before logging, and addInterceptor inserts new
        // ones just ahead of logging.
        builder.addInterceptor(GzipRequestInterceptor.getInstance());
        builder.addInterceptor(httpLoggingInterceptor);

        builder.connectTimeout(20, TimeUnit.SECONDS);
        // Keeps up to 5 idle connections alive for 20 seconds each.
        builder.connectionPool(new ConnectionPool(5, 20, TimeUnit.SECONDS));

        okHttpClient = builder.build();

        // Must run after build, since addInterceptor calls add on the list this makes mutable.
        changeOkHttpClientInterceptor();
    }

    public static void addInterceptor(Interceptor interceptor) {
        addInterceptor(interceptor, false);
    }

    // Replaces the client's immutable interceptor list with a mutable copy so interceptors can be added later
    public static void changeOkHttpClientInterceptor() {
        try {
            Field field = okHttpClient.getClass().getDeclaredField("interceptors");
            field.setAccessible(true);
            // The copy keeps the current order, e.g. [gzip, logging].
            field.set(okHttpClient, new ArrayList<Interceptor>(okHttpClient.interceptors()));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static void addInterceptor(Interceptor interceptor, boolean isLast) {
        // A duplicate is ignored, so adding the same interceptor twice leaves the list unchanged.
        if (!okHttpClient.interceptors().contains(interceptor)) {
            if (isLast) {
                okHttpClient.interceptors().add(interceptor);
            } else {
                // Inserting at the logging interceptor's index places the new one before it:
                // [gzip, logging] plus X becomes [gzip, X, logging].
                okHttpClient.interceptors().add(okHttpClient.interceptors().indexOf(httpLoggingInterceptor), interceptor);
            }

            LogUtils.d("okHttpClient:" + okHttpClient.interceptors());
        }
    }

    public static void resetKeepAliveConnectTime(int seconds) {
        // newBuilder copies the other settings, but the built client has a fresh immutable
        // interceptor list, hence the next call; Retrofits already cached keep the client they
        // were built with.
        okHttpClient = okHttpClient.newBuilder().connectionPool(new ConnectionPool(5, seconds, TimeUnit.SECONDS)).build();
        changeOkHttpClientInterceptor();
    }

    public static void setNoticeWords(String unknowHost, String httpTimeOut) {
        setNoticeWords(unknowHost, httpTimeOut, "");
    }

    /**
     * A null or empty argument leaves the earlier text in place, e.g. setNoticeWords("a", "")
     * changes only S.unknowHost.
     */
    public static void setNoticeWords(String unknowHost, String httpTimeOut, String loading) {
        if (!TextUtils.isEmpty(unknowHost)) {
            S.unknowHost = unknowHost;
        }

        if (!TextUtils.isEmpty(httpTimeOut)) {
            S.httpTimeOut = httpTimeOut;
        }
        if (!TextUtils.isEmpty(loading)) {
            S.loading = loading;
        }
    }

    /**
     * No empty check here; the last two texts gain a "(%s)" format slot, so "Error" becomes
     * "Error(%s)".
     */
    public static void setTimeOutNotice(String timeOutTip, String netErrorTip, String errorInfoTip) {
        S.httpError429 = timeOutTip;
        S.httpError4xx = netErrorTip + "(%s)";
        S.httpErrorServer5xx = errorInfoTip + "(%s)";
    }

    public static <T> T create(final Class<T> service, String baseUrl) {
        return create(service, baseUrl, TIME_OUT);
    }

    public static <T> T create(final Class<T> service, String baseUrl, int serviceTimeOut) {
        // Gets or builds the Retrofit for this base URL and timeout, then has Retrofit generate
        // the service implementation.
        return mHttp.create(baseUrl, serviceTimeOut).create(service);
    }

    //自定义超时时间
    private Retrofit create(String clzName, int serviceTimeOut) {
        Retrofit retrofit = mRetrofits.get(clzName);
        // Built on first use with the shared client, so it sees interceptors added to that
        // client's list.
        if (null == retrofit) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(clzName)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .client(okHttpClient)
                    .build();
            mRetrofits.put(clzName, retrofit);
        }

        // Passing TIME_OUT uses the cached Retrofit; another timeout gets its own Retrofit over a
        // copy of the shared client, so the shared client's connect timeout stays as it is.
        if (serviceTimeOut != TIME_OUT) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(clzName)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .client(okHttpClient.newBuilder().build())
                    .build();
            // This Retrofit is not cached, so each call with a non-default timeout builds a new
            // one.
            setTimeOut(retrofit, serviceTimeOut);
        }
        return retrofit;
    }

    private void setTimeOut(Retrofit retrofit, int serviceTimeOut) {
        try {
            // Retrofit stores the client given to client() in callFactory, so the cast recovers
            // the copy built above.
            Field field1 = retrofit.getClass().getDeclaredField("callFactory");
            field1.setAccessible(true);
            OkHttpClient client = (OkHttpClient) field1.get(retrofit);
            Field field2 = client.getClass().getDeclaredField("connectTimeout");
            field2.setAccessible(true);
            // The client read back is the copy the Retrofit was built with, so the change reaches
            // only calls through it. The field holds milliseconds: 30 becomes 30000.
            field2.setInt(client, serviceTimeOut * 1000);
            // The copy shares the shared client's interceptor list, so interceptors added later
            // reach it too.
            Field field3 = client.getClass().getDeclaredField("interceptors");
            field3.setAccessible(true);
            field3.set(client, okHttpClient.interceptors());
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static <T> Observable<T> compose(Observable<BaseResponse<T>> observable) {
        // Turns a stream of BaseResponse<T> into a stream of T through ApiFilteredFactory.
        return ApiFilteredFactory.compose(observable);
    }
}
