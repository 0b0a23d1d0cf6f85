/*
 * Turns app data into JSON request bodies, posts them through the shared ApiService from
 * ApiClient.getApi() and maps Retrofit's callbacks onto RequestCallback. activateGoogle and
 * activate read the response body into a String for onSuccess, while sendSupport and sendStatistic
 * pass null. Each method returns as soon as the call is enqueued, so results arrive later; on
 * Android, Retrofit delivers them on the main thread by default.
 */
package com.ralverex.nixie.analytics;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralverex.nixie.model.FeedbackRequest;
import com.ralverex.nixie.model.PurchasesRequest;
import com.ralverex.nixie.util.StreamUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Static helpers that post JSON bodies through ApiClient and report through RequestCallback. Local
 * failures are reported as 500, and other failures pass on raw().code().
 */
public class RequestSender {

    /**
     * Serializes the request with a default Gson, which leaves out null fields, and posts it to
     * google-activation; the response body text goes to onSuccess.
     */
    public static void activateGoogle(PurchasesRequest purchasesRequest, RequestCallback callback) {
        ApiService api = ApiClient.getApi();
        Gson gson = new GsonBuilder().create();
        String purchasesRequestJsonString = gson.toJson(purchasesRequest);
        // Only a fixed message is logged, not the JSON.
        Log.d("RequestSender", "JSON Request sent");

        Call<ResponseBody> requestCall = api.activateGoogle(
                RequestBody.create(MediaType.parse(
                        "application/json; charset=utf-8"),
                        purchasesRequestJsonString)
        );
        requestCall.enqueue(new Callback<ResponseBody>() {
                          @Override
                          public void onFailure(Call<ResponseBody> call, Throwable t) {
                              // Network errors, timeouts and cancellation all become 500, so
                              // callers can't tell them apart from a server that answered 500.
                              callback.onError(500);
                          }

                          @Override
                          public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                              // Success needs both isSuccessful() and a non-null body(); when
                              // isSuccessful() is true but body() is null, the code falls through
                              // to the error branch and reports raw().code().
                              if (response.isSuccessful() && response.body() != null) {
                                  InputStream inputStream = response.body().byteStream();
                                  try {
                                      byte[] inputStreamBytes = StreamUtils.readAllBytes(inputStream);
                                      // Decodes with the platform default charset, which on
                                      // Android is UTF-8.
                                      String jsonString = new String(inputStreamBytes);
                                      callback.onSuccess(jsonString);
                                  } catch (IOException e) {
                                      e.printStackTrace();
                                      // A failure while reading the stream is also reported as
                                      // 500.
                                      callback.onError(500);
                                  }
                              } else {
                                  // The HTTP status, e.g. 404 or 503; it can also be a 2xx here
                                  // when a successful response had no body.
                                  int errorCode = response.raw().code();
                                  callback.onError(errorCode);
                              }
                          }
                      }
        );
    }

    /**
     * Builds a flat JSON object from the map with org.json, each entry becoming a string property,
     * and posts it to activation.
     */
    public static void activate(HashMap<String, String> map, RequestCallback callback) {
        ApiService api = ApiClient.getApi();

        Call<ResponseBody> requestCall = api.activate(
                RequestBody.create(MediaType.parse(
                        "application/json; charset=utf-8"),
                        new JSONObject(map).toString())
        );
        requestCall.enqueue(new Callback<ResponseBody>() {
                          @Override
                          public void onFailure(Call<ResponseBody> call, Throwable t) {
                              // Connection failures map to 500 here, as in the other senders.
                              callback.onError(500);
                          }

                          @Override
                          public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                              if (response.isSuccessful()) {
                                  // Unlike activateGoogle, neither callback runs when body() is null.
                                  if (response.body() == null) return;
                                  InputStream inputStream = response.body().byteStream();
                                  try {
                                      byte[] inputStreamBytes = StreamUtils.readAllBytes(inputStream);
                                      String jsonString = new String(inputStreamBytes);
                                      callback.onSuccess(jsonString);
                                      // Only a label is logged; the received string is not.
                                      Log.d("Activation", "Activation string: ");
                                  } catch (IOException e) {
                                      e.printStackTrace();
                                      callback.onError(500);
                                  }
                              } else {
                                  // Non-2xx statuses pass through unchanged, e.g. a 401 response
                                  // becomes onError(401).
                                  int errorCode = response.raw().code();
                                  callback.onError(errorCode);
                              }
                          }
                      }
        );
    }

    /**
     * Same send path as activateGoogle, but the body is never read: any 2xx status calls
     * onSuccess(null).
     */
    public static void sendSupport(FeedbackRequest feedbackRequest, RequestCallback callback) {
        ApiService api = ApiClient.getApi();
        Gson gson = new GsonBuilder().create();
        String feedback = gson.toJson(feedbackRequest);

        Call<ResponseBody> requestCall = api.sendSupport(
                RequestBody.create(MediaType.parse(
                        "application/json; charset=utf-8"),
                        feedback)
        );
        requestCall.enqueue(new Callback<ResponseBody>() {
                          @Override
                          public void onFailure(Call<ResponseBody> call, Throwable t) {
                              callback.onError(500);
                          }

                          @Override
                          public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                              // The caller learns only success or a status code, never any
                              // response text.
                              if (response.isSuccessful()) {
                                  callback.onSuccess(null);
                              } else {
                                  int errorCode = response.raw().code();
                                  callback.onError(errorCode);
                              }
                          }
                      }
        );
    }

    /**
     * Posts jsonRequest as is, so it must already be a full JSON document; EventTracker.sendEvents
     * passes its saved queue string here.
     */
    public static void sendStatistic(String jsonRequest, RequestCallback callback) {
        ApiService api = ApiClient.getApi();

        Call<ResponseBody> requestCall = api.addStatistic(
                RequestBody.create(MediaType.parse(
                        "application/json; charset=utf-8"),
                        jsonRequest)
        );
        Log.d("RequestSender", "JSON Request sent");
        requestCall.enqueue(new Callback<ResponseBody>() {
                          @Override
                          public void onFailure(Call<ResponseBody> call, Throwable t) {
                              // EventTracker treats this 500 like any other error, so the queued
                              // events stay saved for a later upload.
                              callback.onError(500);
                          }

                          @Override
                          public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                              if (response.isSuccessful()) {
                                  // Success is judged by status alone; EventTracker's onSuccess
                                  // then removes the sent events from its queue.
                                  callback.onSuccess(null);
                              } else {
                                  int errorCode = response.raw().code();
                                  callback.onError(errorCode);
                              }
                          }
                      }
        );
    }

    /**
     * Implemented by callers to receive the outcome; errorCode is either an HTTP status or 500 for
     * failures on this side. activate calls neither method when a 2xx response has no body.
     */
    public interface RequestCallback {
        void onSuccess(String message);

        void onError(int errorCode);
    }
}
