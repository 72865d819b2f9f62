package com.landaren.sora.sdk.abtest.bean;

import java.util.Map;

/**
 * One experiment result as the experiment list answers it; stored as JSON per experiment id.
 */
public class AbTestBean {
    private String expId;
    private String periodId;
    private String version;
    private Map<String, String> configMap;
    private ExpCode code;

    public String getExpId() { return expId; }
    public void setExpId(String expId) { this.expId = expId; }
    public String getPeriodId() { return periodId; }
    public void setPeriodId(String periodId) { this.periodId = periodId; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public Map<String, String> getConfigMap() { return configMap; }
    public void setConfigMap(Map<String, String> configMap) { this.configMap = configMap; }
    public ExpCode getCode() { return code; }
    public void setCode(ExpCode code) { this.code = code; }

    /**
     * The group the user falls in; a value of 0 means outside the experiment.
     */
    public static class ExpCode {
        private int value;

        public ExpCode() {}
        public ExpCode(int value) { this.value = value; }

        public int getValue() { return value; }
        public void setValue(int value) { this.value = value; }

        public boolean isInExperiment() { return value != 0; }
    }
}
