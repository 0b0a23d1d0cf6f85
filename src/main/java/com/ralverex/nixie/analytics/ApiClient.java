package com.ralverex.nixie.analytics;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds one service instance that is created on the first getApi call and reused after that.
 */
public class ApiClient {
    private static ApiClient instance;
    private final Retrofit retrofit;
    private final ApiService api;

    protected ApiClient() {
        OkHttpClient httpClient = HttpClientFactory.createClient();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setLenient();
        Gson gson = gsonBuilder.create();
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        // The base URL ends in a slash so that the relative paths in ApiService are appended to
        // it. The system property nixie.api.url points it at another server.
        retrofitBuilder.baseUrl(System.getProperty("nixie.api.url", "https://api.example/nixie/api/"));
        retrofitBuilder.client(httpClient);
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));
        retrofit = retrofitBuilder.build();
        api = retrofit.create(ApiService.class);
    }

    public static ApiService getApi() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance.api;
    }
}
