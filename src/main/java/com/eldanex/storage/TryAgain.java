/*
 * Counts retries for one operation: callers ask canTryAgain, then call doTryAgain before each
 * retry, which raises the count until it reaches the maximum. An instance is a single retry
 * budget, and no method resets it.
 */
package com.eldanex.storage;

import android.util.Log;

/**
 * 重试工具
 */
public class TryAgain {
    private String TAG;
    //重试的最大次数
    private int mMaxTryCount = 0;
    //当前重试的次数
    private int mCurrentTryCount = 0;

    public TryAgain(String TAG, int maxTryCount) {
        this.TAG = StorageUtils.buildLogTAG(TAG);
        mCurrentTryCount = 0;
        this.mMaxTryCount = maxTryCount;
        Log.i(this.TAG, "MaxTryCount = " + this.mMaxTryCount);
    }

    /**
     * 是否可以重试
     *
     * @return
     */
    public boolean canTryAgain() {
        // Example: with maxTryCount 3, this is true for counts 0, 1 and 2, allowing three retries,
        // while a maximum of 0 or less allows none.
        boolean canTry = (this.mCurrentTryCount < mMaxTryCount);
        Log.i(TAG, "can tryAgain = " + canTry);
        return canTry;
    }

    /**
     * 执行重试
     */
    public void doTryAgain() {
        Log.i(TAG, "do tryAgain!");
        this.mCurrentTryCount++;
    }

    /**
     * 获取当前重试次数
     *
     * @return
     */
    public int getCurrentTryCount() {
        return this.mCurrentTryCount;
    }
}
