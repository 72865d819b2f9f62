/*
 * Base for WorkManager workers that send one report to a server. The input Data carries the URL, a
 * key to sign, a compressed JSON message and optional extra info. doWorkImpl expands the message,
 * signs the key with the current time, and posts it synchronously through the factory's shared
 * work-manager OkHttp client, with the signature in a sign header. Any server reply counts as
 * success, an IOException or null response asks WorkManager to retry, and other exceptions fail
 * the work. Worker's abstract doWork is left to subclasses, which can delegate to doWorkImpl.
 */
package com.sytarix.gamesdk.worker.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.eldanex.storage.GsonUtils;
import com.sytarix.bridge.utils.CompressUtils;
import com.sytarix.http.HttpRequestFactory;
import com.sytarix.http.WLHttpBase;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import app.plugin.support.AesCipher;
import app.plugin.support.DeviceUtils2;
import app.plugin.support.Md5Util;
import app.plugin.support.PluginLogTag;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class BaseReportWorker extends Worker {
    /**
     * Input Data keys that callers must use when enqueuing; doWorkImpl reads each value by these
     * exact names.
     */
    public static final String KEY_SIGN_PARAM = "report_sign";
    public static final String KEY_REPORTURL = "report_url";
    public static final String KEY_REPORT_MESSAGE = "report_message";
    public static final String KEY_EXTRA_INFO = "extra_info";
    /**
     * Temporary value; the constructor replaces it with a tag built from the runtime subclass
     * name.
     */
    public String TAG = PluginLogTag.buildTag("Worker");

    private long getCurrentTimes() {
        return System.currentTimeMillis();
    }


    public BaseReportWorker(@NonNull Context context,
                            @NonNull WorkerParameters params) {
        super(context, params);
        TAG = PluginLogTag.buildTag(this.getClass().getSimpleName());
    }

    /**
     * Builds a log prefix from the work's tags without this class's own fully qualified name,
     * which WorkManager adds as a tag, plus the work id; e.g. tags {com.x.MyWorker, upload} give
     * "[[upload]--id] ".
     */
    private String getWorkerInfo() {
        Set<String> tagSet = getTags();
        if (tagSet == null) {
            return "[" + getId() + "] ";
        }
        Set<String> resultSet = new HashSet<>();
        for (String tag : tagSet) {
            if (TextUtils.equals(tag, getClass().getName())) {
                continue;
            }
            resultSet.add(tag);
        }
        return "[" + resultSet + "--" + getId() + "] ";
    }

    /**
     * Returns an MD5 digest with the millisecond time it was built from appended, so the receiver
     * can split the time back off; e.g. at time 5000 the result is the digest text followed by
     * "5000". The key and time are first encrypted with salt, and that ciphertext is hashed
     * together with two fixed strings.
     */
    public String doSign(String key) {
        String currentTimes = String.valueOf(getCurrentTimes());
        String content = null;
        try {
            content = AesCipher.encryptWithSalt(key + currentTimes + "SIGN_SECRET_PLACEHOLDER", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String sign = Md5Util.md5Of(content + "SIGN_SECRET_PLACEHOLDER" + "示例公司");
        return sign + currentTimes;
    }

    @NonNull
    public Result doWorkImpl() {
        String doWorkInfo = getWorkerInfo();
        Log.d(TAG, doWorkInfo + "doWorkImpl -------- start");
        Data inputData = getInputData();
        // Without input there is nothing to report, so the work fails without retry.
        if (inputData == null) {
            Log.w(TAG,"inputData is null");
            return Result.failure();
        }
        try {
            Result result;
            String url = inputData.getString(KEY_REPORTURL);
            String key = inputData.getString(KEY_SIGN_PARAM);
            // Signing happens at run time, not when the work is enqueued, so each retry sends a
            // fresh timestamp.
            String sign = doSign(key);
            // The message is stored compressed in Data, so it is expanded before it becomes the
            // JSON body.
            String param = CompressUtils.unCompressString(inputData.getString(KEY_REPORT_MESSAGE));
            String extraInfo = inputData.getString(KEY_EXTRA_INFO);
            Log.d(TAG, doWorkInfo + "extraInfo=" + extraInfo + "----");
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), param);
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .addHeader("sign", sign)
                    .build();
            // Shared client built with retryOnConnectionFailure off, so OkHttp does not repeat the
            // post and retries come only from the Result returned here.
            OkHttpClient httpClient = HttpRequestFactory.getInstance().getWorkManagerHttpRequest().getOkHttpClient();
            Call call = httpClient.newCall(request);
            try {
                // A blocking call is fine here because Worker runs doWork on a background thread.
                Response execute = call.execute();
                if (execute == null) {
                    result = Result.retry();
                } else {
                    // string() reads the whole body and closes it.
                    String response = execute.body().string();
                    Log.d(TAG, doWorkInfo + "response=" + response);
                    WLHttpBase base = GsonUtils.parseObject(response,WLHttpBase.class);
                    // 业务结果不影响任务状态，只要服务端有响应即视为成功
                    base.isResponseSuccess();
                    result = Result.success();
                    Log.d(TAG, doWorkInfo + "doWorkImpl ---- success");
                }
            } catch (IOException e) {
                e.printStackTrace();
                result = Result.retry();
                Log.e(TAG, doWorkInfo + "request has expetion" + DeviceUtils2.getStackTrace(e));
                Log.d(TAG, doWorkInfo + "doWorkImpl ---- retry");
            }
            return result;
        } catch (Exception e) {
            e.getLocalizedMessage();
            Log.e(TAG, doWorkInfo + "has expetion" + DeviceUtils2.getStackTrace(e));
            Log.d(TAG, doWorkInfo + "doWorkImpl ---- failure");
            return Result.failure();
        }
    }

}
