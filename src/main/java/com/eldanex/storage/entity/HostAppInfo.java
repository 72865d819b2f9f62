/*
 * A mutable holder that checks nothing. No constructor sets the fields and each one has a plain
 * getter and setter, so a String field that was never set reads null and versionCode reads 0 until
 * a setter runs.
 */
package com.eldanex.storage.entity;

/**
 * 宿主应用信息：包名、版本、Application 类名与运营商
 */
public class HostAppInfo {

    private String packageName;

    private int versionCode;

    private String versionName;

    private String applicationClassName;

    private String providerName;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getApplicationClassName() {
        return applicationClassName;
    }

    public void setApplicationClassName(String applicationClassName) {
        this.applicationClassName = applicationClassName;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    @Override
    public String toString() {
        // Each String field is wrapped in single quotes, so a null field prints as 'null' and
        // looks the same as the text null. versionCode is printed without quotes.
        return "HostAppInfo{" +
                "packageName='" + packageName + '\'' +
                ", versionCode=" + versionCode +
                ", versionName='" + versionName + '\'' +
                ", applicationClassName='" + applicationClassName + '\'' +
                ", providerName='" + providerName + '\'' +
                '}';
    }
}
