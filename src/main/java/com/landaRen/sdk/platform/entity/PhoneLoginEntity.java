/*
 * Gson fills the private fields from a login response, and callers read the getters to learn which
 * step must come before the login counts. toAccount passes the account part to
 * LoginEntity.toAccount. Besides setAccount, updateRealPeopleInfo is the only way to change the
 * state; it replaces the real-name operation, name and id code after a correction.
 */
package com.landaRen.sdk.platform.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A login response: the account and what must happen before the login counts (real name, face
 * check, safety phone, reactivation, new-device grant).
 */
public class PhoneLoginEntity implements Serializable {
    /**
     * Starts as an empty LoginEntity, so toAccount has an object to convert when the response
     * carries no account field.
     */
    @SerializedName("account")
    private LoginEntity account = new LoginEntity();
    /** "bind_realname" (a real name is needed) or "modify_realname" (it must be corrected). */
    @SerializedName("realname_operation")
    private String realNameOperation;
    @SerializedName("realperson_required")
    private boolean realPersonRequired;
    @SerializedName("safe_mobile_required")
    private boolean safeMobileRequired;
    @SerializedName("reactivate_required")
    private boolean reactiveRequired;
    @SerializedName("device_grant_required")
    private boolean deviceGrantRequired;
    @SerializedName("realname")
    private String realName;
    @SerializedName("identity_code")
    private String identityCode;

    public LoginEntity getAccount() {
        return account;
    }

    public void setAccount(LoginEntity account) {
        this.account = account;
    }

    public String getRealNameOperation() {
        return realNameOperation;
    }

    /**
     * Constant-first equals, so a null operation, as when the field is absent, gives false rather
     * than throwing. Any other string is neither bind nor modify.
     */
    public boolean needBindRealName() {
        return "bind_realname".equals(realNameOperation);
    }

    public boolean needModifyRealName() {
        return "modify_realname".equals(realNameOperation);
    }

    public boolean needRealPerson() {
        return realPersonRequired;
    }

    public boolean isSafeMobileRequired() {
        return safeMobileRequired;
    }

    public boolean isReactiveRequired() {
        return reactiveRequired;
    }

    public boolean isDeviceGrantRequired() {
        return deviceGrantRequired;
    }

    public String getRealName() {
        return realName;
    }

    public String getIdentityCode() {
        return identityCode;
    }

    public Account toAccount() {
        return account.toAccount();
    }

    /** Takes the result of a real-name correction. */
    public void updateRealPeopleInfo(String operation, String realName, String identityCode) {
        // A null operation here makes both needBindRealName and needModifyRealName false.
        this.realNameOperation = operation;
        this.realName = realName;
        this.identityCode = identityCode;
    }
}
