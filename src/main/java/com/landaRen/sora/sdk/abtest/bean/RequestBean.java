/*
 * Bundles the app id, signature, uid, experiment id string and common parameters of one request;
 * each is fixed at construction and read back through camelCase getters.
 */
package com.landaren.sora.sdk.abtest.bean;

import java.util.List;

/**
 * Body of the experiment list request.
 */
public class RequestBean {
    private final String app_id;
    private final String app_sign;
    private final String uid;
    private final String experiment_id;
    private final List<ABTestParam> params;

    /**
     * Arguments are kept as given, nulls included; the params list is held by reference, so later
     * changes to it show in getParams.
     */
    public RequestBean(String appId, String sign, String uid, String experimentIds, List<ABTestParam> params) {
        this.app_id = appId;
        this.app_sign = sign;
        this.uid = uid;
        this.experiment_id = experimentIds;
        this.params = params;
    }

    public String getAppId() { return app_id; }
    public String getSign() { return app_sign; }
    public String getUid() { return uid; }
    public String getExperimentIds() { return experiment_id; }
    public List<ABTestParam> getParams() { return params; }
}
