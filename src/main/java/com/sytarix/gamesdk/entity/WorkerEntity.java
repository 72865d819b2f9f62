/*
 * One report waiting to be sent, with an optional delay and extra info. check() requires the four
 * strings before the report is used. getLogInfo and toString both leave the report body out of log
 * text, and getLogInfo also omits signParam.
 */
package com.sytarix.gamesdk.entity;

import android.text.TextUtils;

/**
 * 一条待上报的数据：上报地址、签名参数、上报内容与任务标签
 */
public class WorkerEntity {

    public String workerTag;

    public String url;

    public String signParam;

    public String reportMessage;

    /**
     * Starts at -1 until a caller sets a delay, and check() does not look at it.
     */
    public long workerDelayTime = -1;

    public String extraInfo;

    /**
     * 地址、签名参数、内容与标签均不可为空
     */
    public boolean check() {
        return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(signParam)
                && !TextUtils.isEmpty(reportMessage) && !TextUtils.isEmpty(workerTag);
    }

    public String getLogInfo() {
        return "[" + workerTag + "] url=" + url + " delay=" + workerDelayTime + " extraInfo=" + extraInfo;
    }

    @Override
    public String toString() {
        return "WorkerEntity{" +
                "workerTag='" + workerTag + '\'' +
                ", url='" + url + '\'' +
                ", signParam='" + signParam + '\'' +
                ", workerDelayTime=" + workerDelayTime +
                ", extraInfo='" + extraInfo + '\'' +
                '}';
    }
}
