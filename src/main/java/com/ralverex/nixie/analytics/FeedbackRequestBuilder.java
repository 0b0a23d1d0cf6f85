/*
 * Collects support-form fields through chained setters. On send, it copies them into a
 * FeedbackRequest and hands that, with the stored callback, to RequestSender.sendSupport. Fields
 * never set stay null.
 */
package com.ralverex.nixie.analytics;

import com.ralverex.nixie.model.FeedbackRequest;

public class FeedbackRequestBuilder {
    private String androidVersion;
    private String appVersion;
    private String device;
    private String activationCode;
    private String name;
    private String email;
    private String message;
    /**
     * Receives the outcome of the support request; onSuccess gets null because sendSupport never
     * reads the response body.
     */
    private RequestSender.RequestCallback callback;

    public FeedbackRequestBuilder setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
        return this;
    }

    public FeedbackRequestBuilder setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public FeedbackRequestBuilder setDevice(String device) {
        this.device = device;
        return this;
    }

    public FeedbackRequestBuilder setActivationCode(String activationCode) {
        this.activationCode = activationCode;
        return this;
    }

    public FeedbackRequestBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public FeedbackRequestBuilder setEmail(String email) {
        this.email = email;
        return this;
    }

    public FeedbackRequestBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public FeedbackRequestBuilder setCallback(RequestSender.RequestCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Each call builds a fresh FeedbackRequest from the current field values, so the builder can
     * be reused. Set a callback first, because RequestSender calls its methods without a null
     * check.
     */
    public void send() {
        FeedbackRequest feedbackRequest = new FeedbackRequest();
        feedbackRequest.setActivationCode(activationCode);
        feedbackRequest.setName(name);
        feedbackRequest.setEmail(email);
        feedbackRequest.setMessage(message);
        feedbackRequest.setAndroidVersion(androidVersion);
        feedbackRequest.setAppVersion(appVersion);
        feedbackRequest.setDevice(device);

        RequestSender.sendSupport(feedbackRequest, callback);
    }
}
