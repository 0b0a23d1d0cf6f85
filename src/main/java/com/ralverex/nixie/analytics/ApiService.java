/*
 * Declares the Retrofit endpoints the app posts to. Each takes a prebuilt JSON body and returns
 * the raw response body, and each relative path is resolved against ApiClient's base URL.
 */
package com.ralverex.nixie.analytics;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiService {
    @POST("activation")
    Call<ResponseBody> activate(@Body RequestBody requestBody);
    @POST("google-activation")
    Call<ResponseBody> activateGoogle(@Body RequestBody requestBody);
    @POST("support")
    Call<ResponseBody> sendSupport(@Body RequestBody requestBody);
    @POST("device-statistic/add")
    Call<ResponseBody> addStatistic(@Body RequestBody requestBody);
}
