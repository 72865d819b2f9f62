/*
 * Broadcast receiver that turns intents with the action receiver_action into work operations. Type
 * 304 cancels all work carrying the given tag. For other types, url, sign, message and tag must
 * all be non-empty. Type 272 then enqueues a CommonWorker, and type 288 enqueues a named
 * UniqueWorker with a policy taken from the intent. Any other type is only logged. Exceptions are
 * caught and printed.
 */
package app.worker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkManager;

import com.sytarix.gamesdk.entity.WorkerEntity;
import com.sytarix.gamesdk.worker.impl.CommonWorker;
import com.sytarix.gamesdk.worker.impl.UniqueWorker;

import app.plugin.support.Logger;
import app.plugin.support.PluginLogTag;

public class WorkReceiver extends BroadcastReceiver {
    public static final String TAG = PluginLogTag.buildTag("WLWorkReceiver");

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(TAG,"onReceive");
        if (context == null) {
            Log.w(TAG,"context is null");
            return;
        }
        if (intent == null) {
            Log.w(TAG,"intent is null");
            return;
        }
        try {
            String action = intent.getAction();
            if (TextUtils.equals(action, "receiver_action")) {
                // A missing extra gives -1, which matches none of the handled types.
                int receiverType = intent.getIntExtra("receiver_type", -1);
                String workerTag = intent.getStringExtra("worker_tag");
                // The cancel path runs before field validation, so it needs only worker_tag.
                if (receiverType == 304) {
                    Log.d(TAG,"will cancel["+workerTag+"]Worker");
                    WorkManager.getInstance(context).cancelAllWorkByTag(workerTag);
                    return;
                }
                String url = intent.getStringExtra("report_url");
                String signParam = intent.getStringExtra("report_sign_param");
                String reportMessage = intent.getStringExtra("report_message");
                String extraInfo = intent.getStringExtra("extra_info");
                // A missing delay gives -1, which buildRequest treats as no initial delay.
                long workerDelayTime = intent.getLongExtra("worker_delay_time", -1);
                // extraInfo is not checked and may be null when it reaches the entity.
                if (TextUtils.isEmpty(url) || TextUtils.isEmpty(signParam) || TextUtils.isEmpty(reportMessage) || TextUtils.isEmpty(workerTag)) {
                    Log.w(TAG,"onReceive: url/signParam/reportMessage/workerTag is Empty!!!");
                } else {
                    WorkerEntity entity = new WorkerEntity();
                    entity.workerTag = workerTag;
                    entity.url = url;
                    entity.signParam = signParam;
                    entity.reportMessage = reportMessage;
                    entity.workerDelayTime = workerDelayTime;
                    entity.extraInfo =extraInfo;
                    if (receiverType == 272) {
                        //普通请求worker
                        SdkWorkManager.getInstance().enqueueWorker(context, entity, CommonWorker.class);
                    } else if (receiverType == 288) {
                        //唯一任务worker
                        String uniqueWorkerName = intent.getStringExtra("unique_worker_name");
                        String uniqueWorkerType = intent.getStringExtra("unique_worker_type");
                        // Without a unique name, nothing is enqueued.
                        if (TextUtils.isEmpty(uniqueWorkerName)) {
                            Log.e(TAG,"uniqueWoker必须要有uniqueName！！！！");
                            return;
                        }
                        ExistingWorkPolicy policy = ExistingWorkPolicy.REPLACE;
                        // A null type becomes an empty string, so null and unrecognized values
                        // keep the REPLACE default. Matching is case-sensitive, so "Append" also
                        // gets REPLACE.
                        switch (uniqueWorkerType == null ? "" : uniqueWorkerType) {
                            case "append":
                                policy = ExistingWorkPolicy.APPEND;
                                break;
                            case "replace":
                                policy = ExistingWorkPolicy.REPLACE;
                                break;
                            case "keep":
                                policy = ExistingWorkPolicy.KEEP;
                                break;
                        }
                        SdkWorkManager.getInstance().enqueueUniqueWorker(context, uniqueWorkerName, policy,entity, UniqueWorker.class);
                    } else {
                        // Reached for any type other than 272, 288 or 304 when the required fields
                        // are present.
                        Log.e(TAG,"不做处理");
                    }
                }

            }
        } catch (Exception e) {
            // Exceptions are only printed to stderr, not logged under TAG.
            e.printStackTrace();
        }
    }
}
