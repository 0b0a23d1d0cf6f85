/*
 * Support-form payload that RequestSender.sendSupport serializes with Gson. Each field is written
 * under its SerializedName, e.g. androidVersion as android_ver, and default Gson omits fields left
 * null.
 */
package com.ralverex.nixie.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FeedbackRequest {
    @SerializedName("activation_code")
    @Expose
    private String activationCode;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("android_ver")
    @Expose
    private String androidVersion;
    @SerializedName("app_ver")
    @Expose
    private String appVersion;
    @SerializedName("device")
    @Expose
    private String device;

    /**
     * Setters only: FeedbackRequestBuilder fills the object and Gson reads the fields directly.
     */
    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setName(String name) {
        this.name = name;
    }
}
