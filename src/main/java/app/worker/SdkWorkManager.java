/*
 * Singleton that turns a WorkerEntity into a one-time WorkManager request. Both enqueue methods
 * follow the same path: checkEntity validates the input, the first sighting of a tag is recorded,
 * the report message is compressed, four values are packed into input Data, and buildRequest
 * applies the shared constraints, linear backoff and optional delay. Finished work is pruned
 * before each enqueue. Any exception inside that path is logged and swallowed, so callers get no
 * failure signal.
 */
package app.worker;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.sytarix.bridge.utils.CompressUtils;
import com.sytarix.gamesdk.entity.WorkerEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.plugin.support.DeviceUtils2;
import app.plugin.support.Logger;
import app.plugin.support.PluginLogTag;

public final class SdkWorkManager {

    public static final String TAG = PluginLogTag.buildTag("SdkWorkManager");
    public WorkStateObserver workObserver;
    public LifecycleOwner lifecycleOwner;
    /**
     * Tags seen by either enqueue method, kept for the singleton's lifetime; each tag is added
     * once, and only its first sighting calls skipRegistration.
     */
    public List<String> enqueuedTags = new ArrayList<>();
    public List<String> pendingTags = new ArrayList<>();
    /**
     * Set once in the static block and shared by every request that buildRequest creates.
     */
    public static Constraints DEFAULT_CONSTRAINTS;
    public static BackoffPolicy DEFAULT_BACKOFF_POLICY;


    public SdkWorkManager() {
    }

    static {
        // Work runs only with a connected network, battery not low and storage not low; charging
        // is not required.
        Constraints.Builder builder = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresBatteryNotLow(true)
                .setRequiresStorageNotLow(true)
                .setRequiresCharging(false);
        // The device-idle setting is applied only on API 23 and above.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
            builder.setRequiresDeviceIdle(false);
        }
        DEFAULT_CONSTRAINTS = builder.build();
        DEFAULT_BACKOFF_POLICY = BackoffPolicy.LINEAR;
    }

    /**
     * The JVM initializes this nested class on the first getInstance call, so INSTANCE is created
     * lazily and exactly once without explicit locking.
     */
    public static final class SingletonHolder {

        public static final SdkWorkManager INSTANCE = new SdkWorkManager();

        public static SdkWorkManager getInstance() {
            return SingletonHolder.INSTANCE;
        }
    }

    public static SdkWorkManager getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Called only on a tag's first enqueue; within the code here, its visible effect is the
     * warning log.
     */
    public static void skipRegistration() {
        // the result is not used; registration is always skipped
        DeviceUtils2.isDebugMode();
        Log.w(TAG,"----release sdk 不做注册----");
    }

    /**
     * Only a positive delay is applied; zero or negative, such as the receiver's default of -1,
     * lets work start as soon as constraints allow. For example, 5000 gives an initial delay of 5
     * seconds.
     */
    public static WorkRequest buildRequest(String workTag,Map<String, Object> dtaMap, Class<? extends ListenableWorker> workerClazz, long workerDelayTime) {
        Data data = (new Data.Builder()).putAll(dtaMap).build();
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(workerClazz);
        // Linear backoff with a 10000 ms base means a retried worker waits about 10 s, then 20 s,
        // then 30 s, growing by 10 s per attempt.
        OneTimeWorkRequest.Builder request= builder.setInputData(data).setBackoffCriteria(DEFAULT_BACKOFF_POLICY, 10000L, TimeUnit.MILLISECONDS).setConstraints(DEFAULT_CONSTRAINTS).addTag(workTag);
        if (workerDelayTime>0) {
            Logger.debug(TAG,"设置任务延时"+workerDelayTime+"ms");
            request.setInitialDelay(workerDelayTime,TimeUnit.MILLISECONDS);
        }
        return request.build();
    }

    /**
     * Returns false and logs on a null context, a null entity or a failed entity.check(); callers
     * then return without enqueuing anything.
     */
    public static boolean checkEntity(Context context, WorkerEntity entity) {
        if (context == null) {
            Log.w(TAG,"context is null");
            return false;
        }
        if (entity == null) {
            Log.w(TAG,"workerEntity is null");
            return false;
        }
        if (!entity.check()) {
            Log.w(TAG,"workEntity check retrun false,workEntity=" + entity.toString());
            return false;
        }
        return true;
    }

    /**
     * Each call enqueues a new, independent request even if work with the same tag is already
     * pending; the tag lets cancelAllWorkByTag find all of them.
     */
    public final void enqueueWorker(Context context, WorkerEntity entity, Class<? extends ListenableWorker> workerClazz) {
        boolean checkEntin = checkEntity(context,entity);
        if (!checkEntin) {
            return;
        }
        String message = entity.reportMessage;
        String tag = entity.workerTag;
        try {
            if (!this.enqueuedTags.contains(tag)) {
                this.enqueuedTags.add(tag);
                skipRegistration();
            }
            // The worker receives this compressed string, not the raw message, under
            // report_message.
            String compressStr = CompressUtils.compressString(message);
            Logger.debug(TAG,"enqueueWorker:"+entity.toString()+"\ncompressLegth="+compressStr.length());
            // These four keys are the input the worker class reads; renaming one here breaks that
            // lookup.
            Map<String, Object> dateMap = new HashMap();
            dateMap.put("report_url", entity.url);
            dateMap.put("report_sign", entity.signParam);
            dateMap.put("report_message", compressStr);
            dateMap.put("extra_info", entity.extraInfo);
            WorkRequest request = buildRequest(tag,dateMap, workerClazz, entity.workerDelayTime);
            WorkManager workManager = WorkManager.getInstance(context);
            // Removes finished work records from WorkManager's database before the new request is
            // added.
            workManager.pruneWork();
            workManager.enqueue(request);
            Log.d(TAG, entity.getLogInfo() + "\nworkId=" + request.getId()+"\nenqueue success");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, entity.getLogInfo() + "\nhas expetion"+ DeviceUtils2.getStackTrace(e));
        }
    }

    /**
     * Runs the same pipeline as enqueueWorker but enqueues under a unique name: REPLACE cancels
     * existing work with that name, KEEP drops the new request while existing work is unfinished,
     * and APPEND chains it after the existing work.
     */
    public final void enqueueUniqueWorker(Context context, String uniqueWokerName,ExistingWorkPolicy policy, WorkerEntity entity, Class<? extends ListenableWorker> workerClazz) {
        boolean checkEntin = checkEntity(context,entity);
        if (!checkEntin) {
            return;
        }
        String message = entity.reportMessage;
        String tag = entity.workerTag;
        try {
            if (!this.enqueuedTags.contains(tag)) {
                this.enqueuedTags.add(tag);
                skipRegistration();
            }
            String compressStr = CompressUtils.compressString(message);
            Logger.debug(TAG,"enqueueUniqueWorker:"+entity.toString()+"\ncompressLegth="+compressStr.length());
            Map<String, Object> dateMap = new HashMap();
            dateMap.put("report_url", entity.url);
            dateMap.put("report_sign", entity.signParam);
            dateMap.put("report_message", compressStr);
            dateMap.put("extra_info", entity.extraInfo);
            // The cast holds because buildRequest always builds a OneTimeWorkRequest.
            OneTimeWorkRequest request = (OneTimeWorkRequest) buildRequest(tag,dateMap, workerClazz, entity.workerDelayTime);
            WorkManager workManager = WorkManager.getInstance(context);
            workManager.pruneWork();
            workManager.enqueueUniqueWork(uniqueWokerName,policy,request);
            Log.d(TAG, entity.getLogInfo() + "\nworkId=" + request.getId()+"\nenqueue success");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, entity.getLogInfo() + "\nhas expetion"+ DeviceUtils2.getStackTrace(e));
        }
    }
}
