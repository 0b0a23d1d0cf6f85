package com.ralverex.nixie.analytics;

import okhttp3.OkHttpClient;

class HttpClientFactory {

    // Uses the platform's default certificate and host name checks.
    static OkHttpClient createClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        return builder.build();
    }
}
