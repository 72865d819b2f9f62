/*
 * Same body as CommonWorker: doWork returns doWorkImpl's Result as is. Nothing in this class
 * itself makes it behave differently from CommonWorker.
 */
package com.sytarix.gamesdk.worker.impl;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

/**
 * 唯一上报任务（同名任务按 ExistingWorkPolicy 处理）
 */
public class UniqueWorker extends BaseReportWorker {

    public UniqueWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        return doWorkImpl();
    }
}
