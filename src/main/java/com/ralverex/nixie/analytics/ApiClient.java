package com.ralverex.nixie.analytics;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import f.x;

import h.s;

/**
 * Holds one service instance that is created on the first getApi call and reused after that.
 */
public class ApiClient {
    private static ApiClient instance;
    private final s retrofit;
    private final ApiService api;

    protected ApiClient() {
        x httpClient = HttpClientFactory.createClient();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.c();
        Gson gson = gsonBuilder.create();
        s.b_2 retrofitBuilder = new s.b_2();
        // The base URL ends in a slash so that the relative paths in ApiService are appended to
        // it.
        retrofitBuilder.b("https://api.example/nixie/api/");
        retrofitBuilder.f(httpClient);
        retrofitBuilder.a(h.v.a.a_2.f(gson));
        retrofit = retrofitBuilder.d();
        api = retrofit.b(ApiService.class);
    }

    public static ApiService getApi() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance.api;
    }
}
