/*
 * WorkManager worker whose doWork returns BaseReportWorker's doWorkImpl Result unchanged. Its body
 * is the same as UniqueWorker's.
 */
package com.sytarix.gamesdk.worker.impl;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

/**
 * 普通上报任务
 */
public class CommonWorker extends BaseReportWorker {

    public CommonWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        return doWorkImpl();
    }
}
