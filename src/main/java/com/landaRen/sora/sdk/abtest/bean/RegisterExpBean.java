package com.landaren.sora.sdk.abtest.bean;

/**
 * An experiment the app registers: its name, its id in the debug and in the release environment,
 * and the latest result fetched for it.
 */
public class RegisterExpBean {
    private final String name;
    private final int debugId;
    private final int releaseId;
    private volatile AbTestBean data;

    public RegisterExpBean(String name, int debugId, int releaseId) {
        this.name = name;
        this.debugId = debugId;
        this.releaseId = releaseId;
    }

    public String getName() { return name; }
    public int getDebugId() { return debugId; }
    public int getReleaseId() { return releaseId; }
    public AbTestBean getData() { return data; }
    public void setData(AbTestBean data) { this.data = data; }
}
